package com.beltetec.cloud.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in user's access token, kept in the app's preferences. init is called once by the
 * application.
 */
public class TokenUtils {
    private static final String KEY = "token";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static String getToken() {
        return SpUtils.getString(context, KEY);
    }

    public static void setToken(String token) {
        SpUtils.putString(context, KEY, token);
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(getToken());
    }
}
