/*
 * Holds the pay-app request parameters as strings; there are no setters, so values come only from
 * deserialization.
 */
package com.beltetec.cloud.data.model;

/**
 * Pay-app parameters carried in a pay order's display content (wx channel).
 */
public class DisplayContent {
    private String appid;
    private String partnerId;
    private String prepayId;
    /**
     * The field cannot be named package, since that is a Java keyword.
     */
    private String packageValue;
    private String noncestr;
    /**
     * Kept as a string, like every other field here.
     */
    private String timestamp;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
