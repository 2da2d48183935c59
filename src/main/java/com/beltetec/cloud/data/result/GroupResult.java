/*
 * Built with either the group view or an error text; the field not given stays null and cannot be
 * set later.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (instance group list) or error message.
 */
public class GroupResult {
    private GroupInHomeView success;
    private String error;

    public GroupResult(String error) {
        this.error = error;
    }

    public GroupResult(GroupInHomeView success) {
        this.success = success;
    }

    public GroupInHomeView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
