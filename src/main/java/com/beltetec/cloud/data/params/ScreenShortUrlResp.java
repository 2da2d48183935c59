/*
 * Read-only reply holding a list of instance-code and URL pairs, one UrlItem per entry, with no
 * setters.
 */
package com.beltetec.cloud.data.params;

import java.util.List;

/**
 * Screenshot URL reply.
 */
public class ScreenShortUrlResp {
    /**
     * No constructor or setter in this class assigns it.
     */
    private List<UrlItem> successList;

    public List<UrlItem> getSuccessList() {
        return successList;
    }

    /**
     * Screenshot URL of one instance.
     */
    public static class UrlItem {
        private String instanceCode;
        private String url;

        public String getInstanceCode() {
            return instanceCode;
        }

        public String getUrl() {
            return url;
        }
    }
}
