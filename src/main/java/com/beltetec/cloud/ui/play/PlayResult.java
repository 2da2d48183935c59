/*
 * Holds the outcome of one join-room request, either room data or an error message. Each
 * constructor sets only its own field, so the other stays null.
 */
package com.beltetec.cloud.ui.play;

import androidx.annotation.Nullable;

/**
 * Join-room result : success (room data) or error message.
 */
class PlayResult {
    @Nullable
    private PlayView success;

    @Nullable
    private String error;

    PlayResult(@Nullable String error) {
        this.error = error;
    }

    PlayResult(@Nullable PlayView success) {
        this.success = success;
    }

    @Nullable
    PlayView getSuccess() {
        return success;
    }

    @Nullable
    String getError() {
        return error;
    }
}
