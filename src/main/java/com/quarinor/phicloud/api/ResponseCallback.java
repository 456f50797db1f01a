package com.quarinor.phicloud.api;

import com.quarinor.phicloud.bean.MetadataBean;

import okhttp3.Request;

/**
 * What a request's caller hears back. JsonCallback calls onBefore when the request is built,
 * then either onSuccess (responseCode 200: the "responseData" text, metadata and message) or
 * onFailure (the code or raw body, metadata when known, and the text to show). Each event does
 * nothing unless the caller overrides it.
 */
public abstract class ResponseCallback {

    public void onBefore(Request request, int id) {
    }

    public void onSuccess(String data, MetadataBean metadata, String message) {
    }

    public void onFailure(String data, MetadataBean metadata, String message) {
    }
}
