/*
 * Either the screenshot URL view or the error text is filled in, depending on the constructor
 * used; the other stays null.
 */
package com.beltetec.cloud.data.result;

/**
 * Success (screenshot URLs) or error message.
 */
public class ScreenShortUrlResult {
    private ScreenSUrlInHomeView success;
    private String error;

    public ScreenShortUrlResult(String error) {
        this.error = error;
    }

    public ScreenShortUrlResult(ScreenSUrlInHomeView success) {
        this.success = success;
    }

    public ScreenSUrlInHomeView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
