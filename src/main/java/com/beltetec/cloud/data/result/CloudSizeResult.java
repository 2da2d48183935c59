/*
 * Each constructor sets one field and leaves the other null.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (cloud-disk total size) or error message.
 */
public class CloudSizeResult {
    private Long success;
    private String error;

    public CloudSizeResult(String error) {
        this.error = error;
    }

    /**
     * Takes a boxed Long, so an int literal like 5 won't match; pass 5L.
     */
    public CloudSizeResult(Long success) {
        this.success = success;
    }

    public Long getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
