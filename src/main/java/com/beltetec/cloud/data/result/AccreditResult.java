/*
 * Each constructor fills one of the two fields and leaves the other null, and with no setters the
 * choice is fixed for the object's life.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.AccreditList;

/**
 * Success (authorization or transfer record page) or error message.
 */
public class AccreditResult {
    private AccreditList success;
    private String error;

    public AccreditResult(String error) {
        this.error = error;
    }

    public AccreditResult(AccreditList success) {
        this.success = success;
    }

    public AccreditList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
