/*
 * Holds one page of per-instance task results with the total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * Per-instance results of an app task.
 */
public class ResultList {
    private List<Item> list;
    private Long total;

    public List<Item> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * Result for one instance.
     */
    public static class Item {
        /**
         * Each result pairs an instance code with a package name, both as strings.
         */
        private String instanceCode;
        private String packageName;

        public String getInstanceCode() {
            return instanceCode;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
