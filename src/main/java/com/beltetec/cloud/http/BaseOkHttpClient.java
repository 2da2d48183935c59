/*
 * Builds one OkHttp request from a Builder and runs it asynchronously, handing the outcome to a
 * BaseCallBack on the main thread. A caller sets the path, the method, the params and an optional
 * tenant id and token on the Builder. build() joins the path to baseUrl() and puts the params in
 * the query for GET, or in a form or JSON body otherwise, then wraps the finished Request.
 * enqueue() sends it on the static client that every instance shares.
 */
package com.beltetec.cloud.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.beltetec.cloud.BuildConfig;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One request to the API server. get() sends the params in the query, post() and put() as a form,
 * or with json() as a JSON body. The tenant id goes in the "tenant-id" header and the token as
 * "Authorization: Bearer ...". The server is BuildConfig.BASE_URL unless the system property
 * "cloud.baseUrl" names another.
 */
public class BaseOkHttpClient {
    public static final String BASE_URL_PROPERTY = "cloud.baseUrl";
    /**
     * One client serves every request, so connections and threads are pooled across calls rather
     * than created per request.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Request request;

    private BaseOkHttpClient(Request request) {
        this.request = request;
    }

    public static String baseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BuildConfig.BASE_URL);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void enqueue(BaseCallBack callBack) {
        // OkHttp calls the Callback on its own worker thread, so each outcome is posted through
        // this main-looper handler to reach BaseCallBack on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onFailure(call, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including the early error
                // return, which gives the connection back to the pool.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        main.post(() -> callBack.onError(r.code()));
                        return;
                    }
                    // The body is read here on the worker thread, before the response closes, and
                    // only the finished String is posted. A read failure lands in the catch and
                    // becomes onFailure.
                    String body = r.body().string();
                    main.post(() -> callBack.onSuccess(body));
                } catch (IOException e) {
                    main.post(() -> callBack.onFailure(call, e));
                }
            }
        });
    }

    public static class Builder {
        /**
         * Insertion order is kept, so query, form and JSON fields appear in the order addParam was
         * called. A repeated key replaces the earlier value.
         */
        private final Map<String, Object> params = new LinkedHashMap<>();
        private String method = "GET";
        private boolean json;
        private String url;
        private String tenantId;
        private String token;

        /**
         * A null value is left out of the request.
         */
        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public Builder tenantId(String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder get() {
            method = "GET";
            return this;
        }

        public Builder post() {
            method = "POST";
            return this;
        }

        public Builder put() {
            method = "PUT";
            return this;
        }

        public Builder json() {
            json = true;
            return this;
        }

        /**
         * A path below the base URL.
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public BaseOkHttpClient build() {
            // HttpUrl.get throws IllegalArgumentException when the joined text is not a valid http
            // or https URL, so that failure surfaces at build() rather than at enqueue().
            HttpUrl.Builder httpUrl = HttpUrl.get(baseUrl() + url).newBuilder();
            Request.Builder request = new Request.Builder();
            // A null or empty tenant id or token adds no header at all.
            if (!TextUtils.isEmpty(tenantId)) {
                request.header("tenant-id", tenantId);
            }
            if (!TextUtils.isEmpty(token)) {
                request.header("Authorization", "Bearer " + token);
            }
            if ("GET".equals(method)) {
                // For example, addParam("ids", List.of(3, 4)) yields ids=3&ids=4 in the query.
                forEachParam((k, v) -> httpUrl.addQueryParameter(k, v));
                return new BaseOkHttpClient(request.url(httpUrl.build()).get().build());
            }
            RequestBody body;
            if (json) {
                // Nulls are removed from a copy, so the Builder's own map stays unchanged. Gson
                // writes a Collection value as a JSON array, e.g. "ids":[3,4].
                Map<String, Object> values = new LinkedHashMap<>(params);
                values.values().removeIf(v -> v == null);
                body = RequestBody.create(GSON.toJson(values), JSON);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                forEachParam(form::add);
                body = form.build();
            }
            // POST and PUT always carry a body, which is an empty form when no params were added.
            return new BaseOkHttpClient(request.url(httpUrl.build()).method(method, body).build());
        }

        /**
         * Each value as text; a collection gives the key once per element.
         */
        private void forEachParam(java.util.function.BiConsumer<String, String> add) {
            params.forEach((key, value) -> {
                if (value instanceof Collection) {
                    for (Object item : (Collection<?>) value) {
                        add.accept(key, String.valueOf(item));
                    }
                } else if (value != null) {
                    add.accept(key, String.valueOf(value));
                }
            });
        }
    }
}
