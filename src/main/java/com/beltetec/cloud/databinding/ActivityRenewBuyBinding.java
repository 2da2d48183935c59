/*
 * Inflates the renew-and-buy layout and looks up nine views once: the title bar, a selection row,
 * two images, three text views, a list and a buy button.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltetec.cloud.R;
import com.xuexiang.xui.widget.actionbar.TitleBar;

public final class ActivityRenewBuyBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final RelativeLayout rlSelectDevice;
    public final ImageView ivSelectDevice;
    public final TextView tvAuthSelect;
    public final TextView tvDetail;
    public final TextView tvChange;
    public final ImageView ivRenewRight;
    public final RecyclerView rvDeviceManager;
    public final Button btnBuy;

    private ActivityRenewBuyBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        rlSelectDevice = rootView.findViewById(R.id.rl_select_device);
        ivSelectDevice = rootView.findViewById(R.id.iv_select_device);
        tvAuthSelect = rootView.findViewById(R.id.tv_auth_select);
        tvDetail = rootView.findViewById(R.id.tv_detail);
        tvChange = rootView.findViewById(R.id.tv_change);
        ivRenewRight = rootView.findViewById(R.id.iv_renew_right);
        rvDeviceManager = rootView.findViewById(R.id.rv_device_manager);
        // Lookups run in field order but are independent; a missing id nulls only its own field
        // and leaves the rest intact.
        btnBuy = rootView.findViewById(R.id.btn_buy);
    }

    public static ActivityRenewBuyBinding inflate(LayoutInflater inflater) {
        // inflate hands the new root to the private constructor, the only way to build this class;
        // with a null parent the root is unattached until the caller adds it.
        return new ActivityRenewBuyBinding(inflater.inflate(R.layout.activity_renew_buy, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
