/*
 * Holds one page of apps from a server reply, with the total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of apps.
 */
public class Apps {
    private List<App> list;
    /**
     * Boxed total over all pages, null when absent.
     */
    private Long total;

    public List<App> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * One app.
     */
    public static class App {
        /**
         * Boxed numeric id, kept apart from the package name string.
         */
        private Integer id;
        private String appName;
        private String packageName;

        public Integer getId() {
            return id;
        }

        public String getAppName() {
            return appName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
