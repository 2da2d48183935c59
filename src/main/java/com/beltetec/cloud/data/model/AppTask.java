package com.beltetec.cloud.data.model;

/**
 * Install or uninstall task of an app on one instance.
 */
public class AppTask {
    private Integer appId;
    private String instanceCode;

    public Integer getAppId() {
        return appId;
    }

    public String getInstanceCode() {
        return instanceCode;
    }
}
