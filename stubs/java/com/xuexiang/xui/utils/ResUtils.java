// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/** Resource helpers. */
public final class ResUtils {
    private ResUtils() {
    }

    /** The drawable with the given id, themed by the context. */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }
}
