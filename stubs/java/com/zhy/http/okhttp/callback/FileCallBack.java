/*
 * Stand-in for FileCallBack of the okhttputils library (com.zhy.http.okhttp), which no registry
 * serves. The app's one subclass (FileDownloadCallback) writes the body itself in
 * parseNetworkResponse, so this keeps only the destination constructor and the File result. It
 * extends the raw Callback so that subclasses may override either onResponse(Object, int) or
 * onResponse(File, int).
 */
package com.zhy.http.okhttp.callback;

import java.io.File;

@SuppressWarnings("rawtypes")
public abstract class FileCallBack extends Callback {

    public FileCallBack(String destFileDir, String destFileName) {
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((File) response, id);
    }

    public void onResponse(File response, int id) {
    }
}
