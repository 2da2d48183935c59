/*
 * Built with either the phone spec list or an error text; getSuccess is null after the error
 * constructor and getError null after the other.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.SpecItem;

import java.util.List;

/**
 * Success (phone specs) or error message.
 */
public class SpecItemResult {
    private List<SpecItem> success;
    private String error;

    public SpecItemResult(String error) {
        this.error = error;
    }

    public SpecItemResult(List<SpecItem> success) {
        this.success = success;
    }

    public List<SpecItem> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
