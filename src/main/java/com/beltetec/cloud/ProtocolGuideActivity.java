/*
 * Shows the protocol guide screen, which stands between the splash or user guide and the rest of
 * the app until the user agrees. Agreeing records the first-agree flag and opens the main screen
 * when a token is stored, otherwise login. Disagreeing or the toolbar's left button just closes
 * the screen. On each start, a privacy dialog is shown until its right button stores the separate
 * agree-privacy flag.
 */
package com.beltetec.cloud;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.internal.EdgeToEdgeUtils;
import com.beltetec.cloud.databinding.ActivityProtocolGuideBinding;
import com.beltetec.cloud.ui.dialog.ProtocolDialogFragment;
import com.beltetec.cloud.ui.login.LoginActivity;
import com.beltetec.cloud.util.SettingSPUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xutil.app.ActivityUtils;

public class ProtocolGuideActivity extends AppCompatActivity {
    private ActivityProtocolGuideBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeUtils.applyEdgeToEdge(getWindow(), true);
        binding = ActivityProtocolGuideBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        binding.toolbar.setLeftClickListener(v -> finish());
        binding.agree.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                next();
            }
        });
        binding.disagree.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void next() {
        // Set before routing, so SplashActivity and UserGuideActivity skip this screen on later
        // launches.
        SettingSPUtils.getInstance().setIsFirstAgreePrivacy(true);
        if (TokenUtils.hasToken()){
            ActivityUtils.startActivity(MainActivity.class);
        } else {
            ActivityUtils.startActivity(LoginActivity.class);
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the screen returns to the foreground, so the dialog keeps
        // reappearing until its right button is pressed.
        if (!SettingSPUtils.getInstance().isAgreePrivacy()){
            ProtocolDialogFragment protocolFragment = new ProtocolDialogFragment();
            protocolFragment.setDialogButtonListener(new ProtocolDialogFragment.DialogButtonClickListener(){
                @Override
                public void rightOnClick(ProtocolDialogFragment protocolDialogFragment) {
                    ProtocolDialogFragment.DialogButtonClickListener.super.rightOnClick(protocolDialogFragment);
                    protocolFragment.dismiss();
                    SettingSPUtils.getInstance().setIsAgreePrivacy(true);
                }
            });
            protocolFragment.show(getSupportFragmentManager());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 控制返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
