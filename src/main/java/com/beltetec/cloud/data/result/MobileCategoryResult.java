package com.beltetec.cloud.data.result;

/**
 * Success (device models for a new device) or error message.
 */
public class MobileCategoryResult {
    private MobileCategoryInHomeView success;
    private String error;

    public MobileCategoryResult(String error) {
        this.error = error;
    }

    public MobileCategoryResult(MobileCategoryInHomeView success) {
        this.success = success;
    }

    public MobileCategoryInHomeView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
