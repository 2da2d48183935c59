/*
 * Checks that mobile and password are filled, then calls LoginViewModel.login while a loading
 * dialog shows. The observer dismisses the dialog on both outcomes. On success the user fields go
 * to SpUtils and the access token to TokenUtils, and MainActivity starts in a fresh task. The
 * register and forgot buttons open SmsCodeVerifyActivity with an "action" extra naming which
 * button was pressed. They also pass the mobile typed so far, which may be empty.
 */
package com.beltetec.cloud.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.beltetec.cloud.MainActivity;
import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.data.model.LoggedInUser;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.beltetec.cloud.viewModel.LoginViewModel;
import com.beltetec.cloud.viewModel.LoginViewModelFactory;
import com.xuexiang.xui.utils.XToastUtils;

/**
 * Sign-in with mobile and password; register and forgot-password go on to SMS code
 * verification with the typed mobile.
 */
public class LoginActivity extends BaseActivity {
    private EditText mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobile = findViewById(R.id.mobile);
        EditText password = findViewById(R.id.password);

        LoginViewModel loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
        loginViewModel.addContext(this);
        loginViewModel.getLoginResult().observe(this, loginResult -> {
            loading.dismiss();
            if (loginResult.getError() != null) {
                XToastUtils.toast(loginResult.getError());
                return;
            }
            LoggedInUser user = loginResult.getSuccess().getUser();
            // All of these are written before MainActivity is started.
            SpUtils.putString(this, "userId", user.getUserId());
            SpUtils.putString(this, "refreshToken", user.getRefreshToken());
            SpUtils.putLong(this, "expiresTime", user.getExpiresTime());
            SpUtils.putString(this, "avatar", user.getAvatar());
            SpUtils.putString(this, "nickName", user.getNickName());
            SpUtils.putString(this, "phone", user.getPhone());
            // The user name saved is the typed mobile, not a field from the server.
            SpUtils.putString(this, "userName", mobile.getText().toString());
            TokenUtils.setToken(user.getAccessToken());
            // NEW_TASK with CLEAR_TASK removes this screen and any screen under it, so pressing
            // back in MainActivity does not return to sign-in.
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        });

        findViewById(R.id.login).setOnClickListener(v -> {
            // An empty field stops here with a toast and sends no request.
            if (TextUtils.isEmpty(mobile.getText()) || TextUtils.isEmpty(password.getText())) {
                XToastUtils.toast(getString(R.string.prompt_mobile_password));
                return;
            }
            loading.show();
            loginViewModel.login(mobile.getText().toString(), password.getText().toString());
        });
        findViewById(R.id.register).setOnClickListener(v -> verify("register"));
        findViewById(R.id.forgot).setOnClickListener(v -> verify("forgot"));
    }

    private void verify(String action) {
        startActivity(new Intent(this, SmsCodeVerifyActivity.class)
                .putExtra("action", action)
                .putExtra("mobile", mobile.getText().toString()));
    }
}
