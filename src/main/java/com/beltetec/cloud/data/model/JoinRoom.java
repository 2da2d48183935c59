package com.beltetec.cloud.data.model;

/**
 * Room data for streaming a cloud phone.
 */
public class JoinRoom {
    private String base64Str;

    public String getBase64Str() {
        return base64Str;
    }
}
