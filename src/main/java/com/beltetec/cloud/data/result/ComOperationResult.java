/*
 * Wraps an operation outcome: the success view or the error text, whichever constructor was used,
 * with the other left null.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (outcome of a plain operation) or error message.
 */
public class ComOperationResult {
    private ComOperationView success;
    private String error;

    public ComOperationResult(String error) {
        this.error = error;
    }

    public ComOperationResult(ComOperationView success) {
        this.success = success;
    }

    public ComOperationView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
