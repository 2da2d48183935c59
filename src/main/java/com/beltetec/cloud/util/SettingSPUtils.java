/*
 * Keeps the first-open and privacy-consent flags in the private "settings" preferences file behind
 * a static instance that init creates; getInstance returns null until init has run.
 */
package com.beltetec.cloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings: whether the app is opened for the first time and the privacy agreements. init is
 * called once by the application.
 */
public class SettingSPUtils {
    private static SettingSPUtils instance;
    private final SharedPreferences sp;

    private SettingSPUtils(Context context) {
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept so the instance does not hold on to an activity.
        instance = new SettingSPUtils(context.getApplicationContext());
    }

    public static SettingSPUtils getInstance() {
        return instance;
    }

    public boolean isFirstOpen() {
        // A missing key counts as a first open, while both privacy flags default to false until
        // set.
        return sp.getBoolean("is_first_open", true);
    }

    public void setIsFirstOpen(boolean isFirstOpen) {
        // apply writes to disk in the background, but reads in the same process see the new value
        // at once.
        sp.edit().putBoolean("is_first_open", isFirstOpen).apply();
    }

    public boolean isFirstAgreePrivacy() {
        return sp.getBoolean("is_first_agree_privacy", false);
    }

    public void setIsFirstAgreePrivacy(boolean agreed) {
        sp.edit().putBoolean("is_first_agree_privacy", agreed).apply();
    }

    public boolean isAgreePrivacy() {
        return sp.getBoolean("is_agree_privacy", false);
    }

    public void setIsAgreePrivacy(boolean agreed) {
        sp.edit().putBoolean("is_agree_privacy", agreed).apply();
    }
}
