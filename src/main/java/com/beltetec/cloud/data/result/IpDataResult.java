package com.beltetec.cloud.data.result;

/**
 * Success (network service provider of the user) or error message.
 */
public class IpDataResult {
    private Integer success;
    private String error;

    public IpDataResult(String error) {
        this.error = error;
    }

    public IpDataResult(Integer success) {
        this.success = success;
    }

    public Integer getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
