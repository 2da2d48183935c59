/*
 * Set up with either a list of installed apps or an error text, leaving the other field null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.InstalledApp;

import java.util.List;

/**
 * Success (apps installed on an instance) or error message.
 */
public class InstalledAppResult {
    private List<InstalledApp> success;
    private String error;

    public InstalledAppResult(String error) {
        this.error = error;
    }

    /**
     * Keeps the given list itself; an empty list still counts as success, since getError then
     * returns null.
     */
    public InstalledAppResult(List<InstalledApp> success) {
        this.success = success;
    }

    public List<InstalledApp> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
