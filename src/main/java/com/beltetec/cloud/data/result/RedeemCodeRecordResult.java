/*
 * Built from either a redeem record page or an error text; calling new
 * RedeemCodeRecordResult(null) does not compile since both constructors match.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.RedeemCodeList;

/**
 * Success (redeem record page) or error message.
 */
public class RedeemCodeRecordResult {
    private RedeemCodeList success;
    private String error;

    public RedeemCodeRecordResult(String error) {
        this.error = error;
    }

    public RedeemCodeRecordResult(RedeemCodeList success) {
        this.success = success;
    }

    public RedeemCodeList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
