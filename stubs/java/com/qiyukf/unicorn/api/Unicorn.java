// Stand-in for the com.qiyukf.unicorn member(s) this app calls; not the library itself.
package com.qiyukf.unicorn.api;

import android.util.Log;

/**
 * Entry point of a customer-service SDK. The service itself can't be had here, so starting it
 * only records and logs that it was started; nothing is connected.
 */
public final class Unicorn {
    private static boolean initialised;

    private Unicorn() {
    }

    /** Starts the SDK once; later calls do nothing. */
    public static synchronized void initSdk() {
        if (initialised) {
            return;
        }
        initialised = true;
        Log.i("CustomerService", "customer-service stand-in started; no service is connected");
    }
}
