/*
 * Posts an instance code to the join-room endpoint and publishes the outcome as a PlayResult
 * through LiveData that the activity observes. The activity must call addContext before joinRoom,
 * since the tenant id is read from preferences through that context. A 401 reply also uses it to
 * show the token-expired dialog. Success, server errors, error codes and network failures each set
 * one value, while the 401 case sets none.
 */
package com.beltetec.cloud.ui.play;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.JoinRoom;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;

import okhttp3.Call;

public class PlayViewModel extends ViewModel {

    private final static Gson GSON = new Gson();

    /**
     * Set by addContext and null until then. joinRoom reads it for the tenant id and the 401
     * dialog.
     */
    protected Context context;

    private MutableLiveData<PlayResult> playResult = new MutableLiveData<>();


    /**
     * 用于注册跳转Activity
     *
     * @param context 调用的activity
     */
    public void addContext(Context context) {
        this.context = context;
    }

    LiveData<PlayResult> getPlayResult() {
        return playResult;
    }

    /**
     * The tenant id and token are read on each call, so every request carries the current values.
     */
    public void joinRoom(String instanceCode,Integer ispType) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    // 表单数据
                    .addParam("instanceCode", instanceCode)
                    .addParam("ispType", ispType)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/caCloud/joinRoom")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            // The TypeToken keeps the generic JoinRoom type, so getData returns a
                            // JoinRoom rather than a generic map.
                            Result<JoinRoom> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<JoinRoom>>() {}.getType());
                            if (result.isSucess()) {
                                JoinRoom data = result.getData();
                                playResult.setValue(new PlayResult(new PlayView(data)));
                            } else if(result.getCode() == 401){
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                playResult.setValue(new PlayResult(result.getMsg()));
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            // The code passed to onError is appended to the message, so a code of
                            // 500 shows the text followed by 500.
                            playResult.setValue(new PlayResult("连接云手机失败，请检查网络稍后重试！" + code));
                        }
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            playResult.setValue(new PlayResult("连接云手机失败，请检查网络稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueueing the request are reported with the
            // same message as a network failure.
            Log.e("pot同步请求", "postSync:" + e);
            playResult.setValue(new PlayResult("连接云手机失败，请检查网络稍后重试！"));
        }
    }

}
