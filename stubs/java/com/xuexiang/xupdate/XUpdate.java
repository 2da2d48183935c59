// Stand-in for the com.xuexiang.xupdate member(s) this app calls; not the library itself.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuexiang.xupdate.entity.PromptEntity;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.IUpdateChecker;
import com.xuexiang.xupdate.proxy.IUpdateParser;
import com.xuexiang.xupdate.proxy.IUpdateProxy;
import com.xuexiang.xupdate.widget.UpdateDialog;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Version check: {@link Builder#update()} asks the update URL for the newest version and hands
 * the answer, on the main thread, to the checker, which parses it through the proxy and calls
 * {@link IUpdateProxy#findNewVersion(UpdateEntity)} to show the prompt.
 */
public final class XUpdate {
    private static final String TAG = "XUpdate";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    /**
     * A URL under the app's built-in base URL is sent to the base URL in effect now (a setting
     * can point it at another server); other URLs are left as they are.
     */
    static String resolveUrl(String url) {
        String builtIn = com.beltetec.cloud.BuildConfig.BASE_URL;
        if (!url.startsWith(builtIn)) {
            return url;
        }
        String base = com.beltetec.cloud.http.BaseOkHttpClient.baseUrl();
        String rest = url.substring(builtIn.length());
        if (base.endsWith("/") && rest.startsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + rest;
    }

    public static final class Builder {
        private final Context context;
        private String updateUrl;
        private Map<String, Object> params;
        private boolean isGet;
        private int themeColor;
        private int buttonTextColor;
        private int topResId;
        private float widthRatio;
        private IUpdateParser parser;
        private IUpdateChecker checker;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.updateUrl = url;
            return this;
        }

        /** Request parameters: a form body for POST, the query for GET. */
        public Builder params(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder isGet(boolean isGet) {
            this.isGet = isGet;
            return this;
        }

        /** Background colour of the prompt's update button. */
        public Builder promptThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        /** Text colour of the prompt's update button. */
        public Builder promptButtonTextColor(int color) {
            this.buttonTextColor = color;
            return this;
        }

        /** Image shown at the top of the prompt. */
        public Builder promptTopResId(int resId) {
            this.topResId = resId;
            return this;
        }

        /** Prompt width as a share of the screen width. */
        public Builder promptWidthRatio(float ratio) {
            this.widthRatio = ratio;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder updateChecker(IUpdateChecker checker) {
            this.checker = checker;
            return this;
        }

        /** Sends the check request; the answer goes to the checker on the main thread. */
        public void update() {
            if (updateUrl == null || parser == null || checker == null) {
                Log.w(TAG, "update() needs an update URL, a parser and a checker");
                return;
            }
            Request request = buildRequest(resolveUrl(updateUrl));
            PromptEntity prompt = new PromptEntity(themeColor, buttonTextColor, topResId, widthRatio);
            IUpdateParser updateParser = parser;
            IUpdateChecker updateChecker = checker;
            IUpdateProxy proxy = new IUpdateProxy() {
                @Override
                public UpdateEntity parseJson(String json) throws Exception {
                    return updateParser.parseJson(json);
                }

                @Override
                public void findNewVersion(UpdateEntity updateEntity) {
                    if (context instanceof Activity
                            && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                        return;
                    }
                    UpdateDialog.show(context, updateEntity, prompt);
                }
            };
            Handler main = new Handler(Looper.getMainLooper());
            HTTP.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "Update check failed", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful() || body == null) {
                            Log.w(TAG, "Update check answered HTTP " + response.code());
                            return;
                        }
                        String text = body.string();
                        main.post(() -> updateChecker.processCheckResult(text, proxy));
                    }
                }
            });
        }

        private Request buildRequest(String url) {
            if (isGet) {
                HttpUrl.Builder httpUrl = HttpUrl.get(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        httpUrl.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return new Request.Builder().url(httpUrl.build()).get().build();
            }
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    form.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            return new Request.Builder().url(url).post(form.build()).build();
        }
    }
}
