/*
 * Inflates the splash layout and keeps only its root, with no child views looked up.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.beltetec.cloud.R;

public final class ActivitySplashBinding {
    private final View rootView;

    private ActivitySplashBinding(View rootView) {
        this.rootView = rootView;
    }

    public static ActivitySplashBinding inflate(LayoutInflater inflater) {
        // A null parent leaves the root unattached until the caller adds it.
        return new ActivitySplashBinding(inflater.inflate(R.layout.activity_splash, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
