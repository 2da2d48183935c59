// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.content.Context;

/** Unit conversion. */
public final class DensityUtils {
    private DensityUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
