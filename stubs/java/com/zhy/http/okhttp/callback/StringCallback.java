/*
 * Stand-in for StringCallback of the okhttputils library (com.zhy.http.okhttp), which no registry
 * serves: the result is the response body as text.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
