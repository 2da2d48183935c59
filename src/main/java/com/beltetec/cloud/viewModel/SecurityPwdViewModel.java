/*
 * Posts a verification code and a new security password to the backend, then turns the reply into
 * a single ComOperationResult. addContext must be called before setSecurityPwd, because the tenant
 * id is read through SpUtils with mContext. Success is reported only when the server flags the
 * call as successful and also returns true as its data. Every other outcome publishes a failure
 * message: a false result, a server message, an error code or a transport failure.
 */
package com.beltetec.cloud.viewModel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;

import okhttp3.Call;

/**
 * Sets the account's security password and reports the outcome through comOperationResult.
 */
public class SecurityPwdViewModel extends ViewModel {
    private static final Gson GSON = new Gson();

    protected Context mContext;//上下文

    /**
     * Exposed through getCommOperationResult and set once per setSecurityPwd reply.
     */
    private MutableLiveData<ComOperationResult> comOperationResult= new MutableLiveData<>();

    public void addContext(Context context) {
        mContext = context;
    }

    public LiveData<ComOperationResult> getCommOperationResult() {
        return comOperationResult;
    }

    //设置安全密码
    public void setSecurityPwd(String code, String pwd) {
        String tid = SpUtils.getString(mContext, "tenantId");
        // The token is not checked for emptiness, so the request is sent even when TokenUtils
        // returns null or an empty string.
        String token = TokenUtils.getToken();

        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("code", code)
                    .addParam("securityPassword", pwd)
                    .addParam("confirmSecurityPassword", pwd)
                    .tenantId(tid)
                    .token(token)
                    .post()
                    .url("/system/auth/set-security-password")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            Log.i("pot同步请求", "postSync:" + data);
                            Result<Boolean> result = GSON.fromJson(data.toString(), new TypeToken<Result<Boolean>>() {
                            }.getType());
                            // The && short-circuits, so getData is read only after isSucess is
                            // true. For example, success with data false falls through to the else
                            // branch and shows the server message.
                            if (result.isSucess() && result.getData()) {
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("设置安全密码成功！")));
                            } else {
                                comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("设置安全密码失败", "code:" + code);
                            // The error code is appended to the fixed failure text.
                            comOperationResult.setValue(new ComOperationResult("设置安全密码失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("设置安全密码失败", "postSync:" + e);
                            // A transport failure publishes a fixed retry-later message, and the
                            // exception goes only to the log.
                            comOperationResult.setValue(new ComOperationResult("设置安全密码失败，稍后重试！"));
                        }
                    });

        } catch (Exception e) {
            // A build or enqueue exception is only logged, so observers receive no result for this
            // call.
            Log.e("设置安全密码失败", "postSync:" + e);
        }

    }
}
