package com.beltetec.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.beltetec.cloud.http.BaseOkHttpClient;
import com.beltetec.cloud.util.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Base of the tests that reach a server on this machine: the base-URL setting points the app at a
 * MockWebServer, a token is stored, and an activity serves as the ViewModels' context.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected MockWebServer server;
    protected AppCompatActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty(BaseOkHttpClient.BASE_URL_PROPERTY, server.url("/app-api").toString());
        TokenUtils.setToken("token-1");
        activity = Robolectric.setupActivity(AppCompatActivity.class);
    }

    @After
    public void stopServer() throws Exception {
        System.clearProperty(BaseOkHttpClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    /**
     * Answers every request by its path: pathsAndData alternates a path below the base URL and
     * the JSON data to answer it with; other paths get code 404. Each request is kept in sent as
     * "METHOD /path params" (see sent()).
     */
    protected List<String> route(String... pathsAndData) {
        List<String> sent = new CopyOnWriteArrayList<>();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath().substring("/app-api".length());
                sent.add(describe(request));
                for (int i = 0; i < pathsAndData.length; i += 2) {
                    if (pathsAndData[i].equals(path)) {
                        return new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":" + pathsAndData[i + 1] + "}");
                    }
                }
                return new MockResponse().setBody("{\"code\":404,\"msg\":\"no route\",\"data\":null}");
            }
        });
        return sent;
    }

    /**
     * Queues one answer in the {code, msg, data} envelope; data is JSON text.
     */
    protected void answer(int code, String msg, String data) {
        server.enqueue(new MockResponse().setBody("{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"data\":" + data + "}"));
    }

    protected RecordedRequest request() throws InterruptedException {
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        if (request == null) {
            throw new AssertionError("no request reached the server");
        }
        return request;
    }

    /**
     * The next request as "METHOD /path params": the path below the base URL, then the query of
     * a GET or the body of any other request (a form decoded).
     */
    protected String sent() throws InterruptedException {
        return describe(request());
    }

    private static String describe(RecordedRequest r) {
        String query = r.getRequestUrl().query();
        String body = r.getBody().readUtf8();
        if (query == null && !body.startsWith("{")) {
            query = URLDecoder.decode(body, StandardCharsets.UTF_8);
        }
        return r.getMethod() + " " + r.getRequestUrl().encodedPath().substring("/app-api".length()) + " "
                + (query != null ? query : body);
    }

    /**
     * Runs the main looper until the LiveData holds a value or 5 s pass.
     */
    protected <T> T await(LiveData<T> data) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (data.getValue() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return data.getValue();
    }

    /**
     * Answers data (JSON text) to the call, runs it and returns the next value it posts to live.
     */
    protected <T> T roundTrip(String data, LiveData<T> live, Runnable call) throws InterruptedException {
        answer(0, "", data);
        T before = live.getValue();
        call.run();
        return awaitChange(live, before);
    }

    protected <T> T awaitChange(LiveData<T> live) throws InterruptedException {
        return awaitChange(live, live.getValue());
    }

    private <T> T awaitChange(LiveData<T> live, T before) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (live.getValue() == before && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return live.getValue();
    }

    /**
     * Lets every answer in flight reach the main thread.
     */
    protected void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
