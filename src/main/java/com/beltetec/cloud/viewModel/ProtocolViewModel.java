/*
 * Fetches one agreement of a given type for the current tenant and publishes the outcome as a
 * ProtocolResult on a LiveData that the UI observes. addContext has to be called before
 * getAgreementByType, because the tenant id is read through SpUtils with mContext. The request is
 * a GET carrying agreementType and tenantId and is enqueued asynchronously. Each callback branch
 * sets exactly one ProtocolResult: the parsed Protocol on success, or a message on a
 * server-reported failure, an error code or a transport failure.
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
import com.beltetec.cloud.data.model.Protocol;
import com.beltetec.cloud.data.result.ProtocolResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.SpUtils;

import java.io.IOException;

import okhttp3.Call;

public class ProtocolViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    protected Context mContext;//上下文

    /**
     * Each request overwrites this single value, so observers see only the outcome of the most
     * recent call.
     */
    private MutableLiveData<ProtocolResult> protocolResult= new MutableLiveData<>();

    public void addContext(Context context) {
        mContext = context;
    }

    public LiveData<ProtocolResult> getProtocolResult() {
        return protocolResult;
    }

    //根据类型查询协议内容
    public void getAgreementByType(String type) {
        // The tenant id is read again on every call and passed both as a query parameter and
        // through the builder's tenantId().
        String tid = SpUtils.getString(mContext, "tenantId");
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("agreementType", type);
            builder.addParam("tenantId", tid);
            builder.get()
                    .url("/system/agreement/getAgreementByType")
                    .tenantId(tid)
                    .build()
                    .enqueue(new BaseCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i("pot同步请求", "postSync:" + data);
                    // The anonymous TypeToken subclass keeps the full generic type
                    // Result<Protocol>, so Gson builds a Protocol for the data field instead of a
                    // generic map.
                    Result<Protocol> result = GSON.fromJson(data.toString(), new TypeToken<Result<Protocol>>() {
                    }.getType());

                    // When the server reports failure, only its message reaches observers and no
                    // Protocol is set.
                    if (result.isSucess()) {
                        Protocol protocol = result.getData();
                        protocolResult.setValue(new ProtocolResult(protocol));
                    } else {
                        protocolResult.setValue(new ProtocolResult(result.getMsg()));
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    // The numeric code is appended to the fixed message, so code 500 yields that
                    // text followed by " 500".
                    protocolResult.setValue(new ProtocolResult("获取协议失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("获取转移记录失败", "postSync:" + e);
                    protocolResult.setValue(new ProtocolResult("获取协议失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueueing is only logged, so protocolResult is not
            // updated and observers receive nothing for this call.
            Log.e("获取转移记录失败", "postSync:" + e);
        }

    }

}
