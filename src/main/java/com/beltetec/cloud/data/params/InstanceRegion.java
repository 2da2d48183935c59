/*
 * Wraps one instance code, fixed at construction, as an element of a region thumbnail request.
 */
package com.beltetec.cloud.data.params;

/**
 * Region request for one instance.
 */
public class InstanceRegion {
    private String instanceCode;

    public InstanceRegion(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getInstanceCode() {
        return instanceCode;
    }
}
