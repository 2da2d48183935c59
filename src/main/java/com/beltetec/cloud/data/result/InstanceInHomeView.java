/*
 * Wraps one instance page object, fixed at construction since the class has no setter.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.Instants;

/**
 * Instance page shown on home.
 */
public class InstanceInHomeView {
    private Instants instants;

    public InstanceInHomeView(Instants instants) {
        this.instants = instants;
    }

    public Instants getInstants() {
        return instants;
    }
}
