/*
 * Manages a cloud phone list screen's network calls: paging instances, fetching screenshots and
 * thumbnails, loading mobile categories, and sending rename, reboot, renew, factory-reset and
 * fault-report requests. Every public request method follows one pattern. It reads the tenant id
 * from preferences through the stored Context, takes the token from TokenUtils, builds a request
 * on BaseOkHttpClient and enqueues it with a BaseCallBack. The callback parses the body into a
 * Result wrapper with the shared Gson and posts either data or an error message into one of six
 * MutableLiveData fields, which the UI observes through read-only LiveData getters. A 401 result
 * code opens a token-expired dialog and posts nothing, so addContext must have been called before
 * any request method.
 */
package com.beltetec.cloud.ui.home;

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
import com.beltetec.cloud.data.model.MobileCategory;
import com.beltetec.cloud.data.model.ThumbnailRegion;
import com.beltetec.cloud.data.params.FaultReportReq;
import com.beltetec.cloud.data.params.InstanceRegion;
import com.beltetec.cloud.data.params.ScreenShortUrlReq;
import com.beltetec.cloud.data.params.ScreenShortUrlResp;
import com.beltetec.cloud.data.params.ThumbnailRegionReq;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.InstanceInHomeView;
import com.beltetec.cloud.data.result.InstanceResult;
import com.beltetec.cloud.data.result.MobileCategoryInHomeView;
import com.beltetec.cloud.data.result.MobileCategoryResult;
import com.beltetec.cloud.data.result.ScreenSUrlInHomeView;
import com.beltetec.cloud.data.result.ScreenShortUrlResult;
import com.beltetec.cloud.data.result.SignScreenShortResult;
import com.beltetec.cloud.data.result.ThumbnailRegionResult;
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
 * ViewModel that holds the UI state for instance operations as LiveData. The network work runs
 * through BaseOkHttpClient callbacks, so each result arrives asynchronously, after the request
 * method has already returned.
 */
public class InstanceViewModel extends ViewModel {
    /**
     * Set through addContext rather than a constructor, because the framework creates ViewModels
     * without arguments. Every request method reads it when it looks up the tenant id, and every
     * 401 branch passes it to the token-expired dialog.
     */
    protected Context context;
    /**
     * Receives either a page of instances wrapped in InstanceInHomeView or an error message. Only
     * getInstances and getInstancesByGroup write to it.
     */
    private MutableLiveData<InstanceResult> instanceResult = new MutableLiveData<>();
    private MutableLiveData<ScreenShortUrlResult> screenShortUrlResult = new MutableLiveData<>();
    private MutableLiveData<MobileCategoryResult> mobileCategoryResult = new MutableLiveData<>();
    /**
     * Shared by five operations: changeInstanceName, rebootInstance, renewInstance, resetInstance
     * and faultReport. An observer cannot tell from the value alone which operation produced it,
     * and the last callback to finish wins.
     */
    private MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();
    private MutableLiveData<ThumbnailRegionResult> thumbnailRegionResult = new MutableLiveData<>();
    /**
     * Written only by getSignScreenshot. It carries a single thumbnail, or an error, for one
     * instance, separate from the list-based thumbnailRegionResult.
     */
    private MutableLiveData<SignScreenShortResult> screenShortResult = new MutableLiveData<>();
    /**
     * One Gson instance is shared by every callback. Gson holds no per-call state, so reusing it
     * across concurrent callbacks is fine.
     */
    private static final Gson GSON = new Gson();

    /**
     * Must run before any request method. Without it, the tenant-id lookup and the 401 dialog
     * receive a null Context.
     */
    public void addContext(Context context) {
        this.context = context;
    }

    /**
     * Each getter returns the mutable field under its read-only LiveData type, so observers can
     * watch the value but only this ViewModel can set it.
     */
    public LiveData<InstanceResult> getInstanceResult() {
        return instanceResult;
    }

    public LiveData<ScreenShortUrlResult> getScreenShortUrlResult() {
        return screenShortUrlResult;
    }

    public LiveData<MobileCategoryResult> getMobileCategoryResult() {
        return mobileCategoryResult;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    public LiveData<ThumbnailRegionResult> getThumbnailRegionResult() {
        return thumbnailRegionResult;
    }

    public LiveData<SignScreenShortResult> getScreenShortResult() {
        return screenShortResult;
    }

    /**
     * Shortcut for listing one group's instances. It leaves out the instance code, the name and
     * the outside groups, sends both authorization flags as false, and uses orderby 4, forwarding
     * to getInstances.
     */
    public void getInstancesByGroup(Integer pageNo, Integer pageSize, String groupId, boolean needGroup) {
        getInstances(pageNo, pageSize, null, null, groupId, null, needGroup, false, false, 4);
    }

    /**
     * Requests one page of instances with a GET to /user/instance/page. The result goes to
     * instanceResult: InstanceInHomeView on success, or an error string otherwise. Text filters
     * are added only when non-empty, while the boolean flags and orderby are always sent.
     */
    public void getInstances(Integer pageNo, Integer pageSize, String instanceCode, String userInstanceName, String groupId,
                             String outsideGroupIds, boolean needGroup, boolean unBeAuthorized, boolean beAuthorized, int orderby) {
        // The tenant id is read on every call instead of being cached, so a tenant change in
        // preferences applies to the next request.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        // With no token, the method returns before any request is sent and posts nothing to
        // instanceResult. Observers waiting for a result therefore receive no value at all.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            // Paging and needGroup are always sent. With null pageNo or pageSize, the Integer
            // objects are still passed to addParam as they are.
            builder.addParam("pageNo", pageNo).addParam("pageSize", pageSize).addParam("needGroup", needGroup);
            if (!TextUtils.isEmpty(instanceCode)) {
                builder.addParam("instanceCode", instanceCode);
            }
            if (!TextUtils.isEmpty(userInstanceName)) {
                builder.addParam("userInstanceName", userInstanceName);
            }
            // A groupId of "-999" is handled like an empty one, so no groupIds filter is added.
            // For example, "12" sends groupIds=12, while "-999" or "" sends no group filter.
            if (!TextUtils.isEmpty(groupId) && !"-999".equals(groupId)) {
                builder.addParam("groupIds", groupId);
            }
            if (!TextUtils.isEmpty(outsideGroupIds)) {
                builder.addParam("outsideGroupIds", outsideGroupIds);
            }
            // Both authorization flags are sent even when false, so the server always receives an
            // explicit value for each.
            builder.addParam("unBeAuthorized", unBeAuthorized);
            builder.addParam("beAuthorized", beAuthorized);
            builder.addParam("orderby", orderby);
            // This is the only request in the class sent as GET; the others use post().
            builder.tenantId(tenantId).token(token)
                    .get()
                    .url("/user/instance/page").build().enqueue(new BaseCallBack() {

                @Override
                public void onSuccess(Object o) {
                    Log.i("pot同步请求", "postSync:" + o);
                    // The anonymous TypeToken subclass keeps the full generic type
                    // Result<Instants>, which a plain class literal would lose to erasure. Gson
                    // needs it so that the data field deserializes as Instants.
                    Result<Instants> result = GSON.fromJson(o.toString(), new TypeToken<Result<Instants>>() {
                    }.getType());
                    // isSucess decides success from the parsed Result. The HTTP-level failures are
                    // handled separately in onError and onFailure.
                    if (result.isSucess()) {
                        Instants instants = result.getData();
                        instanceResult.setValue(new InstanceResult(new InstanceInHomeView(instants)));
                    } else {
                        // An expired token shows the dialog and skips instanceResult entirely. Any
                        // other failure code forwards the server's message as the error.
                        if (result.getCode() == 401) {
                            CommonUtil.tokenExpireDialog(context);
                        } else {
                            instanceResult.setValue(new InstanceResult(result.getMsg()));
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    // onError receives a status code, which is appended to a fixed failure message
                    // so the UI can show which code came back.
                    instanceResult.setValue(new InstanceResult("获取云手机列表失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("pot同步请求", "postSync:" + e);
                    // onFailure covers I/O failures of the call and posts a fixed retry-later
                    // message without the exception text.
                    instanceResult.setValue(new InstanceResult("获取云手机列表失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            // This catch covers exceptions thrown while the request is built or enqueued, and
            // posts the same message as onFailure.
            Log.e("pot同步请求", "postSync:" + e);
            instanceResult.setValue(new InstanceResult("获取云手机列表失败，稍后重试！"));
        }
    }

    /**
     * POSTs the instance codes to /user/instance/get-screenshot-url. On success it posts the
     * response's success list to screenShortUrlResult, wrapped in ScreenSUrlInHomeView.
     */
    public void getScreenshortUrl(ScreenShortUrlReq req) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            // instanceCodes is always sent. fullQuality, scale and rotate are added only when the
            // request object holds a non-null value for them.
            builder.addParam("instanceCodes", req.getInstanceCodes());
            if (null != req.getFullQuality()) {
                builder.addParam("fullQuality", req.getFullQuality());
            }
            if (null != req.getScale()) {
                builder.addParam("scale", req.getScale());
            }
            if (null != req.getRotate()) {
                builder.addParam("rotate", req.getRotate());
            }
            // Only this call and the two thumbnail calls add json() to the builder; the other POST
            // requests in this class leave it out.
            builder.tenantId(tenantId).token(token)
                    .post().url("/user/instance/get-screenshot-url").json().build().enqueue(new BaseCallBack() {

                @Override
                public void onSuccess(Object o) {
                    Log.i("pot同步请求", "postSync:" + o);
                    Result<ScreenShortUrlResp> result = GSON.fromJson(o.toString(), new TypeToken<Result<ScreenShortUrlResp>>() {
                    }.getType());
                    if (result.isSucess()) {
                        ScreenShortUrlResp resp = result.getData();
                        // Only the success list from the response reaches the UI. Any other
                        // content in ScreenShortUrlResp is dropped here.
                        screenShortUrlResult.setValue(new ScreenShortUrlResult(new ScreenSUrlInHomeView(resp.getSuccessList())));
                    } else {
                        if (result.getCode() == 401) {
                            CommonUtil.tokenExpireDialog(context);
                        } else {
                            screenShortUrlResult.setValue(new ScreenShortUrlResult(result.getMsg()));
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    screenShortUrlResult.setValue(new ScreenShortUrlResult("获取云手机截图失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("pot同步请求", "postSync:" + e);
                    screenShortUrlResult.setValue(new ScreenShortUrlResult("获取云手机截图失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            screenShortUrlResult.setValue(new ScreenShortUrlResult("获取云手机截图失败，稍后重试！"));
        }
    }

    /**
     * POSTs caller-supplied regions and optional quality, width and height to
     * /caCloud/thumbnail/region. It posts the whole returned list, or an error, to
     * thumbnailRegionResult.
     */
    public void getThumbnailRegion(ThumbnailRegionReq req) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            // The region list is always sent; the three size and quality fields are added only
            // when non-null.
            builder.addParam("instanceRegions", req.getInstanceRegions());
            if (null != req.getQuality()) {
                builder.addParam("quality", req.getQuality());
            }
            if (null != req.getWidth()) {
                builder.addParam("width", req.getWidth());
            }
            if (null != req.getHeight()) {
                builder.addParam("height", req.getHeight());
            }
            builder.tenantId(tenantId).token(token)
                    .post().url("/caCloud/thumbnail/region").json().build().enqueue(new BaseCallBack() {

                @Override
                public void onSuccess(Object o) {
                    Log.i("pot同步请求", "postSync:" + o);
                    Result<List<ThumbnailRegion>> result = GSON.fromJson(o.toString(), new TypeToken<Result<List<ThumbnailRegion>>>() {
                    }.getType());
                    if (result.isSucess()) {
                        List<ThumbnailRegion> resp = result.getData();
                        // The list goes to the LiveData as returned, so an empty or null list
                        // reaches observers as a success value.
                        thumbnailRegionResult.setValue(new ThumbnailRegionResult(resp));
                    } else {
                        if (result.getCode() == 401) {
                            CommonUtil.tokenExpireDialog(context);
                        } else {
                            thumbnailRegionResult.setValue(new ThumbnailRegionResult(result.getMsg()));
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    thumbnailRegionResult.setValue(new ThumbnailRegionResult("获取云手机截图失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("pot同步请求", "postSync:" + e);
                    thumbnailRegionResult.setValue(new ThumbnailRegionResult("获取云手机截图失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            thumbnailRegionResult.setValue(new ThumbnailRegionResult("获取云手机截图失败，稍后重试！"));
        }
    }

    /**
     * Fetches one screenshot for a single instance from the same endpoint as getThumbnailRegion.
     * The result goes to screenShortResult instead, so list and single-screenshot observers do not
     * interfere.
     */
    public void getSignScreenshot(String instanceCode) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // Builds a fixed request: one region for the given instanceCode, quality 100, width 720,
        // height 1080. For example, "ABC" sends instanceRegions=[region ABC], quality=100,
        // width=720, height=1080.
        ThumbnailRegionReq req = new ThumbnailRegionReq();
        List<InstanceRegion> regions = new ArrayList<>();
        regions.add(new InstanceRegion(instanceCode));
        req.setInstanceRegions(regions);
        req.setQuality(100);
        req.setWidth(720);
        req.setHeight(1080);
        try {
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("instanceRegions", req.getInstanceRegions());
            // These null checks always pass here, because all three values were set just above.
            // They keep the builder code the same as in getThumbnailRegion.
            if (null != req.getQuality()) {
                builder.addParam("quality", req.getQuality());
            }
            if (null != req.getWidth()) {
                builder.addParam("width", req.getWidth());
            }
            if (null != req.getHeight()) {
                builder.addParam("height", req.getHeight());
            }
            builder.tenantId(tenantId).token(token)
                    .post().url("/caCloud/thumbnail/region").json().build().enqueue(new BaseCallBack() {

                @Override
                public void onSuccess(Object o) {
                    Log.i("pot同步请求", "postSync:" + o);
                    Result<List<ThumbnailRegion>> result = GSON.fromJson(o.toString(), new TypeToken<Result<List<ThumbnailRegion>>>() {
                    }.getType());
                    if (result.isSucess()) {
                        List<ThumbnailRegion> resp = result.getData();
                        // Unlike getThumbnailRegion, an empty or null list is turned into an error
                        // message here, so observers only see a success when an image entry
                        // exists.
                        if (null == resp || resp.isEmpty()) {
                            screenShortResult.setValue(new SignScreenShortResult("截屏失败！"));
                        } else {
                            // Only the first entry is used, which matches the single region that
                            // was requested.
                            screenShortResult.setValue(new SignScreenShortResult(resp.get(0)));
                        }
                    } else {
                        if (result.getCode() == 401) {
                            CommonUtil.tokenExpireDialog(context);
                        } else {
                            screenShortResult.setValue(new SignScreenShortResult(result.getMsg()));
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    screenShortResult.setValue(new SignScreenShortResult("获取云手机截图失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("pot同步请求", "postSync:" + e);
                    screenShortResult.setValue(new SignScreenShortResult("获取云手机截图失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            screenShortResult.setValue(new SignScreenShortResult("获取云手机截图失败，稍后重试！"));
        }
    }

    /**
     * POSTs a new display name for the given instance ids to /user/instance/changeInstanceName. It
     * reports a fixed success message, or an error, through the shared comOperationResult.
     */
    public void changeInstanceName(String userInstanceName, List<Integer> ids) {
        String tenantId = SpUtils.getString(context, "tenantId");
        // The token is used as read, without the empty check made by the fetch methods, so the
        // request is sent whatever the token value is.
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder().addParam("userInstanceName", userInstanceName).tenantId(tenantId)
                    .addParam("ids", ids).token(token).post()
                    .url("/user/instance/changeInstanceName")
                    .build()
                    .enqueue(new BaseCallBack() {

                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            // The data is parsed as Result<String>, but only the success flag, the
                            // code and the message are used; the data string itself is never read.
                            Result<String> result = GSON.fromJson(o.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                // The success value is a fixed message, not server data, so
                                // observers learn only that the rename succeeded.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("修改云手机名称成功！")));
                            } else {
                                if (result.getCode() == 401) {
                                    CommonUtil.tokenExpireDialog(context);
                                } else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            comOperationResult.setValue(new ComOperationResult("修改云手机名称失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("修改云手机名称失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            comOperationResult.setValue(new ComOperationResult("修改云手机名称失败，稍后重试！"));
        }
    }

    /**
     * POSTs the pad codes to /user/instance/reboot and reports through comOperationResult. Like
     * the other operation methods, it sends the request without checking the token first.
     */
    public void rebootInstance(List<String> padCodes) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder().tenantId(tenantId)
                    .addParam("padCodes", padCodes).token(token).post()
                    .url("/user/instance/reboot")
                    .build()
                    .enqueue(new BaseCallBack() {

                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            Result<String> result = GSON.fromJson(o.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                // This success text is the same string used by renewInstance and
                                // resetInstance. Observers of comOperationResult cannot tell these
                                // three successes apart by the message.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("云手机将在1-3分钟内完成重启，期间无法控制云手机！")));
                            } else {
                                if (result.getCode() == 401) {
                                    CommonUtil.tokenExpireDialog(context);
                                } else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            comOperationResult.setValue(new ComOperationResult("重启云手机任务失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("重启云手机任务失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            comOperationResult.setValue(new ComOperationResult("重启云手机任务失败，稍后重试！"));
        }
    }

    /**
     * POSTs instance codes to /user/instance/get-mobile-category. It posts the category list,
     * wrapped in MobileCategoryInHomeView, to mobileCategoryResult; its result is presumably what
     * renewInstance's mobileCategory argument is chosen from.
     */
    public void getMobileCategory(List<String> instanceCodes) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            // Here url is set before post, the reverse of the other methods. Both are builder
            // calls made before build.
            BaseOkHttpClient.newBuilder().addParam("instanceCodes", instanceCodes).tenantId(tenantId).token(token)
                    .url("/user/instance/get-mobile-category").post()
                    .build().enqueue(new BaseCallBack() {

                @Override
                public void onSuccess(Object o) {
                    Log.i("pot同步请求", "postSync:" + o);
                    Result<List<MobileCategory>> result = GSON.fromJson(o.toString(), new TypeToken<Result<List<MobileCategory>>>() {
                    }.getType());
                    if (result.isSucess()) {
                        List<MobileCategory> mobileCategories = result.getData();
                        mobileCategoryResult.setValue(new MobileCategoryResult(new MobileCategoryInHomeView(mobileCategories)));
                    } else {
                        if (result.getCode() == 401) {
                            CommonUtil.tokenExpireDialog(context);
                        } else {
                            // A non-401 failure forwards the server's message, which is the same
                            // handling the other fetch methods use.
                            mobileCategoryResult.setValue(new MobileCategoryResult(result.getMsg()));
                        }
                    }
                }

                @Override
                public void onError(int code) {
                    Log.e("pot同步请求", "code:" + code);
                    mobileCategoryResult.setValue(new MobileCategoryResult("获取一键新机机型列表失败 " + code));
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("pot同步请求", "postSync:" + e);
                    mobileCategoryResult.setValue(new MobileCategoryResult("获取一键新机机型列表失败，稍后重试！"));
                }
            });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            mobileCategoryResult.setValue(new MobileCategoryResult("获取一键新机机型列表失败，稍后重试！"));
        }
    }

    /**
     * POSTs the instance codes and the chosen mobile category to /user/instance/renew. Success and
     * failure both go to the shared comOperationResult.
     */
    public void renewInstance(List<String> instanceCodes, String mobileCategory) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder().tenantId(tenantId)
                    .addParam("instanceCodes", instanceCodes).addParam("mobileCategory", mobileCategory).token(token).post()
                    .url("/user/instance/renew")
                    .build()
                    .enqueue(new BaseCallBack() {

                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            Result<String> result = GSON.fromJson(o.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("云手机将在1-3分钟内完成重启，期间无法控制云手机！")));
                            } else {
                                if (result.getCode() == 401) {
                                    CommonUtil.tokenExpireDialog(context);
                                } else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            comOperationResult.setValue(new ComOperationResult("一键新机任务失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("一键新机任务失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            comOperationResult.setValue(new ComOperationResult("一键新机任务失败，稍后重试！"));
        }
    }

    /**
     * POSTs the pad codes to /user/instance/resetInstance. On success it posts the same message as
     * rebootInstance; its failure messages are its own.
     */
    public void resetInstance(List<String> padCodes) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder().tenantId(tenantId)
                    .addParam("padCodes", padCodes).token(token).post()
                    .url("/user/instance/resetInstance")
                    .build()
                    .enqueue(new BaseCallBack() {

                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            Result<String> result = GSON.fromJson(o.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("云手机将在1-3分钟内完成重启，期间无法控制云手机！")));
                            } else {
                                if (result.getCode() == 401) {
                                    CommonUtil.tokenExpireDialog(context);
                                } else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            comOperationResult.setValue(new ComOperationResult("云手机恢复出厂任务失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("云手机恢复出厂任务失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            comOperationResult.setValue(new ComOperationResult("云手机恢复出厂任务失败，稍后重试！"));
        }
    }

    /**
     * POSTs a fault report built from the fields of req to /saas/fault-report/create. It posts a
     * fixed success message or an error to comOperationResult.
     */
    public void faultReport(FaultReportReq req) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            // All seven fields are added without null or empty checks, unlike the optional fields
            // in the screenshot requests. Whatever the getters return is handed to addParam.
            BaseOkHttpClient.newBuilder().tenantId(tenantId)
                    .addParam("faultReportType", req.getFaultReportType()).addParam("terminal", req.getTerminal())
                    .addParam("faultTime", req.getFaultTime()).addParam("instanceCode", req.getInstanceCode())
                    .addParam("faultDesc", req.getFaultDesc()).addParam("imageUrls", req.getImageUrls())
                    .addParam("videoUrl", req.getVideoUrl())
                    .token(token).post().url("/saas/fault-report/create")
                    .build()
                    .enqueue(new BaseCallBack() {

                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            Result<String> result = GSON.fromJson(o.toString(), new TypeToken<Result<String>>() {
                            }.getType());
                            if (result.isSucess()) {
                                // A success posts a fixed message only; the data string in the
                                // parsed Result is not shown to the user.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("故障上报成功！")));
                            } else {
                                if (result.getCode() == 401) {
                                    CommonUtil.tokenExpireDialog(context);
                                } else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求", "code:" + code);
                            // The status code is appended to the fault-report failure message,
                            // following the same onError pattern as every other method.
                            comOperationResult.setValue(new ComOperationResult("故障上报失败 " + code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("pot同步请求", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("故障上报失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("pot同步请求", "postSync:" + e);
            comOperationResult.setValue(new ComOperationResult("故障上报失败，稍后重试！"));
        }
    }
}
