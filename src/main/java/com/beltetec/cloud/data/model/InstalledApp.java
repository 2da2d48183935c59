package com.beltetec.cloud.data.model;

/**
 * An app installed on an instance.
 */
public class InstalledApp {
    private String appName;
    private String packageName;

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }
}
