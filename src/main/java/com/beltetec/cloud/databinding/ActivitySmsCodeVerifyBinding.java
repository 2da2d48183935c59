/*
 * Inflates the SMS code verification layout and exposes its title bar, two EditTexts, two
 * ImageViews and two Buttons as final fields filled once in the constructor.
 */
package com.beltetec.cloud.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import com.beltetec.cloud.R;

public final class ActivitySmsCodeVerifyBinding {
    private final View rootView;
    public final TitleBar toolbar;
    public final EditText smsCode;
    public final Button btRgSmsCode;
    public final EditText password;
    public final ImageView ivHiden;
    public final ImageView ivShow;
    public final Button submit;

    private ActivitySmsCodeVerifyBinding(View rootView) {
        this.rootView = rootView;
        toolbar = rootView.findViewById(R.id.toolbar);
        smsCode = rootView.findViewById(R.id.sms_code);
        btRgSmsCode = rootView.findViewById(R.id.bt_rg_sms_code);
        password = rootView.findViewById(R.id.password);
        ivHiden = rootView.findViewById(R.id.iv_hiden);
        ivShow = rootView.findViewById(R.id.iv_show);
        // Any id missing from the layout leaves its field null, and a mismatched view type throws
        // ClassCastException while constructing.
        submit = rootView.findViewById(R.id.submit);
    }

    public static ActivitySmsCodeVerifyBinding inflate(LayoutInflater inflater) {
        // The root comes back unattached, so getRoot() must be added to a window or parent before
        // any view shows.
        return new ActivitySmsCodeVerifyBinding(inflater.inflate(R.layout.activity_sms_code_verify, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
