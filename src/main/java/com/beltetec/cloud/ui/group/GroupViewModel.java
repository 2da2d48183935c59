/*
 * Backs a group screen by sending group requests to the server and publishing their outcomes
 * through two LiveData streams. Each request method reads the tenant id through the stored context
 * and takes the current token, posts its parameters to one /user/group endpoint, and parses the
 * reply into a Result with the shared Gson instance. Listing results go to groupResult, while
 * create, edit, delete and move-into-group results all share comOperationResult. addContext must
 * be called before any request, because every request method and the token-expiry dialog use that
 * context.
 */
package com.beltetec.cloud.ui.group;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.Group;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.GroupInHomeView;
import com.beltetec.cloud.data.result.GroupResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class GroupViewModel extends ViewModel {
    /**
     * One Gson instance is shared by all callbacks, and because Gson is thread-safe, concurrent
     * replies can reuse it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Holds either a GroupInHomeView built from the listed groups or an error message, and has no
     * value until the first getGroup reply sets one.
     */
    private MutableLiveData<GroupResult> groupResult=new MutableLiveData<>();
    /**
     * The four write operations share this stream, so an observer sees only the latest outcome and
     * can tell them apart only by the confirmation text.
     */
    private MutableLiveData<ComOperationResult> comOperationResult=new MutableLiveData<>();

    /**
     * Used for the tenantId preference lookup in every request and for the token-expiry dialog on
     * a 401 reply.
     */
    protected Context context;
    /**
     * Must run before any request method, because each one reads tenantId through this context at
     * call time.
     */
    public void addContext(Context context){
        this.context=context;
    }
    //分组——信息
    public LiveData<GroupResult> getGroupResult(){
        return groupResult;
    }
    //分组——增改删及移入分组
    public LiveData<ComOperationResult> getComOperationResult(){
        return comOperationResult;
    }
    //分组—获取分组
    public void getGroup(boolean needInstance,String name){
        // tenantId and token are read once, before the request is built, so a change to either
        // afterwards does not affect this request.
        final String tenantId=SpUtils.getString(context,"tenantId");
        final String token= TokenUtils.getToken();
        try {
            // The list request is filtered by name, and needInstance tells the server whether
            // instances should be included with the groups.
            BaseOkHttpClient.newBuilder()
                    .addParam("name",name)
                    .addParam("needInstance",needInstance)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/group/list")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求","postSync:"+o);
                            // The anonymous TypeToken subclass keeps the generic type
                            // Result<List<Group>> at runtime, which Gson needs in order to build
                            // Group elements rather than generic maps.
                            Result<List<Group>> result=GSON.fromJson(o.toString(),new TypeToken<Result<List<Group>>>(){}.getType());
                            // There are three outcomes: success publishes the list, code 401 opens
                            // the token-expiry dialog, and any other code publishes the server's
                            // message.
                            if (result.isSucess()){
                                List<Group> groupList=result.getData();
                                groupResult.setValue(new GroupResult(new GroupInHomeView(groupList)));
                            }else {
                                // On 401 observers receive no new value, so anything waiting on
                                // groupResult, such as a loading state, is not updated by this
                                // reply.
                                if (result.getCode()==401){
                                    CommonUtil.tokenExpireDialog(context);
                                }else {
                                    groupResult.setValue(new GroupResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求","code:"+code);
                            // The HTTP error code is appended after a space, so code 500 gives the
                            // failure text followed by " 500".
                            groupResult.setValue(new GroupResult("获取实例分组失败 "+code));
                        }

                        // Transport failures are logged and reach groupResult as a retry
                        // message.
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("获取实例分组失败","postSync:"+e);
                            groupResult.setValue(new GroupResult("获取实例分组失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("获取实例分组失败","postSync:"+e);
        }

    }
    //分组—新增
    public void addGroup(String groupName){
        // This follows the same flow as getGroup, except the reply data is read as a String and
        // not used. Success publishes a fixed confirmation message.
        final String tenantId=SpUtils.getString(context,"tenantId");
        final String token= TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("name",groupName)
                    .addParam("remark",groupName)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/group/create")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求","postSync:"+o);
                            // Only the reply's success flag, code and message are used, and the
                            // String data is never read.
                            Result<String> result=GSON.fromJson(o.toString(),new TypeToken<Result<String>>(){}.getType());
                            if (result.isSucess()){

                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("新增分组成功")));
                            }else {
                                // As in getGroup, a 401 shows the dialog instead of emitting, so
                                // comOperationResult keeps whatever value the last operation left.
                                if (result.getCode()==401){
                                    CommonUtil.tokenExpireDialog(context);
                                }else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求","code:"+code);
                            // The code is appended after a space, so code 403 gives the
                            // create-failed text followed by " 403".
                            comOperationResult.setValue(new ComOperationResult("新增分组失败 "+code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("新增分组失败","postSync:"+e);
                            comOperationResult.setValue(new ComOperationResult("新增分组失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("新增分组失败","postSync:"+e);
        }

    }
    //分组—编辑分组
    public void updateGroup(String groupId, String groupName){
        // Edits the group identified by groupId, and name and remark are again both set to
        // groupName.
        final String tenantId=SpUtils.getString(context,"tenantId");
        final String token= TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("id",groupId)
                    .addParam("name",groupName)
                    .addParam("remark",groupName)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/group/update")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求","postSync:"+o);
                            // The reply is parsed exactly as in addGroup, and only its status
                            // fields decide what is published.
                            Result<String> result=GSON.fromJson(o.toString(),new TypeToken<Result<String>>(){}.getType());
                            if (result.isSucess()){
                                // The edit confirmation goes to the same stream as the create,
                                // delete and move confirmations.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("编辑分组成功")));
                            }else {
                                if (result.getCode()==401){
                                    CommonUtil.tokenExpireDialog(context);
                                }else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("编辑分组失败","code:"+code);
                            // The HTTP code is appended after a space, so code 404 gives the
                            // edit-failed text followed by " 404".
                            comOperationResult.setValue(new ComOperationResult("编辑分组失败 "+code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("编辑分组失败","postSync:"+e);
                            comOperationResult.setValue(new ComOperationResult("编辑分组失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("编辑分组失败","postSync:"+e);
        }

    }
    //分组—删除分组
    public void delGroup(String groupId){
        // Deletion sends only the group id, and its outcome lands on the same comOperationResult
        // stream as create and edit.
        final String tenantId=SpUtils.getString(context,"tenantId");
        final String token= TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("id",groupId)
                    .tenantId(tenantId)
                    .token(token)
                    .post()
                    .url("/user/group/delete")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求","postSync:"+o);
                            Result<String> result=GSON.fromJson(o.toString(),new TypeToken<Result<String>>(){}.getType());
                            if (result.isSucess()){
                                // Success publishes a fixed message, and the reply's data field is
                                // not consulted.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("删除分组成功")));
                            }else {
                                // A 401 reply opens the dialog and emits nothing, the same as for
                                // the other operations.
                                if (result.getCode()==401){
                                    CommonUtil.tokenExpireDialog(context);
                                }else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("pot同步请求","code:"+code);
                            // The HTTP code is appended to the delete-failed text after a space.
                            comOperationResult.setValue(new ComOperationResult("删除分组失败 "+code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("删除分组失败","postSync:"+e);
                            comOperationResult.setValue(new ComOperationResult("删除分组失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            Log.e("删除分组失败","postSync:"+e);
        }

    }
    //分组—移动实例分组
    public void instanceAddGroup(String groupId, List<Integer> instanceIdList){
        // Moves the given instances into groupId, sending the whole id list as one instanceIds
        // parameter whose encoding is left to BaseOkHttpClient.
        final String tenantId=SpUtils.getString(context,"tenantId");
        final String token= TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("id",groupId)
                    .tenantId(tenantId)
                    .addParam("instanceIds",instanceIdList)
                    .token(token)
                    .post()
                    .url("/user/group/instance-add")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            Log.i("pot同步请求","postSync:"+o);
                            Result<String> result=GSON.fromJson(o.toString(),new TypeToken<Result<String>>(){}.getType());
                            if (result.isSucess()){
                                // The success message does not say how many instances were moved,
                                // because the reply data is ignored.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("移入分组成功")));
                            }else {
                                // A 401 reply opens the token-expiry dialog instead of emitting,
                                // so observers see no outcome for this move.
                                if (result.getCode()==401){
                                    CommonUtil.tokenExpireDialog(context);
                                }else {
                                    comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                                }
                            }
                        }

                        @Override
                        public void onError(int code) {
                            Log.e("移入分组失败","code:"+code);
                            // The HTTP code is appended after a space, for example " 500" after
                            // the move-failed text.
                            comOperationResult.setValue(new ComOperationResult("移入分组失败 "+code));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            Log.e("移入分组失败","postSync:"+e);
                            // Transport failures publish a retry-later message on the shared
                            // operation stream.
                            comOperationResult.setValue(new ComOperationResult("移入分组失败，稍后重试！"));
                        }
                    });
        }catch (Exception e){
            // Build or enqueue exceptions for the move are logged here, and no result is
            // published.
            Log.e("移入分组失败","postSync:"+e);
        }

    }


}
