/*
 * Inflates the message center layout once and looks up its title bar and two rows, so callers
 * reach them through fields.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.beltetec.cloud.R;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

/**
 * View binding of activity_message_center.xml.
 */
public final class ActivityMessageCenterBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final SuperTextView stvNotifyMessage;
    public final SuperTextView stvNotice;

    private ActivityMessageCenterBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        // Each lookup gives null if the layout lacks that id, and fails with ClassCastException if
        // the view is of another type.
        stvNotifyMessage = rootView.findViewById(R.id.stv_notify_message);
        stvNotice = rootView.findViewById(R.id.stv_notice);
    }

    public static ActivityMessageCenterBinding inflate(LayoutInflater inflater) {
        // The root is not attached to any parent.
        return new ActivityMessageCenterBinding(inflater.inflate(R.layout.activity_message_center, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
