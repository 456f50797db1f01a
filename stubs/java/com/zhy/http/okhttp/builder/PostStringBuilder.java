/*
 * Stand-in for PostStringBuilder of the okhttputils library (com.zhy.http.okhttp), which no
 * registry serves: builds a POST whose body is the given text in the given media type.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType PLAIN_TEXT = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body = RequestBody.create(mediaType != null ? mediaType : PLAIN_TEXT,
                content != null ? content : "");
        return new RequestCall(newRequestBuilder().post(body).build(), id);
    }
}
