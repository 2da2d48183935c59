/*
 * Holds one meal option of a spec with its price; only the selection flag can be changed through
 * this class.
 */
package com.beltetec.cloud.data.model;

/**
 * A meal of a spec.
 */
public class SpecMeal {
    private Long id;
    private Long mealId;
    private String mealName;
    private Float price;
    /**
     * Defaults to false until setSelect is called.
     */
    private boolean select;

    public Long getId() {
        return id;
    }

    public Long getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public Float getPrice() {
        return price;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
