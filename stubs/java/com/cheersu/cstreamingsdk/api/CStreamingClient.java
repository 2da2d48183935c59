// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A streaming session with a remote device. The device can't be reached here, so joining with a
 * token stands for a working connection: the state observer hears
 * {@link CStreamingState#C_STREAMING_STATE_ICE_CONNECTED} and the render reports a first frame,
 * both posted to the main thread. Leaving or pausing stops the session; keys injected while it
 * runs are recorded. Clients come from {@link CStreamingClientFactory#create(Context)}.
 */
public class CStreamingClient {
    /** Reported to the state observer when join gets no token. */
    private static final int ERROR_NO_TOKEN = 1;

    private final Handler mainHandler;
    private final List<Integer> injectedKeys = new ArrayList<>();
    private CStreamingRender render;
    private CStreamingListener listener;
    private CStreamingStateObserver stateObserver;
    private StatInfoObserver statInfoObserver;
    private InitializationParameters parameters;
    private boolean joined;
    private boolean paused;
    private boolean mediaStarted;
    private boolean speakerMuted;

    CStreamingClient(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /** The view frames are drawn into. */
    public void setRender(CStreamingRender render) {
        this.render = render;
        if (render != null) {
            render.attachClient(this);
        }
    }

    /** Events from the remote device (none arrive in this stand-in: no device is reachable). */
    public void registerCStreamingListener(CStreamingListener listener) {
        this.listener = listener;
    }

    public void registerCStreamingStateObserver(CStreamingStateObserver observer) {
        this.stateObserver = observer;
    }

    /** Network statistics (none arrive in this stand-in: there is no network path to measure). */
    public void registerStatInfoObserver(StatInfoObserver observer) {
        this.statInfoObserver = observer;
    }

    /** Joins the room of the parameters' token and starts the media. */
    public void join(InitializationParameters params) {
        parameters = params;
        if (params == null || TextUtils.isEmpty(params.getToken())) {
            joined = false;
            mediaStarted = false;
            mainHandler.post(() -> {
                if (stateObserver != null) {
                    stateObserver.onError(ERROR_NO_TOKEN, "join needs a room token");
                }
            });
            return;
        }
        joined = true;
        paused = false;
        mediaStarted = true;
        mainHandler.post(() -> {
            if (!joined) {
                return;
            }
            if (stateObserver != null) {
                stateObserver.onState(CStreamingState.C_STREAMING_STATE_ICE_CONNECTED);
            }
            if (render != null) {
                render.onFirstFrame(this);
            }
        });
    }

    /** Leaves the room: media stops and nothing more is reported. */
    public void leave() {
        mainHandler.removeCallbacksAndMessages(null);
        joined = false;
        mediaStarted = false;
        if (render != null && render.getClient() == this) {
            render.release();
        }
    }

    /** Sends a key press to the remote device; ignored unless joined and not paused. */
    public void injectKey(int keyCode) {
        if (joined && !paused) {
            injectedKeys.add(keyCode);
        }
    }

    public void setSpeakerMute(boolean mute) {
        speakerMuted = mute;
    }

    /** Pauses the session: nothing is sent until {@link #resume()}. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /** Stops sending and receiving audio and video. */
    public void stopMedia() {
        mediaStarted = false;
    }

    /** Starts audio and video again; only a joined client has media. */
    public void startMedia() {
        mediaStarted = joined;
    }

    /** The keys injected so far, oldest first. */
    public List<Integer> getInjectedKeys() {
        return Collections.unmodifiableList(new ArrayList<>(injectedKeys));
    }

    public boolean isJoined() {
        return joined;
    }

    public boolean isMediaStarted() {
        return mediaStarted;
    }

    public boolean isSpeakerMuted() {
        return speakerMuted;
    }

    /** The parameters of the last join, or null before any. */
    public InitializationParameters getParameters() {
        return parameters;
    }
}
