package com.beltetec.cloud.data.model;

/**
 * A device model offered for a new device.
 */
public class MobileCategory {
    private String mobileCategory;

    public String getMobileCategory() {
        return mobileCategory;
    }
}
