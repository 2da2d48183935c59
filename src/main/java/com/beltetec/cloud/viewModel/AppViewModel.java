/*
 * Wraps the cloud-phone backend's app and cloud-disk endpoints for the UI. Each public request
 * method reads the tenant id and token, builds one HTTP call through BaseOkHttpClient, and parses
 * the JSON reply in its callback into a generic Result with one shared Gson. A successful reply
 * becomes a success object on one of five LiveData channels. A server error, an HTTP error code or
 * a transport failure becomes an error message on that same channel. Install, uninstall, clean and
 * delete all publish to the one comOperationResult channel, and addContext must run before any
 * request, since the context feeds the tenant lookup, the 401 dialog and the stored disk size.
 */
package com.beltetec.cloud.viewModel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.AppTask;
import com.beltetec.cloud.data.model.Apps;
import com.beltetec.cloud.data.model.CloudFileList;
import com.beltetec.cloud.data.model.InstalledApp;
import com.beltetec.cloud.data.model.ResultList;
import com.beltetec.cloud.data.result.AppInHomeView;
import com.beltetec.cloud.data.result.AppResult;
import com.beltetec.cloud.data.result.CloudFIleResult;
import com.beltetec.cloud.data.result.CloudSizeResult;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.InstalledAppResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class AppViewModel extends ViewModel {
    /**
     * Gson instances are thread-safe, so this single static instance serves every callback of
     * every instance of this class.
     */
    private final static Gson GSON = new Gson();
    /**
     * Stays null until addContext is called; nothing in this class sets it otherwise.
     */
    protected Context context; //上下文

    /**
     * Each channel carries one result object that holds either the fetched data or an error
     * message, depending on which constructor the callbacks used; the UI reads it only through the
     * LiveData getters below.
     */
    private MutableLiveData<AppResult> appResult = new MutableLiveData<>();
    private MutableLiveData<InstalledAppResult> installedAppResult = new MutableLiveData<>();
    /**
     * Shared by installApp, uninstallApp, cleaningApp and deletedApp, so an observer cannot tell
     * which operation produced a value except by its message; because LiveData keeps only the
     * latest value, if two operations finish before the observer is active, only the later outcome
     * is delivered.
     */
    private MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();
    private MutableLiveData<CloudFIleResult> cloudFileResult = new MutableLiveData<>();
    private MutableLiveData<CloudSizeResult> cloudSizeResult = new MutableLiveData<>();


    /**
     * 设置上下文
     *
     * @param context
     */
    public void addContext(Context context) {
        // Must be called before any request method, because each one reads the tenant id through
        // this context, and the 401 branch and getCloudTotalSize also use it inside the callback.
        this.context = context;
    }

    /**
     * Each getter returns the mutable field typed as LiveData, so callers can observe but cannot
     * set values.
     */
    public LiveData<AppResult> getAppResult() {
        return appResult;
    }

    public LiveData<InstalledAppResult> getInstalledAppResult() {
        return installedAppResult;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    public LiveData<CloudFIleResult> getCloudFileResult() {
        return cloudFileResult;
    }

    public LiveData<CloudSizeResult> getCloudSizeResult() {
        return cloudSizeResult;
    }

    /**
     * 获取应用列表
     * @param pageNo
     * @param pageSize
     * @param appName
     * @param owner 是否为我的应用
     */
    public void getApps(Integer pageNo,Integer pageSize,String appName,Boolean owner) {
        // The tenant id and token are read fresh on every call, so a changed tenant or renewed
        // token takes effect on the next request without recreating this object.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            // All four parameters are added as given, including nulls, unlike getCloudDiskPage,
            // which drops empty filters.
            BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("appName", appName)
                    .addParam("owner", owner)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/app/page")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            XLog.i("pot同步请求", "postSync:" + o);
                            // The anonymous TypeToken subclass keeps the generic type Result<Apps>
                            // past erasure, so Gson fills data as an Apps object rather than a
                            // generic map.
                            Result<Apps> result = GSON.fromJson(o.toString(),new TypeToken<Result<Apps>>(){}.getType());
                            // The business outcome is decided by isSucess; getCode is consulted
                            // only when that is false.
                            if(result.isSucess()){
                                Apps data = result.getData();
                                // The page is wrapped in AppInHomeView before publishing, so
                                // observers of appResult receive the view form, not the raw Apps.
                                appResult.setValue(new AppResult(new AppInHomeView(data)));
                            }else{
                                // On 401 the expiry dialog is shown and no value is set, so an
                                // observer waiting on appResult gets no update for this request.
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    appResult.setValue(new AppResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            XLog.e("获取应用列表失败","code:"+code);
                            // The numeric code is appended to the message, e.g. code 500 yields
                            // "获取应用列表失败 500".
                            appResult.setValue(new AppResult("获取应用列表失败 "+code));
                        }

                        // A transport failure (IOException) is logged, and appResult gets a retry
                        // message, so an observer waiting for this page sees the failure.
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            XLog.e("获取应用列表失败","postSync:" + e);
                            appResult.setValue(new AppResult("获取应用列表失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            XLog.e("获取应用列表失败","postSync:" + e);
        }
    }

    /**
     * 获取已安装应用列表
     * @param instanceId
     * @param packageName
     * @param appName
     */
    public void getInstalledApps(Integer instanceId,String packageName,String appName) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("instanceId", instanceId)
                    .addParam("packageName", packageName)
                    .addParam("appName", appName)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/app/instance-installed-list")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            XLog.i("pot同步请求", "postSync:" + o);
                            // The element type must be named here, as Result<List<InstalledApp>>,
                            // or Gson would fill the list with maps instead of InstalledApp
                            // objects.
                            Result<List<InstalledApp>>  result = GSON.fromJson(o.toString(),new TypeToken<Result<List<InstalledApp>>>(){}.getType());
                            if(result.isSucess()){
                                List<InstalledApp> data = result.getData();
                                // The list is published as received, so an empty list still counts
                                // as success; only the isSucess check separates data from error.
                                installedAppResult.setValue(new InstalledAppResult(data));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    // Same expiry handling as in getApps: installedAppResult is
                                    // left unchanged on 401.
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    installedAppResult.setValue(new InstalledAppResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            XLog.e("pot同步请求","code:"+code);
                            // Unlike the transport-failure message below, this one carries the
                            // HTTP code so the cause stays visible to the user.
                            installedAppResult.setValue(new InstalledAppResult("获取已安装应用列表失败 "+code));
                        }

                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            XLog.e("获取已安装应用列表失败","postSync:" + e);
                            installedAppResult.setValue(new InstalledAppResult("获取已安装应用列表失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            XLog.e("获取已安装应用列表失败","postSync:" + e);
        }
    }

    /**
     * 安装应用
     * @param appId
     * @param instanceCodes
     */
    public void installApp(Integer appId,List<String> instanceCodes) {
        // installApp, uninstallApp and cleaningApp all send the target instances as one list
        // parameter; how the list is encoded is left to BaseOkHttpClient.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("appId", appId)//应用id
                    .tenantId(tenantId)
                    .addParam("instanceCodes", instanceCodes)
                    .token(token)
                    .post()
                    .url("/user/app/install")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            XLog.i("pot同步请求", "postSync:" + o);
                            // The returned AppTask list is parsed but not read; success only means
                            // the install task was accepted, hence the fixed message telling the
                            // user to check the cloud phone later.
                            Result<List<AppTask>>  result = GSON.fromJson(o.toString(),new TypeToken<Result<List<AppTask>>>(){}.getType());
                            if(result.isSucess()){
                                // The message is wrapped in ComOperationView for the success path,
                                // while failures below pass a bare string, so observers can branch
                                // on which one is set.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("安装应用任务提交成功，请稍后进入云手机查看！")));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            XLog.e("安装应用失败","code:"+code);
                            comOperationResult.setValue(new ComOperationResult("安装应用失败 "+code));
                        }

                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            XLog.e("安装应用失败","postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("安装应用失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            XLog.e("安装应用失败","postSync:" + e);
        }
    }


    /**
     * 卸载应用
     * @param appId
     * @param instanceCodes
     */
    public void uninstallApp(Integer appId,List<String> instanceCodes) {
        // Same request shape as installApp except for the endpoint, so both publish to
        // comOperationResult and only the message text differs.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("appId", appId)//应用id
                    .tenantId(tenantId)
                    .addParam("instanceCodes", instanceCodes)
                    .token(token)
                    .post()
                    .url("/user/app/uninstall")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            // These callbacks log through android.util.Log instead of XLog, so
                            // their output bypasses however XLog is configured.
                            Log.i("pot同步请求", "postSync:" + o);
                            // Parsed with the same Result<List<AppTask>> type as installApp; the
                            // data is again unused and only isSucess and the message matter.
                            Result<List<AppTask>>  result = GSON.fromJson(o.toString(),new TypeToken<Result<List<AppTask>>>(){}.getType());
                            if(result.isSucess()){
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("卸载应用任务提交成功，请稍后进入云手机查看！")));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("卸载应用失败","code:"+code);
                            // The HTTP code is appended, as in the other onError handlers, e.g.
                            // 404 gives "卸载应用失败 404".
                            comOperationResult.setValue(new ComOperationResult("卸载应用失败 "+code));
                        }
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Log.e("卸载应用失败","postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("卸载应用失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("卸载应用失败","postSync:" + e);
        }
    }

    /**
     * 清理应用
     * @param packageName
     * @param instanceCodes
     */
    public void cleaningApp(String packageName,List<String> instanceCodes) {
        // Identifies the app by package name rather than app id, unlike install and uninstall.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("packageName", packageName)
                    .tenantId(tenantId)
                    .addParam("instanceCodes", instanceCodes)
                    .token(token)
                    .post()
                    .url("/user/app/cleaningApp")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            // The reply is expected as Result<ResultList>, a different data shape
                            // from install and uninstall, though only isSucess and getMsg are
                            // used.
                            Result<ResultList>  result = GSON.fromJson(o.toString(),new TypeToken<Result<ResultList>>(){}.getType());
                            if(result.isSucess()){
                                // Like install and uninstall, success means only that the cleaning
                                // task was submitted, not that it finished.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("清理应用任务提交成功，请稍后进入云手机查看！")));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求","code:"+code);
                            comOperationResult.setValue(new ComOperationResult("清理应用失败 "+code));
                        }
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Log.e("清理应用失败","postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("清理应用失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("清理应用失败","postSync:" + e);
        }
    }

    /**
     * 删除应用
     *
     * @param id
     */
    public void deletedApp(Integer id) {
        // Takes only the record id, with no instance list, so this acts on the app entry itself
        // rather than on particular cloud phones.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("id", id)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/app/delete")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            // The data is typed as a plain String and ignored; success is reported
                            // using the server's own message.
                            Result<String>  result = GSON.fromJson(o.toString(),new TypeToken<Result<String>>(){}.getType());
                            if(result.isSucess()){
                                // On success the text shown is whatever getMsg returns, so this is
                                // the only operation whose success wording comes from the server.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView(result.getMsg())));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("清理应用失败","code:"+code);
                            comOperationResult.setValue(new ComOperationResult("删除应用失败 "+code));
                        }
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Log.e("清理应用失败","postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("删除应用失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("清理应用失败","postSync:" + e);
        }
    }

    /**
     * 获取网盘文件列表
     *
     * @param pageNo
     * @param pageSize
     * @param fileName
     * @param fileCategory
     * @param owner
     * @param isManage
     */
    public void getCloudDiskPage(Integer pageNo,Integer pageSize,String fileName,Integer fileCategory,Boolean owner,Boolean isManage) {
        // Paging and the owner and isManage flags are always sent; fileName and fileCategory are
        // sent only when present.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            // The builder is held in a variable so the optional filters can be appended
            // conditionally before the chain continues.
            BaseOkHttpClient.Builder builder = BaseOkHttpClient.newBuilder();
            builder.addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .addParam("owner", owner)
                    .addParam("isManage", isManage);
            // TextUtils.isEmpty is true for both null and "", so for example fileName "" with
            // fileCategory null sends only pageNo, pageSize, owner and isManage.
            if(!TextUtils.isEmpty(fileName)){
                builder.addParam("fileName", fileName);
            }
            // A category of 0 is non-null and is still sent; only null omits the filter.
            if(fileCategory != null){
                builder.addParam("fileCategory", fileCategory);
            }
            builder.tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/saas/cloud-disk-file/page")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            XLog.i("pot同步请求", "postSync:" + o);
                            // Result<CloudFileList> makes Gson build the page object directly, and
                            // it is published unchanged on success.
                            Result<CloudFileList>  result = GSON.fromJson(o.toString(),new TypeToken<Result<CloudFileList>>(){}.getType());
                            if(result.isSucess()){
                                CloudFileList data = result.getData();
                                cloudFileResult.setValue(new CloudFIleResult(data));
                            }else{
                                // As elsewhere, a 401 shows the expiry dialog and leaves
                                // cloudFileResult untouched.
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    cloudFileResult.setValue(new CloudFIleResult(result.getMsg()));
                                }
                            }
                        }
                        @Override
                        public void onError(int code) {
                            XLog.e("pot同步请求","code:"+code);
                            // The HTTP code is appended to the message, e.g. 403 yields "获取云盘列表失败
                            // 403".
                            cloudFileResult.setValue(new CloudFIleResult("获取云盘列表失败 "+code));
                        }
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            XLog.e("获取云盘列表失败","postSync:" + e);
                            cloudFileResult.setValue(new CloudFIleResult("获取云盘列表失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            XLog.e("获取云盘列表失败","postSync:" + e);
        }
    }

    /**
     * 获取云盘存储总量
     */
    public void getCloudTotalSize() {
        // No tenant id is read here, so this request carries only the token, unlike every other
        // request in this class.
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .token(token)
                    .get()
                    .url("/saas/cloud-disk-file/total-size")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求", "postSync:" + o);
                            // The data is typed as Long, so Gson reads the total size as a number,
                            // boxed and possibly null if the field is missing.
                            Result<Long>  result = GSON.fromJson(o.toString(),new TypeToken<Result<Long>>(){}.getType());
                            if(result.isSucess()){
                                // The size is written to preferences under "cloud_disk_total_size"
                                // before it is published, so code run by an observer that reads
                                // the preference sees the new value.
                                SpUtils.putLong(context,"cloud_disk_total_size" , result.getData());
                                // The same Long is also delivered through cloudSizeResult, so
                                // screens can either observe it now or read the stored copy later.
                                cloudSizeResult.setValue(new CloudSizeResult(result.getData()));
                            }else{
                                if(result.getCode() == 401){//token 已过期
                                    CommonUtil.tokenExpireDialog(context);
                                }else{
                                    // Non-401 server errors publish the server's message in place
                                    // of a size; the stored preference keeps its previous value.
                                    cloudSizeResult.setValue(new CloudSizeResult(result.getMsg()));
                                }
                            }
                        }
                        @Override
                        public void onError(int code) {
                            Log.e("获取云盘失败","code:"+code);
                            // Neither the HTTP error nor the transport failure below touches the
                            // stored size, so the last successful value remains in preferences.
                            cloudSizeResult.setValue(new CloudSizeResult("获取云盘失败 "+code));
                        }
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            Log.e("获取云盘失败","postSync:" + e);
                            cloudSizeResult.setValue(new CloudSizeResult("获取云盘失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("获取云盘失败","postSync:" + e);
        }
    }

}
