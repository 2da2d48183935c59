/*
 * Runs three redeem-code requests against the backend: creating a redemption record, looking up a
 * single code, and paging through redemption records. Each request reads the tenant id through
 * SpUtils with mContext and the token from TokenUtils, so addContext must be called first. The
 * request is built, enqueued, and its callback turns the reply into a value on one of three
 * LiveData streams. getByCode and getRedeemRecord return silently when the token is empty, and
 * treat a server code of 401 by opening the token-expiry dialog instead of publishing a value.
 * redeemCreate performs no token check and has no 401 branch.
 */
package com.beltetec.cloud.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.RedeemCodeList;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.RedeemCodeRecordResult;
import com.beltetec.cloud.data.result.RedeemCodeResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;

import okhttp3.Call;

public class RedeemCodeViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    protected Context mContext;//上下文

    /**
     * Set only by redeemCreate.
     */
    private MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();
    /**
     * Set only by getRedeemRecord.
     */
    private MutableLiveData<RedeemCodeRecordResult> redeemCodeRecordResult = new MutableLiveData<>();
    /**
     * Set only by getByCode.
     */
    private MutableLiveData<RedeemCodeResult> redeemCodeResult = new MutableLiveData<>();

    public void addContext(Context context) {
        mContext = context;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    public LiveData<RedeemCodeRecordResult> getRedeemCodeRecordResult() {
        return redeemCodeRecordResult;
    }

    public LiveData<RedeemCodeResult> getRedeemCodeResult() {
        return redeemCodeResult;
    }

    //兑换码兑换记录创建
    public void redeemCreate(String redeemCode, Integer redeemType, Integer num, Integer instanceId) {
        // No empty-token check is made here, so the request is sent with whatever TokenUtils
        // returns, including null or an empty string.
        String tid = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();

        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("redeemCode", redeemCode)
                    .addParam("redeemType", redeemType)
                    .addParam("num", num)
                    .addParam("instanceId", instanceId)
                    .tenantId(tid)
                    .token(token)
                    .post()
                    .url("/saas/redeem-record/create")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            Log.i("pot同步请求", "postSync:" + data);
                            // On success, the data returned by create is a plain string, which is
                            // wrapped in a ComOperationView so observers receive it as the success
                            // payload.
                            Result<String> result = GSON.fromJson(data.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView(result.getData())));
                            } else {
                                // Every unsuccessful result, a 401 included, takes this message
                                // path, because this method has no separate session-expiry branch.
                                comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            // The HTTP-level code is appended to the message. For example, code
                            // 404 produces the fixed text followed by " 404".
                            comOperationResult.setValue(new ComOperationResult("兑换失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("兑换失败", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("兑换失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // A build or enqueue exception is only logged, and comOperationResult is not updated.
            Log.e("兑换失败", "postSync:" + e);
        }

    }

    //获取兑换信息
    public void getByCode(String code, boolean flag) {
        String tid = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        // TextUtils.isEmpty is true for both null and "". In either case the method returns before
        // any request, and redeemCodeResult is not updated.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            // The boolean flag is sent as the queryStore parameter alongside the code being looked
            // up.
            builder.addParam("code", code)
                    .addParam("queryStore", flag);
            builder.tenantId(tid)
                    .token(token)
                    .get()
                    .url("/saas/redeem-code/getByCode")
                    .build()
                    .enqueue(new BaseCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i("pot同步请求", "postSync:" + data);
                    // The TypeToken names the nested RedeemCode type, so Gson fills the data field
                    // with a single RedeemCode rather than the list type.
                    Result<RedeemCodeList.RedeemCode> result = GSON.fromJson(data.toString(), new TypeToken<Result<RedeemCodeList.RedeemCode>>() {
                    }.getType());

                    if (result.isSucess()) {
                        RedeemCodeList.RedeemCode redeemCode = result.getData();
                        redeemCodeResult.setValue(new RedeemCodeResult(redeemCode));
                    } else if (result.getCode() == 401) {
                        // A 401 result opens the token-expiry dialog with mContext and leaves
                        // redeemCodeResult unchanged, so observers receive no value for this call.
                        CommonUtil.tokenExpireDialog(mContext);
                    } else {
                        // Any other server failure publishes the server's message.
                        redeemCodeResult.setValue(new RedeemCodeResult(result.getMsg()));
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("获取兑换信息失败", "code:" + code);
                    // The error code is appended to the fixed failure text.
                    redeemCodeResult.setValue(new RedeemCodeResult("获取兑换信息失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("获取兑换信息失败", "postSync:" + e);
                    redeemCodeResult.setValue(new RedeemCodeResult("获取兑换信息失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            // A build or enqueue exception is only logged and no result is published.
            Log.e("获取兑换信息失败", "postSync:" + e);
        }
    }

    //获取兑换记录
    public void getRedeemRecord(Integer pageNo, Integer pageSize, String instanceParam, Integer redeemType) {
        String tid = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        // As in getByCode, a null or empty token ends the call with no request and no LiveData
        // update.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            // The paging values and redeemType are added as given.
            builder.addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("redeemType", redeemType);
            // instanceParam is left out entirely when null, but an empty string is still sent as a
            // parameter.
            if (instanceParam != null) {
                builder.addParam("instanceParam", instanceParam);
            }
            builder.tenantId(tid)
                    .token(token)
                    .get()
                    .url("/saas/redeem-record/page")
                    .build()
                    .enqueue(new BaseCallBack() {
                @Override
                public void onSuccess(Object data) {
                    Log.i("pot同步请求", "postSync:" + data);
                    // The page reply is parsed as a whole RedeemCodeList and handed to observers
                    // unchanged on success.
                    Result<RedeemCodeList> result = GSON.fromJson(data.toString(), new TypeToken<Result<RedeemCodeList>>() {
                    }.getType());

                    if (result.isSucess()) {
                        RedeemCodeList redeemCodeList = result.getData();
                        redeemCodeRecordResult.setValue(new RedeemCodeRecordResult(redeemCodeList));
                    } else if (result.getCode() == 401) {
                        // As with the lookup, a 401 opens the expiry dialog and
                        // redeemCodeRecordResult is left unchanged.
                        CommonUtil.tokenExpireDialog(mContext);
                    } else {
                        redeemCodeRecordResult.setValue(new RedeemCodeRecordResult(result.getMsg()));
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    // The error code is appended to the fixed failure text.
                    redeemCodeRecordResult.setValue(new RedeemCodeRecordResult("获取兑换记录失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("获取兑换记录失败", "postSync:" + e);
                    redeemCodeRecordResult.setValue(new RedeemCodeRecordResult("获取兑换记录失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            // A build or enqueue exception is only logged and no result is published.
            Log.e("获取兑换记录失败", "postSync:" + e);
        }
    }
}
