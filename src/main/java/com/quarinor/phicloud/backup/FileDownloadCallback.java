package com.quarinor.phicloud.backup;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Writes the response body itself so an existing file is extended by a partial response instead of
 * replaced. The hook methods are empty so subclasses override only what they need.
 */
public abstract class FileDownloadCallback extends FileCallBack {
    private String directory;
    private String fileName;

    public FileDownloadCallback(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
        this.directory = destFileDir;
        this.fileName = destFileName;
    }

    public void onProgress(long current, long speed, int id) {
    }

    public void onSuccess(File response, int id) {
    }

    public void onResponse(Object response, int id) {
        onSuccess((File) response, id);
    }

    public void onError(Call call, Exception e, int id) {
    }

    public File parseNetworkResponse(Response response, int id) throws IOException {
        return saveFile(response, id);
    }

    // Appends to an existing partial file and reports progress at most once per second
    public File saveFile(Response response, int id) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[8196];
        FileOutputStream fos = null;
        try {
            long current;
            is = response.body().byteStream();
            File dir = new File(this.directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, this.fileName);
            boolean append = response.code() == 206;
            long current2 = append ? file.length() : 0;
            // Append mode for a partial (206) response. The length already on disk is then the
            // starting count for progress; a full response replaces the file.
            fos = new FileOutputStream(file, append);
            long lastCurrent = current2;
            long now = 0;
            while (true) {
                int len = is.read(buf);
                if (len == -1) {
                    break;
                }
                fos.write(buf, 0, len);
                current = current2 + ((long) len);
                long tempNow = System.currentTimeMillis();
                // now starts at 0, so the first chunk always triggers a report. After that,
                // reports come at most once per 1000 ms.
                if (tempNow - now >= 1000) {
                    // Speed is in bytes per millisecond. For example, 500000 bytes over 1000 ms
                    // gives 500.
                    final long speed = (current - lastCurrent) / (tempNow - now);
                    final long finalCurrent = current;
                    final int i = id;
                    // Progress is posted through OkHttpUtils' delivery executor, not called on the
                    // reading thread.
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        public void run() {
                            onProgress(finalCurrent, speed, i);
                        }
                    });
                    lastCurrent = current;
                    now = System.currentTimeMillis();
                    current2 = current;
                } else {
                    current2 = current;
                }
            }
            fos.flush();
            return file;
        } finally {
            // The body and input stream are closed first, then the output stream. Close errors are
            // ignored so they do not replace the result or an earlier exception.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e2) {
                }
            }
        }
    }
}
