package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.Apps;

/**
 * App page shown on a list.
 */
public class AppInHomeView {
    private Apps apps;

    public AppInHomeView(Apps apps) {
        this.apps = apps;
    }

    public Apps getApps() {
        return apps;
    }
}
