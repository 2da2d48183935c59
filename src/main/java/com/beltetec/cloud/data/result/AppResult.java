/*
 * Either the success view or the error text is set by the constructor used; the other field stays
 * null.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (app list page) or error message.
 */
public class AppResult {
    private AppInHomeView success;
    private String error;

    public AppResult(String error) {
        this.error = error;
    }

    public AppResult(AppInHomeView success) {
        this.success = success;
    }

    public AppInHomeView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
