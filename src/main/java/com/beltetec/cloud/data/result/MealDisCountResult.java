/*
 * Holds either the discount list or an error text; whichever constructor runs sets only its own
 * field.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.MealDiscount;

import java.util.List;

/**
 * Success (discount steps of a meal) or error message.
 */
public class MealDisCountResult {
    private List<MealDiscount> success;
    private String error;

    public MealDisCountResult(String error) {
        this.error = error;
    }

    /**
     * Stores the caller's list without copying it.
     */
    public MealDisCountResult(List<MealDiscount> success) {
        this.success = success;
    }

    public List<MealDiscount> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
