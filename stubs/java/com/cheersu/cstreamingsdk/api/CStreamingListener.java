// Stand-in for the com.cheersu.cstreamingsdk member(s) this app calls; not the library itself.
package com.cheersu.cstreamingsdk.api;

/** Events coming from the remote device. */
public interface CStreamingListener {
    void onScreenshot(String filePath);

    void onClipboardChanged(String text);

    void onNoOperNotify(long timeout);

    void onInputMethodType(int inputMethodType, boolean isShow);

    void onSendTransparentMessage(String msg);

    void onTransparentMessageNotify(String taskId, String msg);
}
