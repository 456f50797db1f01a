/*
 * Stand-in for Callback of the okhttputils library (com.zhy.http.okhttp), which no registry
 * serves. parseNetworkResponse runs on a background thread; the other events on the main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Called on the main thread before the request is sent. */
    public void onBefore(Request request, int id) {
    }

    /** Turns a successful response into the result handed to onResponse (background thread). */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
