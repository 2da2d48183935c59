package com.beltetec.cloud.http;

import java.io.IOException;

import okhttp3.Call;

/**
 * Outcome of one request made through {@link BaseOkHttpClient}. Every method is called on the main
 * thread, so implementations may set LiveData values directly.
 */
public abstract class BaseCallBack {
    /**
     * A 2xx response; body is the response body as a String.
     */
    public abstract void onSuccess(Object body);

    /**
     * A response whose HTTP status is not 2xx.
     */
    public abstract void onError(int httpCode);

    /**
     * No response: the connection failed or the body could not be read.
     */
    public abstract void onFailure(Call call, IOException e);
}
