/*
 * Creates and submits payment orders and pages through order records, publishing each outcome
 * through LiveData. Each method reads the tenant id through the context set by addContext, takes
 * the current token, and adds request parameters, leaving out optional ones when they are absent.
 * It then enqueues the request and parses the reply with Gson into a Result wrapper.
 * createPayOrder posts to comOperationResult, submitPayOrder to payOrderResult and getPayOrderList
 * to orderListResult.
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
import com.beltetec.cloud.data.model.OrderList;
import com.beltetec.cloud.data.model.PayOrder;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.OrderListResult;
import com.beltetec.cloud.data.result.PayOrderResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;

import okhttp3.Call;

public class PayOrderViewModel extends ViewModel {
    private static final Gson GSON = new Gson();
    /**
     * Set by addContext. Every request reads tenantId through it, and the submit and list
     * callbacks pass it to the token-expiry dialog on a 401 reply.
     */
    protected Context mContext;
    private MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();
    private MutableLiveData<PayOrderResult> payOrderResult = new MutableLiveData<>();
    private MutableLiveData<OrderListResult> orderListResult = new MutableLiveData<>();

    public void addContext(Context context) {
        this.mContext = context;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    public LiveData<PayOrderResult> getPayOrderResult() {
        return payOrderResult;
    }

    public LiveData<OrderListResult> getOrderListResult() {
        return orderListResult;
    }

    /**
     * Posts a new order built from the chosen product options. The seven leading arguments are
     * passed to addParam whatever their value, while the two instance strings are added only when
     * non-empty. Unlike the other two methods, it sends the request even when the token is empty.
     */
    public void createPayOrder(Integer activationType, Long specId, Long mealId, Long mealSpecId, Long discountStepId, Integer num, Float price, String instanceIds, String instanceCodes) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder()
                    .addParam("activationType", activationType)
                    .addParam("specId", specId)
                    .addParam("mealId", mealId)
                    .addParam("mealSpecId", mealSpecId)
                    .addParam("discountStepId", discountStepId)
                    .addParam("num", num)
                    .addParam("price", price);
            // TextUtils.isEmpty is true for both null and "", so either value leaves that
            // parameter out of the request.
            if (!TextUtils.isEmpty(instanceIds)) {
                builder.addParam("instanceIds", instanceIds);
            }
            if (!TextUtils.isEmpty(instanceCodes)) {
                builder.addParam("instanceCodes", instanceCodes);
            }
            // tenantId, token, method and path are added to the same builder after the optional
            // parameters.
            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/pay/order/create")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            Log.i("pot同步请求", "postSync:" + t);
                            // The data field is parsed as an Integer and handed unchanged to
                            // ComOperationView as the success payload.
                            Result<Integer> result = GSON.fromJson(t.toString(), new TypeToken<Result<Integer>>() {
                            }.getType());
                            // There is no 401 branch here: every unsuccessful result, whatever its
                            // code, is posted as a message on comOperationResult.
                            if (result.isSucess()) {
                                // LiveData.setValue throws unless it is called on the main thread,
                                // so the callbacks here must be delivered on it.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView(result.getData())));
                            } else {
                                comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            Log.e("创建支付订单失败", "code:" + statusCode);
                            comOperationResult.setValue(new ComOperationResult("创建支付订单失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            Log.e("创建支付订单失败", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("创建支付订单失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("创建支付订单失败", "postSync:" + e);
        }
    }

    /**
     * Submits an existing order by id with a channel code and terminal. With a null or empty token
     * it returns at once and posts nothing, so observers of payOrderResult see no change.
     */
    public void submitPayOrder(Integer id, String channelCode, String terminal) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();

            builder.addParam("id", id)
                    .addParam("channelCode", channelCode)
                    .addParam("terminal", terminal);

            builder.tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/pay/order/submit")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            Log.i("pot同步请求", "postSync:" + t);
                            Result<PayOrder> result = GSON.fromJson(t.toString(), new TypeToken<Result<PayOrder>>() {
                            }.getType());
                            // A success posts the PayOrder. Code 401 opens the token-expiry dialog
                            // without updating payOrderResult. Any other code posts the server's
                            // message.
                            if (result.isSucess()) {
                                PayOrder data = result.getData();
                                payOrderResult.setValue(new PayOrderResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                payOrderResult.setValue(new PayOrderResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            Log.e("提交支付订单失败", "code:" + statusCode);
                            payOrderResult.setValue(new PayOrderResult("提交支付订单失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            Log.e("提交支付订单失败", "postSync:" + e);
                            payOrderResult.setValue(new PayOrderResult("提交支付订单失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("提交支付订单失败", "postSync:" + e);
        }
    }

    /**
     * Requests one page of order records and, like submitPayOrder, returns silently when there is
     * no token.
     */
    public void getPayOrderList(Integer pageNo, Integer pageSize, Integer id) {
        String tenantId = SpUtils.getString(mContext, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize);
            // A null id leaves the parameter out; any other value is sent as an extra query
            // parameter alongside the page arguments.
            if (id != null) {
                builder.addParam("id", id);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/pay/order/page")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            Log.i("pot同步请求", "postSync:" + t);
                            Result<OrderList> result = GSON.fromJson(t.toString(), new TypeToken<Result<OrderList>>() {
                            }.getType());
                            if (result.isSucess()) {
                                OrderList data = result.getData();
                                orderListResult.setValue(new OrderListResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(mContext);
                            } else {
                                orderListResult.setValue(new OrderListResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            Log.e("pot同步请求", "code:" + statusCode);
                            // The status code is appended after a space, so 404 yields the fixed
                            // failure text followed by " 404".
                            orderListResult.setValue(new OrderListResult("获取订单记录失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            Log.e("获取订单记录失败", "postSync:" + e);
                            // An I/O failure has no status code, so only the fixed retry-later
                            // text reaches orderListResult.
                            orderListResult.setValue(new OrderListResult("获取订单记录失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("获取订单记录失败", "postSync:" + e);
        }
    }
}
