// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

/** Connection states a streaming client reports to its state observer. */
public enum CStreamingState {
    /** The server asks this client to leave the room. */
    C_STREAMING_STATE_ICE_NEED_LEAVE_ROOM,
    /** Reconnecting after a network drop failed; the client must join again. */
    C_STREAMING_STATE_ICE_NEED_REJOIN,
    /** The signalling connection dropped. */
    C_STREAMING_STATE_SIGNALING_DISCONNECTED,
    /** The media connection dropped. */
    C_STREAMING_STATE_ICE_DISCONNECTED,
    /** The media connection is up. */
    C_STREAMING_STATE_ICE_CONNECTED
}
