/*
 * Carries either the unread message list or an error text; the list is stored without copying, and
 * the field not given stays null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.NotifyMessage;

import java.util.List;

/**
 * Success (unread notify messages) or error message.
 */
public class UnreadNotifyMessageResult {
    private List<NotifyMessage> success;
    private String error;

    public UnreadNotifyMessageResult(String error) {
        this.error = error;
    }

    public UnreadNotifyMessageResult(List<NotifyMessage> success) {
        this.success = success;
    }

    public List<NotifyMessage> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
