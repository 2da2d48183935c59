/*
 * Mutable request for screenshot URLs of several instances at once, with optional quality, scale
 * and rotation settings.
 */
package com.beltetec.cloud.data.params;

import java.util.List;

/**
 * Screenshot URL request.
 */
public class ScreenShortUrlReq {
    private List<String> instanceCodes;
    /**
     * Boxed Boolean, Float and Integer let each option stay null, which a primitive field could
     * not express.
     */
    private Boolean fullQuality;
    private Float scale;
    private Integer rotate;

    public List<String> getInstanceCodes() {
        return instanceCodes;
    }

    /**
     * Stores the given list itself without copying it.
     */
    public void setInstanceCodes(List<String> instanceCodes) {
        this.instanceCodes = instanceCodes;
    }

    public Boolean getFullQuality() {
        return fullQuality;
    }

    public void setFullQuality(Boolean fullQuality) {
        this.fullQuality = fullQuality;
    }

    public Float getScale() {
        return scale;
    }

    public void setScale(Float scale) {
        this.scale = scale;
    }

    public Integer getRotate() {
        return rotate;
    }

    public void setRotate(Integer rotate) {
        this.rotate = rotate;
    }
}
