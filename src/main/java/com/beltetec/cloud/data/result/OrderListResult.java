/*
 * Whichever constructor runs sets its own field only, so getSuccess is null for an error result
 * and getError is null for a success.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.OrderList;

/**
 * Success (pay order page) or error message.
 */
public class OrderListResult {
    private OrderList success;
    private String error;

    public OrderListResult(String error) {
        this.error = error;
    }

    public OrderListResult(OrderList success) {
        this.success = success;
    }

    public OrderList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
