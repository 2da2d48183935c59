/*
 * Holds the spec group list or an error text; the list is kept by reference, and the other field
 * stays null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.SpecGroup;

import java.util.List;

/**
 * Success (spec groups) or error message.
 */
public class SpecGroupResult {
    private List<SpecGroup> success;
    private String error;

    public SpecGroupResult(String error) {
        this.error = error;
    }

    public SpecGroupResult(List<SpecGroup> success) {
        this.success = success;
    }

    public List<SpecGroup> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
