// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

/** What a client joins a room with. */
public class InitializationParameters {
    private String token;
    private boolean useEarPiece;

    /** The room token the app's server hands out. */
    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /** Play the stream's sound through the earpiece instead of the speaker. */
    public void setUseEarPiece(boolean useEarPiece) {
        this.useEarPiece = useEarPiece;
    }

    public boolean isUseEarPiece() {
        return useEarPiece;
    }
}
