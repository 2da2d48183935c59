/*
 * Loads phone specifications, spec groups, meal packages for a spec, discount steps for a meal
 * package, and one page of instances for renewal. Each load is an asynchronous HTTP request whose
 * JSON reply is parsed with Gson and posted to that load's own LiveData. Every request reads the
 * tenant id through SpUtils with mContext and the token from TokenUtils, so addContext must run
 * before any fetch method. Each callback turns the reply into one outcome: data on success, only
 * the token-expired dialog on code 401 (nothing posted), or an error-message result for any other
 * code, an HTTP error or an I/O failure.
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
import com.beltetec.cloud.data.model.Instants;
import com.beltetec.cloud.data.model.MealDiscount;
import com.beltetec.cloud.data.model.SpecGroup;
import com.beltetec.cloud.data.model.SpecItem;
import com.beltetec.cloud.data.model.SpecMeal;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.InstanceInHomeView;
import com.beltetec.cloud.data.result.InstanceResult;
import com.beltetec.cloud.data.result.MealDisCountResult;
import com.beltetec.cloud.data.result.SpecGroupResult;
import com.beltetec.cloud.data.result.SpecItemResult;
import com.beltetec.cloud.data.result.SpecMealResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Holds one MutableLiveData per kind of request, and each request kind writes only its own stream.
 * A later call of the same kind replaces the previous value, so observers see only the latest
 * reply.
 */
public class SpecViewModel extends ViewModel {

    /**
     * One static Gson instance is shared by every callback. Gson is thread-safe for fromJson, so
     * no per-request instance is needed.
     */
    private static final Gson GSON = new Gson();
    /**
     * Set by addContext and read by every fetch method, both for the tenantId lookup and for the
     * token-expired dialog. It must be non-null before the first request.
     */
    protected Context mContext;
    private MutableLiveData<ComOperationResult> transferResult = new MutableLiveData<>();
    private MutableLiveData<SpecItemResult> specListResult = new MutableLiveData<>();
    private MutableLiveData<SpecGroupResult> specGroupsResult = new MutableLiveData<>();
    private MutableLiveData<InstanceResult> renewInstanceListResult = new MutableLiveData<>();
    private MutableLiveData<SpecMealResult> specMealResult = new MutableLiveData<>();

    /**
     * On a successful reply this stream gets an empty list, never null, when the server sends no
     * data.
     */
    private MutableLiveData<MealDisCountResult> mealDisCountResult = new MutableLiveData<>();


    public void addContext(Context context) {
        this.mContext = context;
    }

    /**
     * Each getter returns the field typed as LiveData, so callers can observe the stream but
     * cannot call setValue on it.
     */
    public LiveData<ComOperationResult> getTransferResult() {
        return transferResult;
    }

    public LiveData<SpecItemResult> getSpecListResult() {
        return specListResult;
    }

    public LiveData<SpecGroupResult> getSpecGroupsResult() {
        return specGroupsResult;
    }

    public LiveData<InstanceResult> getRenewInstanceListResult() {
        return renewInstanceListResult;
    }

    public LiveData<SpecMealResult> getSpecMealResult() {
        return specMealResult;
    }

    public LiveData<MealDisCountResult> getMealDisCountResult() {
        return mealDisCountResult;
    }

    /**
     * Fetches the phone specification list, optionally filtered by name. Only null leaves out the
     * filter: an empty string is still sent as specName="". Data, server messages and failures all
     * go to specListResult.
     */
    public void getPhoneSpecList(String specName) {

        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            if (specName != null) {
                builder.addParam("specName", specName);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/saas/phone-spec/getPhoneSpecList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            // The anonymous TypeToken subclass keeps the full generic type
                            // Result<List<SpecItem>>. Without it Gson would fill the list with
                            // untyped maps instead of SpecItem objects.
                            Result<List<SpecItem>> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<List<SpecItem>>>() {
                                    }.getType());

                            // setValue is LiveData's main-thread setter, so these branches rely on
                            // BaseCallBack calling onSuccess on the main thread. On 401 no value
                            // is posted and only the dialog is shown.
                            if (result.isSucess()) {
                                List<SpecItem> specItems = result.getData();
                                specListResult.setValue(new SpecItemResult(specItems));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                specListResult.setValue(new SpecItemResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("获取列表失败", "code:" + code);
                            // The HTTP status is appended after a space, so a 500 reply posts the
                            // failure text followed by " 500".
                            specListResult.setValue(new SpecItemResult("获取列表失败 " + code));
                        }

                        // An I/O failure here is logged; specListResult receives a retry
                        // message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取列表失败", "postSync:" + e);
                            specListResult.setValue(new SpecItemResult("获取列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // An exception while building or enqueuing the request is only logged, and
            // specListResult receives no value.
            Log.e("获取列表失败", "postSync:" + e);
        }

    }

    /**
     * Fetches every spec group with no filter parameters. The result, a server message or a
     * failure text is posted to specGroupsResult.
     */
    public void getSpecGroups() {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/saas/phone-spec/getPhoneSpecGroupList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            Result<List<SpecGroup>> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<List<SpecGroup>>>() {
                                    }.getType());

                            if (result.isSucess()) {
                                List<SpecGroup> specGroups = result.getData();
                                specGroupsResult.setValue(new SpecGroupResult(specGroups));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                specGroupsResult.setValue(new SpecGroupResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            specGroupsResult.setValue(new SpecGroupResult("获取规格失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            specGroupsResult.setValue(new SpecGroupResult("获取规格失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            // A failure while building or enqueuing the request also posts the retry message. This
            // way observers still receive a result on this path.
            specGroupsResult.setValue(new SpecGroupResult("获取规格失败，稍后重试！"));
        }

    }


    /**
     * 根据传递的规格id获取套餐
     */
    public void getPhoneMealSpecList(Long specId, Integer activationType) {

        // Both specId and activationType are added without a null check, so the caller is expected
        // to supply them. The reply is the list of meal packages for that spec, posted to
        // specMealResult.
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("specId", specId);
            builder.addParam("activationType", activationType);

            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/saas/phone-meal-spec/getPhoneMealSpecList")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            // Parsed as a list of SpecMeal through the same TypeToken pattern.
                            // Success, 401 and other codes branch exactly as in the spec list
                            // call.
                            Result<List<SpecMeal>> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<List<SpecMeal>>>() {
                                    }.getType());

                            if (result.isSucess()) {
                                List<SpecMeal> specMeals = result.getData();
                                specMealResult.setValue(new SpecMealResult(specMeals));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                specMealResult.setValue(new SpecMealResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("获取列表失败", "code:" + code);
                            specMealResult.setValue(new SpecMealResult("获取列表失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取列表失败", "postSync:" + e);
                            specMealResult.setValue(new SpecMealResult("获取列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // Build or enqueue failures are only logged here, and specMealResult is not updated.
            Log.e("获取列表失败", "postSync:" + e);
        }

    }


    /**
     * Fetches the discount steps for one meal spec id and activation type, and posts them to
     * mealDisCountResult. The callback shape is the same as in the other list calls, except for
     * how a success without data is handled.
     */
    public void getPhoneDiscountStepListByMealSpecId(Long mealSpecId, Integer activationType) {

        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("mealSpecId", mealSpecId);
            builder.addParam("activationType", activationType);

            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/saas/phone-discount-step/getPhoneDiscountStepListByMealSpecId")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object response) {
                            Log.i("pot同步请求", "postSync:" + response);
                            Result<List<MealDiscount>> result = GSON.fromJson(response.toString(),
                                    new TypeToken<Result<List<MealDiscount>>>() {
                                    }.getType());

                            if (result.isSucess()) {
                                List<MealDiscount> mealDisCounts = result.getData();
                                // A success reply whose data field is null or missing becomes an
                                // empty list. Observers can then iterate the result without a null
                                // check and can show "no discounts" instead of failing.
                                if (mealDisCounts == null) {
                                    mealDisCounts = new ArrayList<>();
                                }
                                mealDisCountResult.setValue(new MealDisCountResult(mealDisCounts));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                mealDisCountResult.setValue(new MealDisCountResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("获取列表失败", "code:" + code);
                            mealDisCountResult.setValue(new MealDisCountResult("获取列表失败 " + code));
                        }

                        // As in the other list calls, an I/O failure is logged and posts a retry
                        // message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取列表失败", "postSync:" + e);
                            mealDisCountResult.setValue(new MealDisCountResult("获取列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            // As in getPhoneMealSpecList, an exception here is logged and mealDisCountResult keeps
            // its previous value.
            Log.e("获取列表失败", "postSync:" + e);
        }

    }


    /**
     * Loads one page of instances for the renewal screen by POST. pageNo, pageSize and
     * needAccredit are always sent, and groupId is sent under the parameter name specId.
     */
    public void getRenewInstanceList(Integer pageNo, Integer pageSize, String instanceName, Long groupId, boolean needAccredit) {

        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        // With a null or empty token the method returns before any request. No value is posted, so
        // observers of renewInstanceListResult receive nothing for this call.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("specId", groupId)
                    .addParam("needAccredit", needAccredit);
            // Unlike getPhoneSpecList, an empty name counts as no name here: instanceName "" sends
            // no specName, while "abc" sends specName=abc.
            if (!TextUtils.isEmpty(instanceName)) {
                builder.addParam("specName", instanceName);
            }
            // This is the same POST endpoint as TransferViewModel.getUnTransferList. Here the
            // filters go as specId and specName plus needAccredit, not as groupId and
            // instanceParam.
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
                                // The page object is wrapped in InstanceInHomeView before posting.
                                // This is the same wrapping TransferViewModel uses for its list
                                // from this endpoint.
                                renewInstanceListResult.setValue(new InstanceResult(new InstanceInHomeView(data)));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                renewInstanceListResult.setValue(new InstanceResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            renewInstanceListResult.setValue(new InstanceResult("获取续费列表失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            renewInstanceListResult.setValue(new InstanceResult("获取续费列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            // Build or enqueue failures also post the renewal retry message, so observers get a
            // result on this path.
            renewInstanceListResult.setValue(new InstanceResult("获取续费列表失败，稍后重试！"));
        }
    }
}
