/*
 * Turns OkHttpUtils string responses into calls on a ResponseCallback. handleResponse parses the
 * body into a ResultBean, then sends onSuccess with only the "responseData" part of the body, or
 * sends onFailure. Code 402 also sends a token-failed broadcast. onError maps transport exceptions
 * to a user-facing message.
 */
package com.quarinor.phicloud.api;

import android.content.Intent;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.util.GlobalFlags;
import com.quarinor.phicloud.util.JsonUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class JsonCallback extends StringCallback {

    /**
     * Left public so ApiManager can report offline failures to it directly, bypassing the parsing
     * below.
     */
    public ResponseCallback callback;

    public JsonCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    private final String logTag = "JsonCallback";

    @Override
    public void onBefore(Request request, int id) {
        callback.onBefore(request, id);
    }

    @Override
    public void onResponse(String response, int id) {
        handleResponse(response, id);
    }

    public void handleResponse(String response, int id) {
        Log.e(logTag, "result: " + response.toString());

        ResultBean bean = JsonUtils.fromJson(ResultBean.class, response);
        if (bean != null) {
            if (bean.isResponseSuccess()) {
                // Only the "responseData" JSON fragment of the raw body goes to onSuccess, not the
                // whole response; the metadata and message come from the parsed bean.
                callback.onSuccess(JsonUtils.getJsonString("responseData", response),
                        bean.getResponseMetadata(), bean.getResponseMsg());
            } else {
                // For 402 the first argument is the numeric code as a String, while other failures
                // pass the raw body instead.
                if (bean.getResponseCode() == 402) {
                    callback.onFailure(bean.getResponseCode() + "",
                            bean.getResponseMetadata(), bean.getResponseError());
                    if (GlobalFlags.enabled)
                        BaseApplication.getInstance().sendBroadcast(new Intent("com_quarinor_phibox_token_failed"));
                    else {
                        // When GlobalFlags.enabled is false, a second onFailure follows the one
                        // above, so the ResponseCallback receives two failures for one 402
                        // response.
                        BaseApplication.getInstance().sendBroadcast(new Intent("com_quarinor_phibox_self_token_failed"));
                        callback.onFailure(response, null, "返回数据错误");
                    }
                } else {
                    callback.onFailure(response, bean.getResponseMetadata(), bean.getResponseError());
                }
            }
        } else {
            // A null bean means the body could not be parsed into a ResultBean; the raw body is
            // passed back with a generic message.
            callback.onFailure(response, null, "返回数据错误");
        }
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.e(logTag, "error: " + e.toString());
        // Any exception text containing "java" in any letter case, such as
        // "java.net.SocketTimeoutException: timeout", gets the fixed unstable-network message;
        // other exception texts are passed on unchanged.
        if (e.toString().toLowerCase().contains("java")) {
            callback.onFailure("", null, "当前网络连接不稳定，请稍后再试");
        } else {
            callback.onFailure("", null, e.toString() + "");
        }
    }

    @Override
    public String parseNetworkResponse(Response response, int i) throws IOException {
        // Adds nothing to StringCallback's parsing; the string it returns is what onResponse
        // receives.
        return super.parseNetworkResponse(response, i);
    }
}
