/*
 * Holds the refreshed user or an error text, whichever was passed to the constructor, with the
 * other field left null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.LoggedInUser;

/**
 * Success (user with the refreshed token) or error message.
 */
public class RefreshResult {
    private LoggedInUser success;
    private String error;

    public RefreshResult(String error) {
        this.error = error;
    }

    public RefreshResult(LoggedInUser success) {
        this.success = success;
    }

    public LoggedInUser getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
