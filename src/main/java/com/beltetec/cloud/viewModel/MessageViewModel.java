/*
 * Fetches the user's notify messages, notices, a single notice and the unread count from the
 * server, and marks all messages read, publishing each outcome through LiveData that the UI
 * observes. Every request method reads the tenant id from shared preferences through the stored
 * context and takes the current token. It then builds a request with BaseOkHttpClient and enqueues
 * it with a BaseCallBack. The callback parses the body with the shared Gson into a Result wrapper
 * and does one of three things: it sets a success value, opens the token-expiry dialog on code
 * 401, or sets an error value holding the server message or a fixed text. addContext must be
 * called before any request, because both the preference lookup and the dialog use that context.
 */
package com.beltetec.cloud.viewModel;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beltetec.cloud.data.Result;
import com.beltetec.cloud.data.model.Notice;
import com.beltetec.cloud.data.model.NoticeList;
import com.beltetec.cloud.data.model.NotifyMessage;
import com.beltetec.cloud.data.model.NotifyMessageList;
import com.beltetec.cloud.data.result.ComOperationResult;
import com.beltetec.cloud.data.result.ComOperationView;
import com.beltetec.cloud.data.result.NoticesResult;
import com.beltetec.cloud.data.result.NotifyMessageResult;
import com.beltetec.cloud.data.result.UnreadCountResult;
import com.beltetec.cloud.data.result.UnreadNotifyMessageResult;
import com.beltetec.cloud.http.BaseCallBack;
import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.CommonUtil;
import com.beltetec.cloud.util.SpUtils;
import com.beltetec.cloud.util.TokenUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

/**
 * Holds one MutableLiveData per kind of response and hands each out only as LiveData, so values
 * are set from inside this class alone.
 */
public class MessageViewModel extends ViewModel {
    /**
     * Gson instances can be shared across threads, so this one instance serves the callbacks of
     * every request.
     */
    private static final Gson GSON = new Gson();

    /**
     * Set by addContext and read at request time, both for the tenant id lookup and for the
     * token-expiry dialog on a 401 reply.
     */
    protected Context context;
    private MutableLiveData<NotifyMessageResult> notifyMessageResult = new MutableLiveData<>();
    private MutableLiveData<UnreadNotifyMessageResult> unreadNotifyMessageResult = new MutableLiveData<>();
    private MutableLiveData<NoticesResult> noticesResult = new MutableLiveData<>();
    private MutableLiveData<UnreadCountResult> unreadCountResult = new MutableLiveData<>();
    /**
     * Shared by getNoticeDetail and updateNotifyMessageRead. A success from the first carries the
     * Notice inside ComOperationView, and a success from the second carries a fixed confirmation
     * text, so observers must tell them apart by payload.
     */
    private MutableLiveData<ComOperationResult> comOperationResult = new MutableLiveData<>();

    /**
     * Must run before any request method; it stores the reference as given, and a later call
     * replaces it.
     */
    public void addContext(Context context) {
        this.context = context;
    }

    /**
     * Each getter returns its mutable field typed as LiveData, so observers can watch the value
     * but cannot set it.
     */
    public LiveData<NotifyMessageResult> getNotifyMessageResult() {
        return notifyMessageResult;
    }

    public LiveData<UnreadNotifyMessageResult> getUnreadNotifyMessageResult() {
        return unreadNotifyMessageResult;
    }

    public LiveData<NoticesResult> getNoticesResult() {
        return noticesResult;
    }

    public LiveData<UnreadCountResult> getUnreadCountResult() {
        return unreadCountResult;
    }

    public LiveData<ComOperationResult> getComOperationResult() {
        return comOperationResult;
    }

    /**
     * Requests one page of the user's notify messages and returns at once; the outcome arrives
     * later on notifyMessageResult. pageNo and pageSize go to the server unchanged, so the paging
     * base is whatever the server expects.
     */
    public void getNotifyMessages(Integer pageNo, Integer pageSize) {
        // Read again on every call, so a tenant id stored in preferences after an earlier request
        // applies to the next one.
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        // The catch covers exceptions thrown while building or enqueueing the request. Exceptions
        // thrown by callbacks that run after enqueue returns are not caught here, and a caught
        // exception is only logged, leaving notifyMessageResult unchanged.
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/system/notify-message/my-page")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            XLog.i("pot同步请求", "postSync:" + t);
                            // The anonymous TypeToken subclass keeps the generic argument, so Gson
                            // builds a NotifyMessageList for data instead of a generic map; the
                            // JSON text is taken from t's string form.
                            Result<NotifyMessageList> result = GSON.fromJson(t.toString(), new TypeToken<Result<NotifyMessageList>>() {
                            }.getType());
                            // A success sets the page. Code 401 opens the token-expiry dialog and
                            // leaves the LiveData untouched, so observers get no update. Any other
                            // code sets an error holding the server's message.
                            if (result.isSucess()) {
                                NotifyMessageList data = result.getData();
                                // LiveData.setValue throws unless it is called on the main thread,
                                // so every callback in this class must be delivered there.
                                notifyMessageResult.setValue(new NotifyMessageResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                notifyMessageResult.setValue(new NotifyMessageResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            // The status code is appended after a space, so a status of 500 yields
                            // the fixed failure text followed by " 500".
                            XLog.e("获取站内消息列表失败", "code:" + statusCode);
                            notifyMessageResult.setValue(new NotifyMessageResult("获取站内消息列表失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            XLog.e("获取站内消息列表失败", "postSync:" + e);
                            // An I/O failure has no status to report, so a fixed retry-later
                            // message is posted instead.
                            notifyMessageResult.setValue(new NotifyMessageResult("获取站内消息列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            XLog.e("获取站内消息列表失败", "postSync:" + e);
        }
    }

    /**
     * Takes no paging parameters. The body's data is a bare JSON array, which is why the type
     * token is List<NotifyMessage>; the result is posted to unreadNotifyMessageResult.
     */
    public void getUnreadNotifyMessages() {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/system/notify-message/get-unread-list")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            XLog.i("pot同步请求", "postSync:" + t);
                            Result<List<NotifyMessage>> result = GSON.fromJson(t.toString(), new TypeToken<Result<List<NotifyMessage>>>() {
                            }.getType());
                            if (result.isSucess()) {
                                List<NotifyMessage> data = result.getData();
                                unreadNotifyMessageResult.setValue(new UnreadNotifyMessageResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                unreadNotifyMessageResult.setValue(new UnreadNotifyMessageResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            XLog.e("获取站内消息列表失败", "code:" + statusCode);
                            unreadNotifyMessageResult.setValue(new UnreadNotifyMessageResult("获取站内消息列表失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            XLog.e("获取站内消息列表失败", "postSync:" + e);
                            unreadNotifyMessageResult.setValue(new UnreadNotifyMessageResult("获取站内消息列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            XLog.e("获取站内消息列表失败", "postSync:" + e);
        }
    }

    /**
     * Follows the same paged flow as getNotifyMessages but uses the notice endpoint and posts a
     * NoticesResult.
     */
    public void getNotices(Integer pageNo, Integer pageSize) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("pageNo", pageNo)
                    .addParam("pageSize", pageSize)
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/system/notice/my-page-app")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            XLog.i("pot同步请求" + "postSync:" + t);
                            Result<NoticeList> result = GSON.fromJson(t.toString(), new TypeToken<Result<NoticeList>>() {
                            }.getType());
                            if (result.isSucess()) {
                                NoticeList data = result.getData();
                                noticesResult.setValue(new NoticesResult(data));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                noticesResult.setValue(new NoticesResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            XLog.e("获取公告列表失败", "code:" + statusCode);
                            noticesResult.setValue(new NoticesResult("获取公告列表失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            XLog.e("获取公告列表失败", "postSync:" + e);
                            noticesResult.setValue(new NoticesResult("获取公告列表失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            XLog.e("获取公告列表失败", "postSync:" + e);
        }
    }

    /**
     * Loads one notice by id and posts it wrapped in a ComOperationView on the shared
     * comOperationResult, not on noticesResult.
     */
    public void getNoticeDetail(Integer id) {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .addParam("id", id)
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/system/notice/get")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            XLog.i("pot同步请求" + "postSync:" + t);
                            Result<Notice> result = GSON.fromJson(t.toString(), new TypeToken<Result<Notice>>() {
                            }.getType());
                            if (result.isSucess()) {
                                // The Notice object itself becomes the ComOperationView payload,
                                // so observers must cast it back to read its fields.
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView(result.getData())));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            XLog.e("获取公告详情失败", "code:" + statusCode);
                            comOperationResult.setValue(new ComOperationResult("获取公告详情失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            XLog.e("获取公告详情失败", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("获取公告详情失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            XLog.e("获取公告详情失败", "postSync:" + e);
        }
    }

    /**
     * The reply's data is a bare integer count, parsed as Result<Integer> and passed straight into
     * UnreadCountResult.
     */
    public void getNotifyMessageUnreadCount() {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .tenantId(tenantId)
                    .token(token)
                    .get()
                    .url("/system/notify-message/get-unread-count")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            XLog.i("pot同步请求", "postSync:" + t);
                            Result<Integer> result = GSON.fromJson(t.toString(), new TypeToken<Result<Integer>>() {
                            }.getType());
                            if (result.isSucess()) {
                                unreadCountResult.setValue(new UnreadCountResult(result.getData()));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                unreadCountResult.setValue(new UnreadCountResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            XLog.e("获取站内消息未读数量失败", "code:" + statusCode);
                            unreadCountResult.setValue(new UnreadCountResult("获取站内消息未读数量失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            XLog.e("获取站内消息未读数量失败", "postSync:" + e);
                            unreadCountResult.setValue(new UnreadCountResult("获取站内消息未读数量失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            XLog.e("获取站内消息未读数量失败", "postSync:" + e);
        }
    }

    /**
     * Sends a PUT with no parameters to mark every message read. On success it posts a fixed
     * confirmation text; the Boolean carried in data is parsed but not inspected.
     */
    public void updateNotifyMessageRead() {
        String tenantId = SpUtils.getString(context, "tenantId");
        String token = TokenUtils.getToken();
        try {
            BaseOkHttpClient.newBuilder()
                    .tenantId(tenantId)
                    .token(token)
                    .put()
                    .url("/system/notify-message/update-all-read")
                    .build()
                    .enqueue(new BaseCallBack() {
                        @Override
                        public void onSuccess(Object t) {
                            // Logs through android.util.Log rather than XLog, unlike the other
                            // methods in this class.
                            Log.i("pot同步请求", "postSync:" + t);
                            Result<Boolean> result = GSON.fromJson(t.toString(), new TypeToken<Result<Boolean>>() {
                            }.getType());
                            if (result.isSucess()) {
                                comOperationResult.setValue(new ComOperationResult(new ComOperationView("操作成功！")));
                            } else if (result.getCode() == 401) {
                                CommonUtil.tokenExpireDialog(context);
                            } else {
                                comOperationResult.setValue(new ComOperationResult(result.getMsg()));
                            }
                        }

                        @Override
                        public void onError(int statusCode) {
                            Log.e("操作失败", "code:" + statusCode);
                            comOperationResult.setValue(new ComOperationResult("操作失败 " + statusCode));
                        }

                        @Override
                        public void onFailure(Call call, IOException e) {
                            //失败回调
                            Log.e("操作失败", "postSync:" + e);
                            comOperationResult.setValue(new ComOperationResult("操作失败，稍后重试！"));
                        }
                    });
        } catch (Exception e) {
            Log.e("操作失败", "postSync:" + e);
        }
    }


}
