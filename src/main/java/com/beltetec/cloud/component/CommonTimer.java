package com.beltetec.cloud.component;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer whose tasks run on its own background thread.
 */
public class CommonTimer extends Timer {
    public void scheduleRepeatedly(long delayMillis, long periodMillis, TimerTask task) {
        schedule(task, delayMillis, periodMillis);
    }
}
