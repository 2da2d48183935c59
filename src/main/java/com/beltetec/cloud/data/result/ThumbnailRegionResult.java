/*
 * Holds either the region thumbnail list or an error text; a bare null argument to the constructor
 * won't compile, as both overloads accept it.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.ThumbnailRegion;

import java.util.List;

/**
 * Success (region thumbnails) or error message.
 */
public class ThumbnailRegionResult {
    private List<ThumbnailRegion> success;
    private String error;

    public ThumbnailRegionResult(String error) {
        this.error = error;
    }

    public ThumbnailRegionResult(List<ThumbnailRegion> success) {
        this.success = success;
    }

    public List<ThumbnailRegion> getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
