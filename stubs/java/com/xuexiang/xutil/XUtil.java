// Stand-in for the com.xuexiang.xutil member(s) this app calls; not the library itself.
package com.xuexiang.xutil;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the utilities (activity start, resources) need.
 * The app's Application class calls {@link #init(Application)} once, in onCreate.
 */
public final class XUtil {
    private static Context appContext;

    private XUtil() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("XUtil.init(Application) has not been called");
        }
        return appContext;
    }
}
