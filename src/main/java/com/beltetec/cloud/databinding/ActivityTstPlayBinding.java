/*
 * Inflates the activity_tst_play layout and looks up its menu button and streaming render view by
 * id once, in the private constructor. inflate is the only way to create one, and getRoot returns
 * the view an activity passes to setContentView.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.beltetec.cloud.R;
import com.cheersu.cstreamingsdk.api.CStreamingRender;

public final class ActivityTstPlayBinding {
    private final View rootView;
    public final Button btMenu;
    public final CStreamingRender csRender;

    private ActivityTstPlayBinding(View rootView) {
        this.rootView = rootView;
        btMenu = rootView.findViewById(R.id.bt_menu);
        csRender = rootView.findViewById(R.id.cs_render);
    }

    public static ActivityTstPlayBinding inflate(LayoutInflater inflater) {
        return new ActivityTstPlayBinding(inflater.inflate(R.layout.activity_tst_play, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
