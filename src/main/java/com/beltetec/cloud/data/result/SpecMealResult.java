/*
 * Set from either the meal list or an error text; an empty list is still a success, since getError
 * then returns null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.SpecMeal;

import java.util.List;

/**
 * Success (meals of a spec) or error message.
 */
public class SpecMealResult {
    private List<SpecMeal> success;
    private String error;

    public SpecMealResult(String error) {
        this.error = error;
    }

    public SpecMealResult(List<SpecMeal> success) {
        this.success = success;
    }

    public List<SpecMeal> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
