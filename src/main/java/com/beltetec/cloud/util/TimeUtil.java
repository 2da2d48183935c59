package com.beltetec.cloud.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formatting for the screens.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /**
     * The time as "yyyy-MM-dd HH:mm" in the device's zone; an empty string for null.
     */
    public static String formatNoticeTime(Long millis) {
        if (millis == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }
}
