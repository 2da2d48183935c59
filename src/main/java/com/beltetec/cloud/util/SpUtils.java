/*
 * Static helpers that read and write typed values in the private "cloud" preferences file, which
 * holds the token, refresh token, expiry, tenant id and nickname used by other classes.
 */
package com.beltetec.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences, one file for every key.
 */
public class SpUtils {
    private static final String NAME = "cloud";

    /**
     * Each call looks the file up again by name, so every helper reads and writes the same store.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // Missing keys read as an empty string for getString and 0 for getLong; getBoolean takes
        // the caller's default.
        return sp(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
