// Stand-in for the com.xuexiang.xutil member(s) this app calls; not the library itself.
package com.xuexiang.xutil.resource;

import androidx.core.content.ContextCompat;

import com.xuexiang.xutil.XUtil;

/** Resource helpers using the application context. */
public final class ResUtils {
    private ResUtils() {
    }

    /** The colour with the given id, as an ARGB int. */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(XUtil.getContext(), colorRes);
    }
}
