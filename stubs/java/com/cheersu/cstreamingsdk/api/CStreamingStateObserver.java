// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

/** Receives connection states and errors, on the main thread. */
public interface CStreamingStateObserver {
    void onState(CStreamingState state);

    void onError(int errorCode, String info);
}
