/*
 * Holds the list of groups exactly as passed in; the list is not copied, so outside changes to it
 * show here.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.Group;

import java.util.List;

/**
 * Instance groups shown on home.
 */
public class GroupInHomeView {
    private List<Group> groups;

    public GroupInHomeView(List<Group> groups) {
        this.groups = groups;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
