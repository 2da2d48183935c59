// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** View helpers. */
public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * Applies the app's default typeface to every TextView among the given views and their
     * descendants, keeping each one's bold/italic style.
     */
    public static void setViewsFont(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            applyFont(view);
        }
    }

    private static void applyFont(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            textView.setTypeface(Typeface.DEFAULT, current == null ? Typeface.NORMAL : current.getStyle());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFont(group.getChildAt(i));
            }
        }
    }
}
