/*
 * Fetches one integer from /caCloud/get-ipdata with a GET that carries no token or tenant id. On
 * success it stores the value in shared preferences under "ipData" and publishes it through
 * ipDataResult. Every other outcome publishes a message string instead and leaves the stored value
 * untouched. The success path writes preferences through mContext, so addContext must run before
 * the reply arrives.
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
import com.beltetec.cloud.data.result.IpDataResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.SpUtils;

import java.io.IOException;

import okhttp3.Call;

public class IpDataViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    /**
     * Carries either the fetched integer or an error message, depending on which IpDataResult
     * constructor was used.
     */
    private MutableLiveData<IpDataResult> ipDataResult = new MutableLiveData<>();
    protected Context mContext;

    //添加上下文环境
    public void addContext(Context context) {
        mContext = context;
    }

    public LiveData<IpDataResult> getIpDataResult() {
        return ipDataResult;
    }

    public void getIpData(){
        try {
            BaseOkHttpClient.newBuilder()
                    .get()
                    .url("/caCloud/get-ipdata")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:"+result);
                            // The TypeToken keeps Result<Integer> at runtime so getData yields an
                            // Integer rather than a Gson default number type.
                            Result<Integer> ipData = GSON.fromJson(result.toString(), new TypeToken<Result<Integer>>(){}.getType());
                            if (ipData.isSucess()) {
                                // The value is stored before setValue runs; setValue notifies
                                // active observers synchronously, so they can already read the new
                                // preference.
                                SpUtils.putInt(mContext,"ipData",ipData.getData());
                                ipDataResult.setValue(new IpDataResult(ipData.getData()));
                            } else {
                                // On an unsuccessful body only the message is published, and the
                                // previously stored ipData stays.
                                ipDataResult.setValue(new IpDataResult(ipData.getMsg()));
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:"+code);
                            ipDataResult.setValue(new IpDataResult("获取用户当前网络服务提供商失败 " + code));
                        }
                        // Failures are logged, and ipDataResult receives a retry message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取用户当前网络服务提供商失败", "postSync:"+e);
                            ipDataResult.setValue(new IpDataResult("获取用户当前网络服务提供商失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing is only logged, so ipDataResult gets no
            // value.
            Log.e("获取用户当前网络服务提供商失败", "postSync:"+e);
        }
    }
}
