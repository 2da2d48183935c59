/*
 * Inflates the main layout and exposes its root and tab bar.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import com.google.android.material.tabs.TabLayout;

import com.beltetec.cloud.R;

public final class ActivityMainBinding {
    private final View rootView;
    public final TabLayout navView;

    private ActivityMainBinding(View rootView) {
        this.rootView = rootView;
        navView = rootView.findViewById(R.id.nav_view);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        // With a null parent the root stays unattached; the caller must add getRoot() to a window
        // or parent.
        return new ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
