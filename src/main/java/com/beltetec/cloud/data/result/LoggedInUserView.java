package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.model.LoggedInUser;

/**
 * The user a sign-in or registration signed in.
 */
public class LoggedInUserView {
    private final LoggedInUser user;

    public LoggedInUserView(LoggedInUser user) {
        this.user = user;
    }

    public LoggedInUser getUser() {
        return user;
    }
}
