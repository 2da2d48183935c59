package com.beltetec.cloud.data.result;

/**
 * Data of a successful operation: a message or whatever the server returned.
 */
public class ComOperationView {
    private Object object;

    public ComOperationView(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
