/*
 * Inflates the agreement guide layout and exposes its title bar and agree and disagree buttons as
 * final fields set once in the constructor.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import com.beltetec.cloud.R;

public final class ActivityProtocolGuideBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final Button agree;
    public final Button disagree;

    private ActivityProtocolGuideBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        agree = rootView.findViewById(R.id.agree);
        // A missing id leaves its field null, and a view of another type makes the constructor
        // throw ClassCastException.
        disagree = rootView.findViewById(R.id.disagree);
    }

    public static ActivityProtocolGuideBinding inflate(LayoutInflater inflater) {
        return new ActivityProtocolGuideBinding(inflater.inflate(R.layout.activity_protocol_guide, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
