/*
 * Sends each auth request through one helper, send, which adds the stored tenant id, enqueues the
 * call and parses the body into a Result envelope. A successful envelope passes its data to a
 * per-request handler, and anything else passes a message to an error handler. Each public method
 * only chooses the path, the form fields, the data type and which LiveData receives a LoginResult,
 * RefreshResult or ComOperationResult. addContext must be called before any request, because send
 * and the handlers that store values read the preferences through that context.
 */
package com.beltetec.cloud.viewModel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.LoggedInUser;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.LoggedInUserView;
import com.beltetec.cloud.data.result.LoginResult;
import com.beltetec.cloud.data.result.RefreshResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.function.Consumer;

import okhttp3.Call;

/**
 * Sign-in, registration, SMS codes, password reset, the token refresh and the security-password
 * state. Sending a code and resetting the password share comOperationResult.
 */
public class LoginViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    /**
     * Gson needs the full generic type, since Result<T> alone loses T at runtime; these tokens
     * tell it to build the data as a LoggedInUser or a Boolean.
     */
    private static final Type USER = TypeToken.getParameterized(Result.class, LoggedInUser.class).getType();
    private static final Type BOOLEAN = TypeToken.getParameterized(Result.class, Boolean.class).getType();
    protected Context context;
    private final MutableLiveData<LoginResult> loginResult = new MutableLiveData<>();
    private final MutableLiveData<LoginResult> registerResult = new MutableLiveData<>();
    private final MutableLiveData<RefreshResult> refreshTokenResult = new MutableLiveData<>();
    private final MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();

    public void addContext(Context context) {
        this.context = context;
    }

    public LiveData<LoginResult> getLoginResult() {
        return loginResult;
    }

    public LiveData<LoginResult> getRegisterResult() {
        return registerResult;
    }

    public LiveData<RefreshResult> getRefreshTokenResult() {
        return refreshTokenResult;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    public void login(String mobile, String password) {
        // Sign-in sends no token; the returned user is wrapped for observers, and no token is
        // stored here.
        this.<LoggedInUser>send(BaseOkHttpClient.newBuilder().addParam("mobile", mobile).addParam("password", password).post(),
                "/system/auth/login", USER,
                user -> loginResult.setValue(new LoginResult(new LoggedInUserView(user))),
                error -> loginResult.setValue(new LoginResult(error)));
    }

    public void register(String mobile, String password, String code) {
        this.<LoggedInUser>send(BaseOkHttpClient.newBuilder().addParam("mobile", mobile).addParam("password", password)
                        .addParam("code", code).post(), "/system/auth/register", USER,
                user -> registerResult.setValue(new LoginResult(new LoggedInUserView(user))),
                error -> registerResult.setValue(new LoginResult(error)));
    }

    /**
     * Stores the new tokens before posting, so the next check sees the new expiry.
     */
    public void refreshToken(String refreshToken) {
        this.<LoggedInUser>send(BaseOkHttpClient.newBuilder().addParam("refreshToken", refreshToken).post(),
                "/system/auth/refresh-token", USER, user -> {
                    // The old refresh token is replaced with the one returned, so the next refresh
                    // sends the new one.
                    TokenUtils.setToken(user.getAccessToken());
                    SpUtils.putString(context, "refreshToken", user.getRefreshToken());
                    SpUtils.putLong(context, "expiresTime", user.getExpiresTime());
                    refreshTokenResult.setValue(new RefreshResult(user));
                }, error -> refreshTokenResult.setValue(new RefreshResult(error)));
    }

    public void sendSmsCode(String mobile, String scene, boolean validateMobile) {
        // The returned data is not inspected: any successful envelope posts the fixed sent
        // message.
        this.<Boolean>send(BaseOkHttpClient.newBuilder().addParam("mobile", mobile).addParam("scene", scene)
                        .addParam("validateMobile", validateMobile).post(), "/system/auth/send-sms-code", BOOLEAN,
                sent -> comOperationResult.setValue(new ComOperationResult(new ComOperationView("验证码已发送！"))),
                error -> comOperationResult.setValue(new ComOperationResult(error)));
    }

    public void resetPassword(String mobile, String password, String code) {
        this.<Boolean>send(BaseOkHttpClient.newBuilder().addParam("mobile", mobile).addParam("password", password)
                        .addParam("code", code).post(), "/system/auth/reset-password", BOOLEAN,
                done -> comOperationResult.setValue(new ComOperationResult(new ComOperationView("重置密码成功！"))),
                error -> comOperationResult.setValue(new ComOperationResult(error)));
    }

    /**
     * Stores under "hasSecurityPwd" whether the account has a security password.
     */
    public void getSecurityPwd() {
        // Unlike the other calls, this one attaches the stored token. Null data is stored as false
        // through Boolean.TRUE.equals, and a failure is only logged, leaving the stored flag as it
        // was.
        this.<Boolean>send(BaseOkHttpClient.newBuilder().token(TokenUtils.getToken()).get(), "/system/auth/get-security-password",
                BOOLEAN, has -> SpUtils.putBoolean(context, "hasSecurityPwd", Boolean.TRUE.equals(has)),
                error -> Log.e("获取安全密码状态失败", error));
    }

    private <T> void send(BaseOkHttpClient.Builder builder, String url, Type type, Consumer<T> onData, Consumer<String> onError) {
        // Wrapped so that an exception while building or enqueuing still reaches onError with the
        // network-error message, just as an I/O failure does.
        try {
            builder.tenantId(SpUtils.getString(context, "tenantId")).url(url).build().enqueue(new BaseCallBack() {
                @Override
                public void onSuccess(Object body) {
                    // The callback hands over the raw body; it is read back as text and parsed
                    // with the envelope type chosen by the caller.
                    Result<T> result = GSON.fromJson(body.toString(), type);
                    // A failed success check sends the server's msg to the error handler, so
                    // observers see the server's own text.
                    if (result.isSucess()) {
                        onData.accept(result.getData());
                    } else {
                        onError.accept(result.getMsg());
                    }
                }

                @Override
                public void onError(int code) {
                    // The code reported by the callback is appended to the request-failed text,
                    // e.g. code 500 gives that text, a space and 500.
                    onError.accept("请求失败 " + code);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    onError.accept("网络异常，请稍后重试！");
                }
            });
        } catch (Exception e) {
            onError.accept("网络异常，请稍后重试！");
        }
    }
}
