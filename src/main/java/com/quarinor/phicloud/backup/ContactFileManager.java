/*
 * Builds a MediaItem from a local contacts file, hashes it, then asks the server for a token and
 * an object key. The file is put to Qiniu under that key with a resume recorder in the app's files
 * directory, and the key is then saved with the caller's remotePath as the parent id. Each step
 * passes the same callback to the next one. Along the token and upload path, failures end in
 * onFailure with a message naming the item. downloadFile is separate: it streams a stored version
 * to a local file through FileDownloadCallback, which appends when the server answers with a
 * partial response.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.RequestParams;
import com.quarinor.phicloud.util.UploadConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.StringMap;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Uploads a contacts file in three steps (fetch a token, upload to Qiniu, then record it on the
 * server with uploadPhonebookFile) and downloads stored versions. It is a single shared instance.
 */
public class ContactFileManager {
    private static ContactFileManager instance = null;
    /**
     * Replaced by every getInstance call, before the lock is taken. It is read only to find the
     * files directory for the resume recorder.
     */
    private static Context context;
    /**
     * Every uploaded item takes this name when uploadFile runs, and the name also forms the remote
     * path and the failure messages.
     */
    public static String defaultFileName = "001.vcf";
    /**
     * Created once on the first upload. If building it throws, for example because FileRecorder
     * cannot create its directory, the error is logged and the field stays null.
     */
    private UploadManager uploadManager;
    private boolean running = false;
    private long startTime;
    private int status = 1;
    private long totalBytes;
    private long uploadedBytes;

    /**
     * Only creation of the instance happens under the class lock; the context assignment above it
     * is not guarded.
     */
    public static ContactFileManager getInstance(Context context) {
        ContactFileManager.context = context;
        synchronized (ContactFileManager.class) {
            if (instance == null) {
                instance = new ContactFileManager();
            }
        }
        return instance;
    }

    private void onProgress(final MediaItem item, double percent) {
    }

    /**
     * Called with the token and key that fetchUploadToken accepted. A successful put passes the
     * key Qiniu reports on to saveItem.
     */
    private void uploadWithToken(final MediaItem item, String token, final String key, final String parentid, final ResponseCallback callback) {
        if (this.uploadManager == null) {
            try {
                // Resume records go to the QiniuAndroid folder under the app's files directory.
                // FileRecorder Base64-encodes the generated name a second time to form the file
                // name.
                this.uploadManager = new UploadManager(new Configuration.Builder().urlConverter(UploadConfig.urlConverter).recorder(new FileRecorder(context.getFilesDir() + "/QiniuAndroid"), new KeyGenerator() {
                    // Derives the resume-record name from the file's path and modification time
                    public String gen(String key, File file) {
                        // Fallback name, used if hashing throws. Because it changes with every
                        // call, a retry after such an error cannot find the earlier record.
                        String keyStr = System.currentTimeMillis() + ".progress";
                        try {
                            // SHA-1 of "absolutePath:lastModified", URL-safe Base64 encoded, plus
                            // ".progress". An unchanged file maps to the same record and can
                            // resume, while editing the file changes lastModified and starts a new
                            // record.
                            keyStr = UrlSafeBase64.encodeToString(FileUtil.sha1Bytes(file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
                        } catch (NoSuchAlgorithmException e) {
                            Log.e("QiniuLab", e.getMessage());
                        } catch (UnsupportedEncodingException e2) {
                            Log.e("QiniuLab", e2.getMessage());
                        }
                        return keyStr;
                    }
                }).zone(UploadConfig.getZone()).build());
            } catch (Exception e) {
                Log.e("QiniuLab", e.getMessage());
            }
        }
        File file = new File(item.getPath());
        StringMap params = RequestParams.createStringMapParams();
        // Progress goes to onProgress. The cancellation signal always answers false, so a started
        // put is never cancelled from here.
        UploadOptions uploadOptions = new UploadOptions(UploadParams.toCustomVars(params), null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                onProgress(item, percent);
            }
        }, new UpCancellationSignal() {
            public boolean isCancelled() {
                return false;
            }
        });
        long startTime = System.currentTimeMillis();
        // startTime, totalBytes and uploadedBytes are reset before each put. They are shared
        // instance state, so concurrent uploads overwrite each other's values.
        this.totalBytes = file.length();
        this.startTime = startTime;
        this.uploadedBytes = 0;
        Log.i("xu", "00000000000000000");
        this.uploadManager.put(file, key, token, new UpCompletionHandler() {
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i("ContactFileAction", "respInfo---" + respInfo + ",jsonData----" + jsonData);
                if (respInfo.isOK()) {
                    saveItem(item, key, parentid, callback);
                } else {
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                }
            }
        }, uploadOptions);
    }

    /**
     * bean supplies both the key and the URL for the GET, with no extra headers. The file is
     * written to path/fileName, and success and failure reach the callback with empty messages.
     */
    public void downloadFile(ContactVersionBean bean, String path, String fileName, ResponseCallback callback) {
        final ResponseCallback responseCallback = callback;
        HttpHelper.createGetCall(bean.getKey(), bean.getUrl(), new HashMap<String, String>()).execute(new FileDownloadCallback(path, fileName) {
            public void onProgress(long current, long speed, int id) {
                super.onProgress(current, speed, id);
            }

            public void onSuccess(File response, int id) {
                Log.i("ContactFileAction", "onResponse file----" + response.getAbsolutePath());
                responseCallback.onSuccess(null, null, "");
            }

            public void onError(Call call, Exception e, int id) {
                Log.i("ContactFileAction", "onError file----" + e.toString());
                responseCallback.onFailure(null, null, "");
            }

            // Casts the parsed File and routes it to the onSuccess override above.
            public void onResponse(Object response, int id) {
                onSuccess((File) response, id);
            }
        });
    }

    /**
     * remotePath from uploadFile arrives here as parentid and is passed through unchanged to
     * saveItem.
     */
    protected void fetchUploadToken(final MediaItem item, final String parentid, final ResponseCallback callback) {
        ApiManager.getInstance().getPhonebookUploadToken("", new JsonCallback(new ResponseCallback() {
            public void onSuccess(String res, MetadataBean meta, String message) {
                Log.i("ContactFileAction", "getUploadToken response:::" + res.toString());
                try {
                    UploadToken tokenResult = JsonUtils.fromJson(UploadToken.class, res.toString());
                    // Both the token and the key must be non-empty. The server-chosen key is
                    // stored on the item before the upload starts.
                    if (tokenResult != null && !TextUtils.isEmpty(tokenResult.getUploadtoken()) && !TextUtils.isEmpty(tokenResult.getKey())) {
                        item.setKey(tokenResult.getKey());
                        uploadWithToken(item, tokenResult.getUploadtoken(), tokenResult.getKey(), parentid, callback);
                    } else {
                        callback.onFailure("", null, "上传" + item.getName() + "失败");
                    }
                } catch (Exception e) {
                    // An exception while parsing the token or starting the upload is printed,
                    // and the callback reports failure.
                    e.printStackTrace();
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                }
            }

            public void onBefore(Request request, int id) {
            }

            public void onFailure(String res, MetadataBean meta, String message) {
                Log.e("ContactFileAction", "onError:::" + res);
                callback.onFailure("", null, "上传" + item.getName() + "失败");
            }
        }));
    }

    /**
     * Records the uploaded key on the server with the current time in milliseconds as a decimal
     * string and the parent id. The server's result is forwarded unchanged.
     */
    public void saveItem(MediaItem item, String fileKey, String parentid, final ResponseCallback callback) {
        ApiManager.getInstance().uploadPhonebookFile(fileKey, System.currentTimeMillis() + "", parentid, new JsonCallback(new ResponseCallback() {
            public void onSuccess(String res, MetadataBean meta, String message) {
                callback.onSuccess(res, meta, message);
            }

            public void onBefore(Request request, int id) {
            }

            public void onFailure(String res, MetadataBean meta, String message) {
                callback.onFailure(res, meta, message);
            }
        }));
    }

    /**
     * A null codeInfo or path returns without calling the callback. A missing file reports
     * failure. An IOException while hashing reports failure. codeInfo is only null-checked.
     */
    public void uploadFile(String codeInfo, String path, String remotePath, final ResponseCallback callback) {
        // Created before the null checks so that the failure messages below can include its name.
        MediaItem item = new MediaItem();
        item.setName(defaultFileName);
        if (codeInfo == null || path == null) {
            Log.e("ContactFileAction", "upload param is null");
            return;
        }
        File uploadFile = new File(path);
        if (!uploadFile.exists()) {
            Log.e("ContactFileAction", "uploadFile is not exists");
            callback.onFailure(null, null, "uploadFile is not exists");
            return;
        }
        String sha1;
        try {
            // Etag.file computes Qiniu's content hash of the whole file, read synchronously on the
            // calling thread.
            sha1 = Etag.file(uploadFile);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onFailure(null, null, "上传" + item.getName() + "失败");
            return;
        }
        if (TextUtils.isEmpty(item.getFilehash())) {
            item.setFilehash(sha1);
        }
        item.setPath(path);
        // The remote path is fixed under root/contacts and does not depend on the remotePath
        // argument.
        item.setRemotepath("root/contacts/" + item.getName());
        fetchUploadToken(item, remotePath, callback);
    }
}
