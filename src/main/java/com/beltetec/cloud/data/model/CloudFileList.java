/*
 * Holds one page of cloud-disk files from a server reply, with the total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of cloud-disk files.
 */
public class CloudFileList {
    private List<CloudFile> list;
    /**
     * Boxed total over all pages, null when absent.
     */
    private Long total;

    public List<CloudFile> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * One cloud-disk file.
     */
    public static class CloudFile {
        private String fileName;
        /**
         * Boxed category number, so it may be null.
         */
        private Integer fileCategory;

        public String getFileName() {
            return fileName;
        }

        public Integer getFileCategory() {
            return fileCategory;
        }
    }
}
