/*
 * Stand-in for BitmapCallback of the okhttputils library (com.zhy.http.okhttp), which no registry
 * serves: the result is the response body decoded as a Bitmap. It extends the raw Callback so that
 * subclasses may override either onResponse(Object, int) or onResponse(Bitmap, int).
 */
package com.zhy.http.okhttp.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import okhttp3.Response;

@SuppressWarnings("rawtypes")
public abstract class BitmapCallback extends Callback {
    @Override
    public Bitmap parseNetworkResponse(Response response, int id) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("response body is not an image: " + response.request().url());
        }
        return bitmap;
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((Bitmap) response, id);
    }

    public void onResponse(Bitmap response, int id) {
    }
}
