// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

/** Receives network statistics of the stream (the kind of network and a round-trip value). */
public interface StatInfoObserver {
    void onNetworkInfo(int netType, double value);
}
