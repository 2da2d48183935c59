package com.beltetec.cloud.data.model;

/**
 * A discount step of a meal: unit price for a quantity range.
 */
public class MealDiscount {
    private Long id;
    private int startNum;
    private int endNum;
    private Float price;
    private boolean select;

    public Long getId() {
        return id;
    }

    public int getStartNum() {
        return startNum;
    }

    public int getEndNum() {
        return endNum;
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
