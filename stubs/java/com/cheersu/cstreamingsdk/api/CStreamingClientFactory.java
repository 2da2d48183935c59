// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

import android.content.Context;

/** Makes streaming clients. */
public final class CStreamingClientFactory {
    private CStreamingClientFactory() {
    }

    /** A new client, not yet joined to any room. */
    public static CStreamingClient create(Context context) {
        return new CStreamingClient(context);
    }
}
