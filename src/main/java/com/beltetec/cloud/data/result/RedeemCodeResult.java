package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.RedeemCodeList;

/**
 * Success (redeem code looked up by its code) or error message.
 */
public class RedeemCodeResult {
    private RedeemCodeList.RedeemCode success;
    private String error;

    public RedeemCodeResult(String error) {
        this.error = error;
    }

    public RedeemCodeResult(RedeemCodeList.RedeemCode success) {
        this.success = success;
    }

    public RedeemCodeList.RedeemCode getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
