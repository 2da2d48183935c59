/*
 * Inflates the notice list layout and looks up its title bar, list view, state container and
 * refresh wrapper once, in the private constructor.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * View binding of activity_notice.xml.
 */
public final class ActivityNoticeBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final RecyclerView rvDeviceManager;
    public final LinearLayout llStateful;
    public final SmartRefreshLayout refreshLayout;

    private ActivityNoticeBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        rvDeviceManager = rootView.findViewById(R.id.rv_device_manager);
        llStateful = rootView.findViewById(R.id.ll_stateful);
        // findViewById searches the whole tree below rootView, not only its direct children.
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
    }

    public static ActivityNoticeBinding inflate(LayoutInflater inflater) {
        // Passing null as parent with attachToRoot false returns the inflated root itself,
        // unattached, which becomes getRoot().
        return new ActivityNoticeBinding(inflater.inflate(R.layout.activity_notice, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
