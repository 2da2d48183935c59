/*
 * Mutable request for thumbnails of several instances, combining a list of InstanceRegion entries
 * with shared quality, width and height settings.
 */
package com.beltetec.cloud.data.params;

import java.util.List;

/**
 * Region thumbnail request.
 */
public class ThumbnailRegionReq {
    private List<InstanceRegion> instanceRegions;
    /**
     * Boxed, so quality, width and height can each be left null when not set.
     */
    private Integer quality;
    private Integer width;
    private Integer height;

    public List<InstanceRegion> getInstanceRegions() {
        return instanceRegions;
    }

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public void setInstanceRegions(List<InstanceRegion> instanceRegions) {
        this.instanceRegions = instanceRegions;
    }

    public Integer getQuality() {
        return quality;
    }

    public void setQuality(Integer quality) {
        this.quality = quality;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }
}
