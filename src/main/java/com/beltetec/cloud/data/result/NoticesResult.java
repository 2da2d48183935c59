/*
 * Either the notice page or the error text is set, according to the constructor called; the other
 * stays null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.NoticeList;

/**
 * Success (notice page) or error message.
 */
public class NoticesResult {
    private NoticeList success;
    private String error;

    public NoticesResult(String error) {
        this.error = error;
    }

    public NoticesResult(NoticeList success) {
        this.success = success;
    }

    public NoticeList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
