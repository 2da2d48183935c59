/*
 * A call such as new CloudFIleResult(null) is ambiguous and won't compile, because both
 * constructors accept null; a cast selects one.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.CloudFileList;

/**
 * Success (cloud-disk file page) or error message.
 */
public class CloudFIleResult {
    private CloudFileList success;
    private String error;

    public CloudFIleResult(String error) {
        this.error = error;
    }

    public CloudFIleResult(CloudFileList success) {
        this.success = success;
    }

    /**
     * Null when built from an error.
     */
    public CloudFileList getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
