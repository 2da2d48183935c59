/*
 * Exercises sign-in, registration and password reset on LoginActivity and SmsCodeVerifyActivity.
 * Replies come from answer, one canned reply with code, message and data, or from route, per-path
 * replies that return the list of requests sent. The token and the stored profile are read back
 * through TokenUtils and SpUtils, and the next started activity shows where each flow leads.
 * SmsCodeVerifyActivity's mode is set by the "action" extra, "register" or "forgot", with the
 * phone number in "mobile".
 */
package com.beltetec.cloud.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.beltetec.cloud.MainActivity;
import com.beltetec.cloud.R;
import com.beltetec.cloud.ServerTest;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Sign-in, registration and password reset as the sign-in screen opens them.
 */
public class LoginTest extends ServerTest {
    /**
     * The signed-in user: accessToken a2 becomes the token and nickName is stored, as the tests
     * assert.
     */
    private static final String USER = "{\"userId\":\"1\",\"accessToken\":\"a2\",\"refreshToken\":\"r2\","
            + "\"expiresTime\":4102444800000,\"nickName\":\"测试用户\",\"phone\":\"13800000000\"}";

    private String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Gives the class name, or null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithAWrongThenTheRightPassword() throws Exception {
        TokenUtils.setToken(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, "13800000000");
        type(login, R.id.password, "bad");
        // A nonzero code with a message: the message appears as a toast and no token is stored.
        answer(1002, "密码错误", "null");
        login.findViewById(R.id.login).performClick();
        assertEquals("POST /system/auth/login mobile=13800000000&password=bad", sent());
        settle();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(TokenUtils.hasToken());

        type(login, R.id.password, "123456");
        // Code 0 with the user stores the token and profile, then opens main.
        answer(0, "", USER);
        login.findViewById(R.id.login).performClick();
        settle();
        assertEquals("a2", TokenUtils.getToken());
        assertEquals("测试用户", SpUtils.getString(login, "nickName"));
        assertEquals(MainActivity.class.getName(), nextStarted());

        // Forgot-password passes the typed phone number to the verify screen with action "forgot".
        login.findViewById(R.id.forgot).performClick();
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals("forgot", verify.getStringExtra("action"));
        assertEquals("13800000000", verify.getStringExtra("mobile"));
    }

    private SmsCodeVerifyActivity verify(String action, String mobile) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsCodeVerifyActivity.class)
                .putExtra("action", action).putExtra("mobile", mobile);
        return Robolectric.buildActivity(SmsCodeVerifyActivity.class, intent).setup().get();
    }

    @Test
    public void registerChecksTheMobileAndPasswordThenSignsIn() throws Exception {
        TokenUtils.setToken(null);
        List<String> sent = route("/system/auth/send-sms-code", "true", "/system/auth/register", USER);
        // An empty number and the five-digit "12345" each stop at a toast before any request, so
        // the sent list stays empty after settling.
        verify("register", "").findViewById(R.id.bt_rg_sms_code).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.prompt_mobile), ShadowToast.getTextOfLatestToast());
        verify("register", "12345").findViewById(R.id.bt_rg_sms_code).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_mobile), ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent.isEmpty());

        SmsCodeVerifyActivity register = verify("register", "13800000001");
        register.findViewById(R.id.bt_rg_sms_code).performClick();
        type(register, R.id.password, "123");
        // With the three-character password, submit stays disabled; the six-character one enables
        // it.
        assertFalse(register.findViewById(R.id.submit).isEnabled());
        type(register, R.id.password, "123456");
        type(register, R.id.sms_code, "654321");
        register.findViewById(R.id.submit).performClick();
        settle();
        // The SMS-code request is sent before the registration, with scene=5 and
        // validateMobile=false.
        assertEquals("POST /system/auth/send-sms-code mobile=13800000001&scene=5&validateMobile=false", sent.get(0));
        assertEquals("POST /system/auth/register mobile=13800000001&password=123456&code=654321", sent.get(1));
        assertEquals("a2", TokenUtils.getToken());
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void resetSendsTheNewPasswordAndOpensSignIn() throws Exception {
        // A true reply to reset shows a success toast and opens sign-in.
        List<String> sent = route("/system/auth/reset-password", "true");
        SmsCodeVerifyActivity reset = verify("forgot", "13800000000");
        type(reset, R.id.sms_code, "111111");
        type(reset, R.id.password, "654321");
        reset.findViewById(R.id.submit).performClick();
        settle();
        assertEquals("POST /system/auth/reset-password mobile=13800000000&password=654321&code=111111", sent.get(0));
        assertEquals("重置密码成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }
}
