/*
 * Holds one phone spec: name, CPU core count, memory, storage, system version and icon. It is
 * Serializable with a fixed version id, so it can be written with Java serialization.
 */
package com.beltetec.cloud.data.model;

import java.io.Serializable;

/**
 * A phone spec.
 */
public class SpecItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long id;
    private String specName;
    /**
     * The numeric fields are boxed, so each may be null when the reply omits it.
     */
    private Integer cpuCore;
    private Integer memory;
    private Integer storage;
    private String systemVersion;
    private String specIcon;

    public Long getId() {
        return id;
    }

    public String getSpecName() {
        return specName;
    }

    public Integer getCpuCore() {
        return cpuCore;
    }

    public Integer getMemory() {
        return memory;
    }

    public Integer getStorage() {
        return storage;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public String getSpecIcon() {
        return specIcon;
    }
}
