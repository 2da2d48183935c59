/*
 * Entry screen. On a first open it goes straight to the user guide without showing the splash;
 * otherwise it shows the splash image for 500 ms and then routes on. Routing sends users who have
 * not yet agreed to the protocol guide, then token holders to the main screen and everyone else to
 * login, the same order UserGuideActivity.getSkipClass uses.
 */
package com.beltetec.cloud;

import android.view.KeyEvent;

import com.google.android.material.internal.EdgeToEdgeUtils;
import com.beltetec.cloud.databinding.ActivitySplashBinding;
import com.beltetec.cloud.ui.login.LoginActivity;
import com.beltetec.cloud.util.SettingSPUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.xuexiang.xui.utils.KeyboardUtils;
import com.xuexiang.xui.widget.activity.BaseSplashActivity;
import com.xuexiang.xutil.app.ActivityUtils;

public class SplashActivity extends BaseSplashActivity {
    private ActivitySplashBinding binding;

    @Override
    protected int getSplashImgResId() {
        return R.drawable.ic_splash;
    }

    @Override
    protected void onCreateActivity() {
        EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), true);
        if (SettingSPUtils.getInstance().isFirstOpen()) {
            ActivityUtils.startActivity(UserGuideActivity.class);
            // startSplash is never called on this path; the activity closes right after launching
            // the guide.
            finish();
        } else {
            initSplashView(R.drawable.ic_splash);
            startSplash(true);
        }
    }

    @Override
    protected void onSplashFinished() {
        if (!SettingSPUtils.getInstance().isFirstAgreePrivacy()){
            ActivityUtils.startActivity(ProtocolGuideActivity.class);
        } else {
            if (TokenUtils.hasToken()) {
                ActivityUtils.startActivity(MainActivity.class);
            } else {
                ActivityUtils.startActivity(LoginActivity.class);
            }
        }
        // Finished after routing so that going back from the next screen does not return here.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return KeyboardUtils.onDisableBackKeyDown(keyCode) && super.onKeyDown(keyCode, event);
    }

    /**
     * 启动页显示时长（毫秒）
     */
    @Override
    protected long getSplashDurationMillis() {
        return 500;
    }
}
