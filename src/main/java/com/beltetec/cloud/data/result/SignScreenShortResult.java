/*
 * Carries one instance's screenshot, as a ThumbnailRegion, or an error text; only the field
 * matching the constructor is set.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.ThumbnailRegion;

/**
 * Success (single screenshot) or error message.
 */
public class SignScreenShortResult {
    private ThumbnailRegion success;
    private String error;

    public SignScreenShortResult(String error) {
        this.error = error;
    }

    public SignScreenShortResult(ThumbnailRegion success) {
        this.success = success;
    }

    public ThumbnailRegion getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
