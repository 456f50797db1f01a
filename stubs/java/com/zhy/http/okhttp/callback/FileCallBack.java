/*
 * Stand-in for FileCallBack of the okhttputils library (com.zhy.http.okhttp), which no registry
 * serves: the response body is written to destFileDir/destFileName, with inProgress reports on the
 * main thread, and the result is that File. It extends the raw Callback so that subclasses may
 * override either onResponse(Object, int) or onResponse(File, int).
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("rawtypes")
public abstract class FileCallBack extends Callback {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Download progress: progress is 0..1 of total bytes (total is -1 when the size is unknown). */
    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws IOException {
        return saveFile(response, id);
    }

    /** Writes the body over destFileDir/destFileName (creating the folder) and returns the file. */
    public File saveFile(Response response, final int id) throws IOException {
        ResponseBody body = response.body();
        final long total = body.contentLength();
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        InputStream in = body.byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    int percent = (int) (sum * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(sum * 1.0f / total, total, id);
                    }
                }
            }
            out.flush();
            if (total <= 0) {
                postProgress(1f, total, id);
            }
            return file;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            out.close();
        }
    }

    private void postProgress(final float progress, final long total, final int id) {
        OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }

    @Override
    public void onResponse(Object response, int id) {
        onResponse((File) response, id);
    }

    public void onResponse(File response, int id) {
    }
}
