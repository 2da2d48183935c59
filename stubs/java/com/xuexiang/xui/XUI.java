// Stand-in for the com.xuexiang.xui member(s) this app calls; not the library itself.
package com.xuexiang.xui;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context that the toolkit's helpers (toasts, resources) need.
 * The app's Application class calls {@link #init(Application)} once, in onCreate.
 */
public final class XUI {
    private static Context appContext;

    private XUI() {
    }

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static Context getContext() {
        if (appContext == null) {
            throw new IllegalStateException("XUI.init(Application) has not been called");
        }
        return appContext;
    }
}
