// Stand-in for the com.xuexiang.xutil member(s) this app calls; not the library itself.
package com.xuexiang.xutil.data;

import java.text.DateFormat;
import java.util.Date;

/** Date formatting. */
public final class DateUtils {
    private DateUtils() {
    }

    /** The date written in the given format; an empty string for a null date or format. */
    public static String date2String(Date date, DateFormat format) {
        if (date == null || format == null) {
            return "";
        }
        return format.format(date);
    }
}
