/*
 * Either the unread count or an error text is set; an int like 3 boxes to Integer and picks the
 * count constructor.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (unread notify message count) or error message.
 */
public class UnreadCountResult {
    private Integer success;
    private String error;

    public UnreadCountResult(String error) {
        this.error = error;
    }

    public UnreadCountResult(Integer success) {
        this.success = success;
    }

    public Integer getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
