/*
 * Set up with either a notify message page or an error text; a bare null argument won't compile
 * because both constructors fit.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.NotifyMessageList;

/**
 * Success (notify message page) or error message.
 */
public class NotifyMessageResult {
    private NotifyMessageList success;
    private String error;

    public NotifyMessageResult(String error) {
        this.error = error;
    }

    public NotifyMessageResult(NotifyMessageList success) {
        this.success = success;
    }

    public NotifyMessageList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
