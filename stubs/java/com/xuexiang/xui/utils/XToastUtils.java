// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.xuexiang.xui.XUI;

/** Shows Android toasts from any thread, using the application context. */
public final class XToastUtils {
    private XToastUtils() {
    }

    public static void toast(CharSequence message) {
        toast(message, Toast.LENGTH_SHORT);
    }

    public static void toast(CharSequence message, int duration) {
        Context context = XUI.getContext();
        Runnable show = () -> Toast.makeText(context, message, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
