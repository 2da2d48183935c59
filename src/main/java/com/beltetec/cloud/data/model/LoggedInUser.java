/*
 * Holds the signed-in user's profile and tokens; with no setters, values come only from
 * deserialization.
 */
package com.beltetec.cloud.data.model;

/**
 * The signed-in user and its tokens.
 */
public class LoggedInUser {
    private String userId;
    private String accessToken;
    private String refreshToken;
    /**
     * A primitive, so it reads 0 when absent, unlike the other fields, which are nullable
     * references.
     */
    private long expiresTime;
    private String avatar;
    private String nickName;
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }
}
