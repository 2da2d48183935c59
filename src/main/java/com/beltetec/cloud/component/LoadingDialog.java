/*
 * A dialog whose only content is an indeterminate progress bar; the private constructor makes the
 * Builder the sole way to create one.
 */
package com.beltetec.cloud.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A small modal spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        // The back key cannot dismiss it, so code that shows it must dismiss it too.
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            return new LoadingDialog(context);
        }
    }
}
