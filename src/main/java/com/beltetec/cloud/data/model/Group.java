/*
 * Holds a group's id and name, both able to be null.
 */
package com.beltetec.cloud.data.model;

/**
 * A group of instances.
 */
public class Group {
    private Long id;
    private String name;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
