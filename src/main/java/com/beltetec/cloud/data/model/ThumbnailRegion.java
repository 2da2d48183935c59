/*
 * Pairs an instance code with the URL of its thumbnail image, with getters only.
 */
package com.beltetec.cloud.data.model;

/**
 * Thumbnail of one instance's screen.
 */
public class ThumbnailRegion {
    private String instanceCode;
    private String url;

    public String getInstanceCode() {
        return instanceCode;
    }

    public String getUrl() {
        return url;
    }
}
