package com.beltetec.cloud.data.result;

/**
 * Sign-in or registration result: success (the signed-in user) or error message.
 */
public class LoginResult {
    private LoggedInUserView success;
    private String error;

    public LoginResult(String error) {
        this.error = error;
    }

    public LoginResult(LoggedInUserView success) {
        this.success = success;
    }

    public LoggedInUserView getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }
}
