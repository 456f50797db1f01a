/*
 * Stand-in for LoggerInterceptor of the okhttputils library (com.zhy.http.okhttp), which no
 * registry serves: an okhttp3 interceptor that logs each request and its response status.
 */
package com.zhy.http.okhttp.log;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggerInterceptor implements Interceptor {
    private final String tag;

    public LoggerInterceptor(String tag) {
        this.tag = TextUtils.isEmpty(tag) ? "OkHttpUtils" : tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Logs only the method and url here, unlike the okhttputils interceptor, which also logs
        // the request headers and a text body.
        Log.d(tag, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(tag, "<-- failed " + request.url() + ": " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        Log.d(tag, "<-- " + response.code() + " " + response.message() + " " + request.url()
                + " (" + tookMs + " ms)");
        return response;
    }
}
