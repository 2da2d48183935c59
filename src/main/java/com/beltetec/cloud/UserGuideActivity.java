/*
 * Shows five guide images in order and, when the guide is left, picks the next screen. That is the
 * protocol guide until the first agreement, then the main screen if a token is stored, else login.
 */
package com.beltetec.cloud;

import android.app.Activity;

import com.beltetec.cloud.base.BaseGuideActivity;
import com.beltetec.cloud.ui.login.LoginActivity;
import com.beltetec.cloud.util.SettingSPUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseGuideActivity {
    /**
     * Returns a new list of drawable resource ids on each call; the list order is the page order.
     */
    public static List<Object> getUserGuides() {
        List<Object> views = new ArrayList<>();
        views.add(R.mipmap.guide_img_01);
        views.add(R.mipmap.guide_img_02);
        views.add(R.mipmap.guide_img_03);
        views.add(R.mipmap.guide_img_04);
        views.add(R.mipmap.guide_img_05);

        return views;
    }

    @Override
    protected List<Object> getGuideResourceList() {
        return getUserGuides();
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
    }

    @Override
    protected Class<? extends Activity> getSkipClass() {
        if (!SettingSPUtils.getInstance().isFirstAgreePrivacy()){
            return ProtocolGuideActivity.class;
        }
        if (TokenUtils.hasToken()) {
            return MainActivity.class;
        } else {
            return LoginActivity.class;
        }
    }
}
