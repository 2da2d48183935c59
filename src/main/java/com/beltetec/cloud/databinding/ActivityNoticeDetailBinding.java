/*
 * Inflates the notice detail layout and keeps its title bar, title and time text views and the
 * WebView for the content.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beltetec.cloud.R;
import com.xuexiang.xui.widget.actionbar.TitleBar;

/**
 * View binding of activity_notice_detail.xml.
 */
public final class ActivityNoticeDetailBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final TextView tvTitle;
    public final TextView tvTime;
    /**
     * Typed as WebView, so content is shown by loading it, for example with loadData, not by
     * setText.
     */
    public final WebView tvContent;

    private ActivityNoticeDetailBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        tvTitle = rootView.findViewById(R.id.tv_title);
        tvTime = rootView.findViewById(R.id.tv_time);
        tvContent = rootView.findViewById(R.id.tv_content);
    }

    public static ActivityNoticeDetailBinding inflate(LayoutInflater inflater) {
        // With no parent given, the root's own layout_ attributes are not turned into layout
        // parameters.
        return new ActivityNoticeDetailBinding(inflater.inflate(R.layout.activity_notice_detail, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
