/*
 * Holds the pay order or the error text given at construction; the other field is null and no
 * setter changes either.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.PayOrder;

/**
 * Success (submitted pay order) or error message.
 */
public class PayOrderResult {
    private PayOrder success;
    private String error;

    public PayOrderResult(String error) {
        this.error = error;
    }

    public PayOrderResult(PayOrder success) {
        this.success = success;
    }

    public PayOrder getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
