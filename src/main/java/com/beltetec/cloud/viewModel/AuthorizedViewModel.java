/*
 * Drives the device-authorization screens: each request method reads the tenant id from shared
 * preferences and the current token, builds a POST with BaseOkHttpClient, enqueues it, and parses
 * the JSON reply with Gson into a Result wrapper. Results are not returned. They go out through
 * LiveData fields, so a caller observes a getter first and then invokes the matching method.
 * addContext has to run before any request, because the tenant id lookup goes through mContext,
 * and the three query callbacks also open the token-expiry dialog with it. The three query methods
 * each feed their own LiveData, while the three write operations all publish into accreditResult.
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

public class AuthorizedViewModel extends ViewModel {
    /**
     * One Gson instance serves every callback; Gson instances are thread-safe, so sharing it
     * across requests needs no locking.
     */
    private static final Gson GSON = new Gson();
    /**
     * Shared by instanceAccredit, accredChangeExpireDate and cancelAccredit. An observer can only
     * tell which operation finished from the message text.
     */
    private MutableLiveData<ComOperationResult> accreditResult = new MutableLiveData<>();
    /**
     * Receives the page or error message produced by getAccreditList.
     */
    private MutableLiveData<AccreditResult> accreditListResult = new MutableLiveData<>();
    /**
     * Receives getAccreditRecord output; it reuses AccreditResult and AccreditList, the same types
     * as accreditListResult, so only the field tells list and record apart.
     */
    private MutableLiveData<AccreditResult> accreditRecordResult = new MutableLiveData<>();

    /**
     * Returns the MutableLiveData type itself, unlike the other getters, which hand out read-only
     * LiveData, so callers of this one can also set values into it.
     */
    public MutableLiveData<InstanceResult> getUnAccreditListResult() {
        return unAccreditListResult;
    }

    /**
     * Fed only by getUnAccreditList, through the InstanceResult wrapper.
     */
    private MutableLiveData<InstanceResult> unAccreditListResult = new MutableLiveData<>();
    /**
     * Stays null until addContext is called; SpUtils reads and CommonUtil.tokenExpireDialog both
     * receive it.
     */
    protected Context mContext;

    //添加上下文环境
    public void addContext(Context context) {
        mContext = context;
    }

    public LiveData<ComOperationResult> getAccreditResult() {
        return accreditResult;
    }

    public LiveData<AccreditResult> getAccreditListResult() {
        return accreditListResult;
    }

    public LiveData<AccreditResult> getAccreditRecordResult() {
        return accreditRecordResult;
    }

    /**
     * 执行授权操作
     *
     * @param phone 手机号
     * @param codes 所需授权的设备编码
     * @param time  授权时间
     */
    public void instanceAccredit(String phone, List<String> codes, Integer time) {
        // The tenant id is read on every call rather than cached in a field, so a value newly
        // stored in preferences applies from the next request on.
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            // This method has no empty-token early return, unlike the three query methods, so the
            // request is built with whatever TokenUtils.getToken returns.
            BaseOkHttpClient.newBuilder()
                    .addParam("phone", phone)
                    .addParam("instanceCodes", codes)
                    .addParam("expireTimestamp", time)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/accredit")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            // The anonymous TypeToken subclass keeps the generic argument at
                            // runtime, so Gson can build a Result<String> rather than an untyped
                            // Result.
                            Result<String> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            // Success wraps fixed text in a ComOperationView, while failure passes
                            // the server's msg to the string constructor, so the two outcomes
                            // reach observers through different ComOperationResult constructors.
                            if (resultData.isSucess()) {
                                accreditResult.setValue(new ComOperationResult(new ComOperationView("授权成功！")));
                            } else {
                                accreditResult.setValue(new ComOperationResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("授权失败", "code:" + code);
                            // The code from BaseCallBack is appended after a space; for example,
                            // 500 yields "授权失败 500".
                            accreditResult.setValue(new ComOperationResult("授权失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // Network failures are logged and publish a retry message, so a waiting
                            // UI state ends.
                            Log.e("授权失败", "postSync:" + e);
                            accreditResult.setValue(new ComOperationResult("授权失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing the request is only logged; accreditResult
            // gets no value then, so an observer waiting for this operation sees no update.
            Log.e("授权失败", "postSync:" + e);
        }
    }

    public void getAccreditList(Integer pageNo, Integer pageSize, String instanceParam) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        // With no token the method returns silently: no request goes out and accreditListResult
        // keeps its previous value.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize);
            // TextUtils.isEmpty is true for both null and "", so either one leaves instanceParam
            // out of the request entirely.
            if (!TextUtils.isEmpty(instanceParam)) {
                builder = builder.addParam("instanceParam", instanceParam);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/accreditList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            // The reply body is parsed as Result<AccreditList>, using the same
                            // TypeToken pattern as the write operations.
                            Result<AccreditList> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<AccreditList>>() {
                            }.getType());
                            if (resultData.isSucess()) {
                                AccreditList accreditList = resultData.getData();
                                accreditListResult.setValue(new AccreditResult(accreditList));
                            } else if (resultData.getCode() == 401) {
                                // A body code of 401 opens the token-expiry dialog and publishes
                                // nothing, so accreditListResult keeps whatever it last held.
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                // Any other unsuccessful code publishes the server's msg through
                                // AccreditResult's string constructor.
                                accreditListResult.setValue(new AccreditResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("获取授权列表失败", "code:" + code);
                            accreditListResult.setValue(new AccreditResult("获取授权列表失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取授权列表失败", "postSync:" + e);
                            accreditListResult.setValue(new AccreditResult("获取授权列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception here is only logged, so accreditListResult gets no value.
            Log.e("获取授权列表失败", "postSync:" + e);
        }
    }

    /**
     * The page arguments are always sent, while the status filter is optional.
     */
    public void getAccreditRecord(Integer pageNo, Integer pageSize, Integer expireStatus) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        // An empty token ends the call before any request, the same as in getAccreditList.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize);
            // The expireStatus argument travels under the key accreditStatus, and only when it is
            // non-null; passing null leaves the filter out of the request.
            if (expireStatus != null) {
                builder.addParam("accreditStatus", expireStatus);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/getAccreditRecord")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            Result<AccreditList> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<AccreditList>>() {
                            }.getType());
                            if (resultData.isSucess()) {
                                AccreditList accreditList = resultData.getData();
                                accreditRecordResult.setValue(new AccreditResult(accreditList));
                            } else if (resultData.getCode() == 401) {
                                // Same 401 handling as getAccreditList: the dialog opens and
                                // accreditRecordResult is left unchanged.
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                accreditRecordResult.setValue(new AccreditResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            accreditRecordResult.setValue(new AccreditResult("获取授权记录失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取授权记录失败", "postSync:" + e);
                            accreditRecordResult.setValue(new AccreditResult("获取授权记录失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception here is only logged, so accreditRecordResult gets no value.
            Log.e("获取授权记录失败", "postSync:" + e);
        }
    }

    /**
     * 获取未授权设备列表
     *
     * @param pageNo        当前页
     * @param pageSize      页对象数
     * @param instanceParam 搜索参数
     * @param groupId       组ID
     * @param needGroup     是否需要分组查出
     * @param needAccredit  是否需要进行授权操作数据
     */
    public void getUnAccreditList(Integer pageNo, Integer pageSize, String instanceParam, String groupId, boolean needGroup, boolean needAccredit) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            // The needGroup and needAccredit flags are sent on every call; only the search text
            // and the group id are optional.
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("needGroup", needGroup)
                    .addParam("needAccredit", needAccredit);
            if (!TextUtils.isEmpty(instanceParam)) {
                builder = builder.addParam("instanceParam", instanceParam);
            }
            // An empty or null groupId, or the literal "-999", omits the parameter: groupId "-999"
            // or "" sends nothing, while "12" sends groupId=12.
            if (!TextUtils.isEmpty(groupId) && !"-999".equals(groupId)) {
                builder = builder.addParam("groupId", groupId);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/getUnAccreditList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            Result<Instants> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<Instants>>() {
                            }.getType());
                            if (resultData.isSucess()) {
                                Instants instants = resultData.getData();
                                // The Instants payload is wrapped in an InstanceInHomeView before
                                // it goes into InstanceResult.
                                unAccreditListResult.setValue(new InstanceResult(new InstanceInHomeView(instants)));
                            } else if (resultData.getCode() == 401) {
                                // A 401 body code opens the token-expiry dialog and leaves
                                // unAccreditListResult unchanged.
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                unAccreditListResult.setValue(new InstanceResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("获取未授权列表失败", "code:" + code);
                            unAccreditListResult.setValue(new InstanceResult("获取未授权列表失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取未授权列表失败", "postSync:" + e);
                            unAccreditListResult.setValue(new InstanceResult("获取未授权列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception here is only logged, so unAccreditListResult gets no value.
            Log.e("获取未授权列表失败", "postSync:" + e);
        }
    }

    /**
     * 过期授权加时
     *
     * @param tokens     需要加时的设备token
     * @param expireTime 时间
     */
    public void accredChangeExpireDate(List<String> tokens, Integer expireTime) {
        // Devices are identified here by server tokens, not instance codes, and like
        // instanceAccredit this method has no empty-token check.
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("serverTokens", tokens)
                    .addParam("expireTime", expireTime)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/accredChangeExpireDate")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            Result<String> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (resultData.isSucess()) {
                                // The result goes to the shared accreditResult; if this call
                                // overlaps instanceAccredit or cancelAccredit, observers see
                                // whichever callback sets the value last.
                                accreditResult.setValue(new ComOperationResult(new ComOperationView("授权加时成功！")));
                            } else {
                                accreditResult.setValue(new ComOperationResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            accreditResult.setValue(new ComOperationResult("授权加时失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("授权加时失败", "postSync:" + e);
                            accreditResult.setValue(new ComOperationResult("授权加时失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception here is only logged, so accreditResult gets no value.
            Log.e("授权加时失败", "postSync:" + e);
        }
    }

    /**
     * 取消授权
     *
     * @param tokens 需要取消授权的设备token
     */
    public void cancelAccredit(List<String> tokens) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            // Only serverTokens is sent, with no time value; the outcome goes to the shared
            // accreditResult.
            BaseOkHttpClient.newBuilder()
                    .addParam("serverTokens", tokens)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/instance/cancelAccredit")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object result) {
                            Log.i("pot同步请求", "postSync:" + result);
                            Result<String> resultData = GSON.fromJson(result.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (resultData.isSucess()) {
                                accreditResult.setValue(new ComOperationResult(new ComOperationView("取消授权成功！")));
                            } else {
                                accreditResult.setValue(new ComOperationResult(resultData.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("取消授权失败", "code:" + code);
                            accreditResult.setValue(new ComOperationResult("取消授权失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("取消授权失败", "postSync:" + e);
                            accreditResult.setValue(new ComOperationResult("取消授权失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception here is only logged, so accreditResult gets no value.
            Log.e("取消授权失败", "postSync:" + e);
        }
    }
}
