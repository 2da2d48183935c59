package com.beltetec.cloud.data.model;

/**
 * A submitted pay order.
 */
public class PayOrder {
    private String displayContent;

    public String getDisplayContent() {
        return displayContent;
    }
}
