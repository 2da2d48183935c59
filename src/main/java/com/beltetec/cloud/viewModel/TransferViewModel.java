/*
 * Sends a transfer of chosen instances to another phone number, loads pages of relocation records,
 * and loads pages from the getUnAccreditList endpoint. Like SpecViewModel, each method reads
 * tenantId through mContext and a token from TokenUtils, enqueues a request through
 * BaseOkHttpClient, parses the JSON reply with a shared Gson, and posts data or an error message
 * to the LiveData for that operation. A 401 reply only opens the token-expired dialog and posts
 * nothing, and addContext must be called before any request.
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
import com.beltetec.cloud.data.model.AccreditList;
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.result.AccreditResult;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.InstanceInHomeView;
import com.beltetec.cloud.data.result.InstanceResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Three independent LiveData streams, one per operation. Calling a method again replaces that
 * stream's last value.
 */
public class TransferViewModel extends ViewModel {

    private static final Gson GSON = new Gson();
    /**
     * Needed by every request for the tenantId lookup and by the 401 dialog, so it must be set
     * through addContext first.
     */
    protected Context mContext;
    private MutableLiveData<ComOperationResult> transferResult = new MutableLiveData<>();
    private MutableLiveData<AccreditResult> transferRecordResult = new MutableLiveData<>();
    private MutableLiveData<InstanceResult> unTransferListResult = new MutableLiveData<>();

    public void addContext(Context context) {
        this.mContext = context;
    }

    public LiveData<ComOperationResult> getTransferResult() {
        return transferResult;
    }

    public LiveData<AccreditResult> getTransferRecordResult() {
        return transferRecordResult;
    }

    public LiveData<InstanceResult> getUnTransferListResult() {
        return unTransferListResult;
    }

    /**
     * Posts the receiver phone, the list of instance codes and the trade password, sent as
     * securityPwd, to exchangeBind. The list is handed to addParam as one object, so how it is
     * encoded is left to BaseOkHttpClient.Builder. Unlike the two list loaders, there is no early
     * return on an empty token.
     */
    public void instanceTransfer(String receivePhone, List<String> instanceCodes, String tradePwd) {

        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("phone", receivePhone)
                    .addParam("instanceCodes", instanceCodes)
                    .addParam("securityPwd", tradePwd)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/exchangeBind")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            Result<String> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<String>>() {
                                    }.getType());

                            // A 401 shows the token-expired dialog; every other non-success code
                            // posts the server message. On success the response data is ignored
                            // and a fixed message is posted.
                            if (result.isSucess()) {
                                transferResult.setValue(new ComOperationResult(new ComOperationView("转移成功！")));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                transferResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            // The HTTP status is appended after a space, so a 403 reply posts the
                            // transfer-failed text followed by " 403".
                            transferResult.setValue(new ComOperationResult("转移失败 " + code));
                        }

                        // An I/O failure is logged; transferResult gets a retry message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("转移失败", "postSync:" + e);
                            transferResult.setValue(new ComOperationResult("转移失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing the request is only logged. transferResult
            // is not updated, so observers see no outcome for this call.
            Log.e("转移失败", "postSync:" + e);
        }
    }

    /**
     * Loads one page of relocation records by GET and posts them to transferRecordResult.
     * instanceName is sent as instanceParam whenever it is non-null, so an empty string is still
     * sent, unlike getUnTransferList, which skips empty names.
     */
    public void getAccreditRecord(Integer pageNo, Integer pageSize, String instanceName) {

        String tenantId = SpUtils.getString(mContext, "tenantId");

        String token = TokenUtils.getToken();
        // With a null or empty token the method returns without a request and without posting, and
        // transferRecordResult keeps its previous value.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize);

            if (instanceName != null) {
                builder.addParam("instanceParam", instanceName);
            }

            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/user/instance-relocate-record/page")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            Result<AccreditList> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<AccreditList>>() {
                                    }.getType());

                            if (result.isSucess()) {
                                AccreditList data = result.getData();
                                // The parsed page is wrapped in AccreditResult as it is; a null
                                // data field is not replaced here.
                                transferRecordResult.setValue(new AccreditResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                transferRecordResult.setValue(new AccreditResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            transferRecordResult.setValue(new AccreditResult("获取转移记录失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取转移记录失败", "postSync:" + e);
                            transferRecordResult.setValue(new AccreditResult("获取转移记录失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // Build or enqueue failures are only logged, and transferRecordResult is not updated.
            Log.e("获取转移记录失败", "postSync:" + e);
        }

    }

    /**
     * Loads one page from getUnAccreditList by POST, always sending pageNo, pageSize and
     * needGroup. instanceParam and groupId are added only when they carry a value, and the reply
     * goes to unTransferListResult.
     */
    public void getUnTransferList(Integer pageNo, Integer pageSize, String instanceName, String groupId, boolean needGroup) {

        String tenantId = SpUtils.getString(mContext, "tenantId");

        String token = TokenUtils.getToken();
        // A null or empty token skips the request, and nothing is posted to unTransferListResult.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("needGroup", needGroup);
            if (!TextUtils.isEmpty(instanceName)) {
                builder.addParam("instanceParam", instanceName);
            }
            // Worked cases: groupId "7" adds groupId=7, while null, "" and "-999" all leave the
            // parameter out, so the server applies no group filter.
            if (!TextUtils.isEmpty(groupId) && !"-999".equals(groupId)) {// -999 不作为分组条件传递
                builder.addParam("groupId", groupId);
            }

            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/getUnAccreditList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            Result<Instants> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<Instants>>() {
                                    }.getType());
                            if (result.isSucess()) {
                                Instants data = result.getData();
                                // The page object is wrapped in InstanceInHomeView before posting,
                                // matching SpecViewModel's renewal list from the same endpoint.
                                unTransferListResult.setValue(new InstanceResult(new InstanceInHomeView(data)));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                unTransferListResult.setValue(new InstanceResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            unTransferListResult.setValue(new InstanceResult("获取未转移列表失败 " + code));
                        }

                        // An I/O failure is logged; unTransferListResult gets a retry message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取未转移列表失败", "postSync:" + e);
                            unTransferListResult.setValue(new InstanceResult("获取未转移列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // Build or enqueue failures are only logged, and unTransferListResult keeps its
            // previous value.
            Log.e("获取未转移列表失败", "postSync:" + e);
        }

    }
}
