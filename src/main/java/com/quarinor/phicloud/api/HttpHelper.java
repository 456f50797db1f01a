/*
 * Builds and fires HTTP requests through the OkHttpUtils wrapper around OkHttp. GET helpers join a
 * relative path to UploadConfig.baseUrl or UploadConfig.serverUrl and add a query string from a
 * parameter map through appendQuery, while the requestJson overloads POST a ready JSON string.
 * Every executing helper hands the response to a JsonCallback.
 */
package com.quarinor.phicloud.api;

import android.util.Log;

import com.quarinor.phicloud.util.UploadConfig;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.MediaType;

public class HttpHelper {
    // get方法
    public static RequestCall createGetCall(Object tag, String url, Map<String, String> headers) {
        // Only builds the call; nothing is sent until the caller executes the returned
        // RequestCall.
        GetBuilder builder = OkHttpUtils.get().url(url).tag(tag);
        RequestCall call = builder.headers(headers)
                .build();

        return call;
    }

    /**
     * Joins entries as key=value pairs after "?", with no URL encoding. Example: base "/a" with
     * {x=1, y=2} gives "/a?x=1&y=2", in the map's iteration order. A null value is appended as the
     * text "null". A null or empty map returns base unchanged.
     */
    private static String appendQuery(String base, Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            StringBuilder queryBuilder = new StringBuilder(base);
            queryBuilder.append("?");

            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                queryBuilder.append(key)
                        .append("=")
                        .append(value)
                        .append("&");
            }

            // Drops the single trailing "&" left by the loop.
            return queryBuilder.toString().substring(0, queryBuilder.toString().length() - 1);
        } else {
            return base;
        }
    }

    // 取消请求
    public static void cancelByTag(Object tag) {
        Log.i("fcr", "cancelBanner:::");
        // Cancels requests built with an equal tag, which in this class means requestWithTag and
        // createGetCall calls.
        OkHttpUtils.getInstance().cancelTag(tag);
    }

    // ------网络请求--------
    /*
     * tag 可传入同一标记以批量操作
     */
    public static void requestWithTag(String url, Object tag, Map<String, String> params, JsonCallback callback) {
        // Uses baseUrl, not the serverUrl used by requestParams and the two-argument requestJson.
        String newUrl = UploadConfig.baseUrl + url;
        newUrl = appendQuery(newUrl, params);

        OkHttpUtils.get()
                .url(newUrl)
                .id(1000)
                .tag(tag)
                .build()
                .execute(callback);
    }

    /**
     * The caller supplies the host, so the UploadConfig URLs are skipped. params is sent as the
     * raw body, not as a query string.
     */
    public static void requestJson(String baseUrl, String url, String params, JsonCallback callback) {
        OkHttpUtils.postString()
                .url(baseUrl + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .build()
                .execute(callback);
    }

    public static void requestJson(String url, String params, JsonCallback callback) {
        OkHttpUtils.postString()
                .url(UploadConfig.serverUrl + url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .content(params)
                .build()
                .execute(callback);
    }

    /**
     * Sets id 100 and no tag, so these requests cannot be cancelled through cancelByTag, and the
     * id passed to JsonCallback differs from the 1000 used by the baseUrl helpers.
     */
    public static void requestParams(String url, Map<String, String> params, JsonCallback callback) {
        String newUrl = UploadConfig.serverUrl + url;
        newUrl = appendQuery(newUrl, params);

        OkHttpUtils.get()
                .url(newUrl)
                .id(100)
                .build()
                .execute(callback);
    }

    /**
     * Matches requestWithTag except that it sets no tag, so cancelByTag cannot reach these
     * requests.
     */
    public static void fetchParams(String url, Map<String, String> params, JsonCallback callback) {
        String newUrl = UploadConfig.baseUrl + url;
        newUrl = appendQuery(newUrl, params);

        OkHttpUtils.get()
                .url(newUrl)
                .id(1000)
                .build()
                .execute(callback);
    }
}
