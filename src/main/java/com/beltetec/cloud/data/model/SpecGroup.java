package com.beltetec.cloud.data.model;

/**
 * A group of phone specs.
 */
public class SpecGroup {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
