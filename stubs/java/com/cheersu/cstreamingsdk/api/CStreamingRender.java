// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a client draws the remote screen into. No remote device is reachable here, so no
 * picture arrives: the view stays black, and it tells its listener when the client it is
 * attached to reports its first frame. The client attached with
 * {@link CStreamingClient#setRender(CStreamingRender)} is readable with {@link #getClient()}.
 */
public class CStreamingRender extends FrameLayout {
    private RenderEventListener renderEventListener;
    private CStreamingClient client;
    private int resizeMode;
    private boolean paused;
    private boolean firstFramePending;

    /** Rendering events, on the main thread. */
    public interface RenderEventListener {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int width, int height, int rotation);
    }

    public CStreamingRender(Context context) {
        this(context, null);
    }

    public CStreamingRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Kept across {@link #release()}, so a later client's frames reach the same listener. */
    public void setRenderEventListener(RenderEventListener listener) {
        this.renderEventListener = listener;
    }

    /** How frames are scaled into the view; kept for the frames to come. */
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    /** Detaches the client; nothing more is rendered until a client is attached again. */
    public void release() {
        client = null;
        firstFramePending = false;
    }

    /** Stops rendering; a first frame arriving meanwhile is reported on resume. */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (firstFramePending) {
            firstFramePending = false;
            notifyFirstFrame();
        }
    }

    /** The client currently rendering into this view, or null. */
    public CStreamingClient getClient() {
        return client;
    }

    void attachClient(CStreamingClient client) {
        this.client = client;
        firstFramePending = false;
    }

    void onFirstFrame(CStreamingClient from) {
        if (from != client) {
            return;
        }
        if (paused) {
            firstFramePending = true;
        } else {
            notifyFirstFrame();
        }
    }

    private void notifyFirstFrame() {
        invalidate();
        if (renderEventListener != null) {
            renderEventListener.onFirstFrameRendered();
        }
    }
}
