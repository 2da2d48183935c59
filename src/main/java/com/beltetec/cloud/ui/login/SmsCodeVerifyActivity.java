/*
 * Lets the user finish either a password reset or a registration by phone: it asks LoginViewModel
 * for an SMS code, collects the code and a new password, and submits them according to the
 * "action" intent extra. onStart copies action and mobile from the launching intent and derives
 * scene and validateMobile, which the click handlers later pass to the view model. Results come
 * back through two LiveData observers set up in onCreate. A successful registration saves the
 * user's session and opens MainActivity in a fresh task, while a reset that reports success opens
 * LoginActivity the same way.
 */
package com.beltetec.cloud.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.elvishew.xlog.XLog;
import com.beltetec.cloud.MainActivity;
import com.beltetec.cloud.R;
import com.beltetec.cloud.base.BaseActivity;
import com.beltetec.cloud.data.model.LoggedInUser;
import com.beltetec.cloud.databinding.ActivitySmsCodeVerifyBinding;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.beltetec.cloud.viewModel.LoginViewModel;
import com.beltetec.cloud.viewModel.LoginViewModelFactory;
import com.xuexiang.xaop.annotation.SingleClick;
import com.xuexiang.xui.utils.XToastUtils;
import com.xuexiang.xutil.common.RegexUtils;

public class SmsCodeVerifyActivity extends BaseActivity {

    private LoginViewModel loginViewModel;
    private ActivitySmsCodeVerifyBinding binding;

    /**
     * Filled in onStart from the intent extras, not in onCreate; mobile and action stay null if
     * the extras are absent, and scene and validateMobile keep their defaults when action is
     * neither "forgot" nor "register".
     */
    private String mobile;
    private String action;
    private String scene;
    private boolean validateMobile;
    /**
     * Holds the running 60-second resend countdown so onDestroy can cancel it; null until the code
     * button first passes validation.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySmsCodeVerifyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.toolbar.setLeftClickListener(v -> finish());

        loginViewModel = new ViewModelProvider(this, new LoginViewModelFactory())
                .get(LoginViewModel.class);
        loginViewModel.addContext(this);

        // Validates the password length on every edit, and this is the only place in this screen
        // that enables the submit button.
        binding.password.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Accepts 6 to 16 characters inclusive: a 5-character entry flags the field with
                // an error and disables submit, while 6 or 16 enables it; an emptied field also
                // gets the error.
                if (!TextUtils.isEmpty(s.toString()) && s.length() >= 6 && s.length() <= 16) {
                    binding.submit.setEnabled(true);
                } else {
                    binding.password.setError(getString(R.string.invalid_password));
                    binding.submit.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        binding.btRgSmsCode.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // mobile is the value copied from the intent in onStart, not read from a view
                // here, so a missing extra stops here with a prompt.
                if (TextUtils.isEmpty(mobile)) {
                    XToastUtils.toast(getString(R.string.prompt_mobile));
                    return;
                }
                // Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine
                // more digits.
                if (!RegexUtils.isMatch("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", mobile)) {
                    XToastUtils.toast(getString(R.string.invalid_mobile));
                    return;
                }

                // The button is disabled and the countdown started before the request is sent, so
                // a second tap cannot ask for another code during the 60 seconds.
                binding.btRgSmsCode.setEnabled(false);
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        XLog.e("CountDownTimer onTick: " + millisUntilFinished);
                        // Shows whole seconds left followed by the retry text; integer division
                        // truncates, so 59,400 ms remaining shows as 59.
                        binding.btRgSmsCode.setText((millisUntilFinished / 1000) + getString(R.string.login_retry));
                    }

                    @Override
                    public void onFinish() {
                        XLog.e("CountDownTimer onFinish: ");
                        // Re-enables the button and restores its label once the full 60 seconds
                        // have passed.
                        binding.btRgSmsCode.setEnabled(true);
                        binding.btRgSmsCode.setText(getString(R.string.login_get_sms_code));
                    }
                }.start();
                // loading is not declared in this class and may be null, hence the check; the
                // result observers dismiss it again.
                if (loading != null) {
                    loading.show();
                }
                // scene and validateMobile come from the action mapping in onStart.
                loginViewModel.sendSmsCode(mobile, scene, validateMobile);
            }
        });

        // The two eye icons toggle between plain and masked password input; exactly one of them is
        // visible after each tap.
        binding.ivHiden.setOnClickListener(v -> {
            binding.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            CharSequence charSequence = binding.password.getText();
            // Puts the cursor back at the end of the current text after the input type changes.
            if (charSequence != null && charSequence instanceof Spannable) {
                Spannable spannable = (Spannable) charSequence;
                Selection.setSelection(spannable, charSequence.length());
            }
            binding.ivHiden.setVisibility(View.GONE);
            binding.ivShow.setVisibility(View.VISIBLE);
        });

        binding.ivShow.setOnClickListener(v -> {
            binding.password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            CharSequence charSequence = binding.password.getText();
            if (charSequence != null && charSequence instanceof Spannable) {
                Spannable spannable = (Spannable) charSequence;
                Selection.setSelection(spannable, charSequence.length());
            }
            binding.ivHiden.setVisibility(View.VISIBLE);
            binding.ivShow.setVisibility(View.GONE);
        });

        binding.submit.setOnClickListener(new View.OnClickListener() {
            @SingleClick
            @Override
            public void onClick(View v) {
                // Only checks that both fields are non-empty; the 6 to 16 length rule is enforced
                // through the submit button's enabled state.
                if (TextUtils.isEmpty(binding.smsCode.getText())) {
                    XToastUtils.toast(getString(R.string.prompt_sms_code));
                    return;
                }
                if (TextUtils.isEmpty(binding.password.getText())) {
                    XToastUtils.toast(getString(R.string.prompt_password));
                    return;
                }
                if (loading != null) {
                    loading.show();
                }
                // action decides which request is sent: "forgot" resets the password, "register"
                // creates the account; both pass mobile, new password and SMS code in that order.
                if("forgot".equals(action)) {
                    loginViewModel.resetPassword(mobile, binding.password.getText().toString(), binding.smsCode.getText().toString());
                } else if("register".equals(action)) {
                    loginViewModel.register(mobile, binding.password.getText().toString(), binding.smsCode.getText().toString());
                }
            }
        });

        // Handles the registration outcome; the loading indicator is dismissed first so it closes
        // on error, success and null alike.
        loginViewModel.getRegisterResult().observe(this, registerResult -> {
            if (loading != null) {
                loading.dismiss();
            }
            if (registerResult == null) {
                return;
            }
            if (registerResult.getError() != null) {
                XToastUtils.toast(registerResult.getError());
            }
            // On success the returned user's id, refresh token, expiry, avatar, nickname and phone
            // are stored in preferences and the access token is handed to TokenUtils, so the
            // session exists before MainActivity starts.
            if (registerResult.getSuccess() != null) {
                XToastUtils.toast(getString(R.string.register_success));

                LoggedInUser loggedInUser = registerResult.getSuccess().getUser();
                SpUtils.putString(this, "userId", loggedInUser.getUserId());
                SpUtils.putString(this, "refreshToken", loggedInUser.getRefreshToken());
                SpUtils.putLong(this, "expiresTime", loggedInUser.getExpiresTime());
                SpUtils.putString(this, "avatar", loggedInUser.getAvatar());
                SpUtils.putString(this, "nickName", loggedInUser.getNickName());
                SpUtils.putString(this, "phone", loggedInUser.getPhone());
                TokenUtils.setToken(loggedInUser.getAccessToken());
                setResult(Activity.RESULT_OK);

                // The mobile number used to register is saved as the user name.
                SpUtils.putString(this, "userName", mobile);
                Intent mainIntent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK discards the current task's screens, so back from
                // MainActivity does not return here.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);

                finish();
            }
        });

        // Receives the reset-password result; the success object's text is both shown to the user
        // and compared with a fixed reset-success message to decide navigation.
        loginViewModel.getComOperationResult().observe(this, result -> {
            if (loading != null) {
                loading.dismiss();
            }
            if (result == null) {
                return;
            }
            if (result.getError() != null) {
                XToastUtils.toast(result.getError());
            }
            if (result.getSuccess() != null) {
                XToastUtils.toast(result.getSuccess().getObject().toString());
                // Only an exact match of that message opens LoginActivity in a cleared task; any
                // other success text leaves the user on this screen after the toast.
                if ("重置密码成功！".equals(result.getSuccess().getObject().toString())) {
                    // 跳转登录页面
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Read in onStart, before the user can tap anything; "forgot" maps to scene "4" with
        // mobile validation on, "register" to scene "5" with it off.
        action = getIntent().getStringExtra("action");
        if ("forgot".equals(action)) {
            scene = "4";
            validateMobile = true;
        } else if ("register".equals(action)) {
            scene = "5";
            validateMobile = false;
        }
        mobile = getIntent().getStringExtra("mobile");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so its callbacks stop touching the binding after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
