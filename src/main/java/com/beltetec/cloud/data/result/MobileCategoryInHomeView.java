/*
 * Keeps the device model list given to the constructor by reference, with no setter, so the
 * reference is fixed while the list's contents may still change.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.MobileCategory;

import java.util.List;

/**
 * Device models shown on home.
 */
public class MobileCategoryInHomeView {
    private List<MobileCategory> mobileCategories;

    public MobileCategoryInHomeView(List<MobileCategory> mobileCategories) {
        this.mobileCategories = mobileCategories;
    }

    public List<MobileCategory> getMobileCategories() {
        return mobileCategories;
    }
}
