/*
 * Singleton wrapper around one OkHttpClient that sends form POST and plain GET requests
 * asynchronously and hands each outcome back on the main thread. postNet and getNet build a
 * Request and pass it to enqueue. Network errors and non-2xx statuses go to
 * ResultCallback.onFailed, and a 2xx body goes to onSuccess as text.
 */
package com.prisaria.zydshoper.net;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * 网络请求，回调在主线程
 */
public class OkHttpManager {
    private static OkHttpManager instance;
    /**
     * Shared by every call, with the 15 second connect and 30 second read timeouts set in the
     * constructor.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpManager() {
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
    }

    /**
     * Synchronized so that two threads asking at the same time cannot create two instances.
     */
    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * 表单POST请求
     */
    public void postNet(String url, ResultCallback callback, Param... params) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        for (Param param : params) {
            // A null value is sent as an empty string, so Param("uid", null) becomes uid= in the
            // body.
            builder.add(param.key, param.value == null ? "" : param.value);
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), callback);
    }

    /**
     * GET请求
     */
    public void getNet(String url, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    private void enqueue(final Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                failed(request, e, callback);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status such as 404 is reported as an IOException reading HTTP 404,
                    // and the body is not read.
                    failed(request, new IOException("HTTP " + response.code()), callback);
                    return;
                }
                // Read here on OkHttp's background thread because string() does blocking I/O; only
                // the finished text is posted to the main thread.
                final String body = response.body().string();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body);
                    }
                });
            }
        });
    }

    private void failed(final Request request, final Exception e, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(request, e);
            }
        });
    }

    public static class Param {
        String key;
        String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static abstract class ResultCallback {
        public abstract void onFailed(Request request, Exception e);

        public abstract void onSuccess(String response);
    }
}
