/*
 * Built from either the instance view or an error text, so at most one of the two getters returns
 * a non-null value.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (instance page) or error message.
 */
public class InstanceResult {
    private InstanceInHomeView success;
    private String error;

    public InstanceResult(String error) {
        this.error = error;
    }

    public InstanceResult(InstanceInHomeView success) {
        this.success = success;
    }

    public InstanceInHomeView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
