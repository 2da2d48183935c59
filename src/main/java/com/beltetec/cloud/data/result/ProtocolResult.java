/*
 * Carries the agreement or an error text, one per object, with the unused field left null.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.Protocol;

/**
 * Success (agreement) or error message.
 */
public class ProtocolResult {
    private Protocol success;
    private String error;

    public ProtocolResult(String error) {
        this.error = error;
    }

    public ProtocolResult(Protocol success) {
        this.success = success;
    }

    public Protocol getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
