/*
 * Uploads a local image as the signed-in user's avatar through a chain of asynchronous calls.
 * uploadAvatar stores the path and asks the server for an upload token under a key built from the
 * user id. The token callback then puts the file to Qiniu under that key, and a successful put
 * asks the server to record the key with updateAvatar. The path and key sit in instance fields
 * between these steps, so a second upload started before the first finishes replaces them. A
 * failure at any step reaches the caller's onFailure, but a null path returns without calling the
 * callback.
 */
package com.quarinor.phicloud.backup;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.RequestParams;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.StringMap;

import java.io.File;

import okhttp3.Request;

import org.json.JSONObject;

public class AvatarUploader {
    private static AvatarUploader instance = null;
    /**
     * Set in requestUploadToken and read both by uploadToQiniu and by its completion handler,
     * which commits this field rather than the key Qiniu reports.
     */
    private String avatarKey;
    private final String logTag;
    /**
     * Set by uploadAvatar and read only once the token arrives, when the file is opened for the
     * put.
     */
    private String localPath;
    /**
     * Built on the first upload and reused for later uploads by the same instance.
     */
    private UploadManager uploadManager;

    public AvatarUploader() {
        logTag = "UploadAction";
    }

    public static AvatarUploader getInstance() {
        if (instance == null) {
            instance = new AvatarUploader();
        }
        return instance;
    }

    /**
     * Runs only after a non-empty token has been received; it uploads localPath under avatarKey
     * and commits on success.
     */
    private void uploadToQiniu(String uploadToken, final ResponseCallback callback) {
        if (this.uploadManager == null) {
            this.uploadManager = new UploadManager(new Configuration.Builder().urlConverter(UploadConfig.urlConverter).zone(UploadConfig.getZone()).build());
        }
        StringMap params = RequestParams.createStringMapParams();
        // Options carry the custom variables built from the shared request parameters, no explicit
        // MIME type and CRC checking turned off. Progress is only logged, and there is no
        // cancellation signal.
        UploadOptions uploadOptions = new UploadOptions(UploadParams.toCustomVars(params), null, false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                Log.i("UploadAction", "key-----" + key + ",percent----" + percent);
            }
        }, null);
        File file = new File(this.localPath);
        this.uploadManager.put(file, this.avatarKey, uploadToken, new UpCompletionHandler() {
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i("UploadAction", "respInfo---" + respInfo);
                // On failure the response is logged and a generic failure is reported.
                if (respInfo.isOK()) {
                    commitUpload(avatarKey, callback);
                } else {
                    Log.e("UploadAction", "error" + respInfo.toString());
                    callback.onFailure("", null, "上传失败！");
                }
            }
        }, uploadOptions);
    }

    /**
     * Success and failure from the server are forwarded unchanged to the caller, and onBefore is
     * ignored.
     */
    private void commitUpload(String path, final ResponseCallback callback) {
        ApiManager.getInstance().updateAvatar(path, new JsonCallback(new ResponseCallback() {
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
     * Starts the chain. Exceptions thrown while resolving the MIME type or issuing the token
     * request are logged and reported as the fixed failure message.
     */
    public void uploadAvatar(String path, final ResponseCallback callback) {
        if (path != null) {
            this.localPath = path;
            File uploadFile = new File(path);
            try {
                // The size is sent as the decimal byte length, so a 2048-byte file gives "2048".
                // File.length returns 0 for a missing file, so a missing file is not rejected
                // here. "1" is passed as the overwite argument.
                requestUploadToken(FileUtil.resolveMimeType(uploadFile), String.valueOf(uploadFile.length()), "1", callback);
            } catch (Exception e) {
                Log.e("UploadAction", "error :" + e.toString());
                callback.onFailure("", null, "上传失败！");
            }
        }
    }

    protected void requestUploadToken(String fileType, String sizeByte, String overwite, final ResponseCallback callback) {
        // The key depends only on the user id, so every avatar upload by a user targets the same
        // object key.
        this.avatarKey = UserSession.getUserId() + "_avatar.xx";
        Log.i("UploadAction", "filesize ----" + sizeByte + ",filetype ----" + overwite);
        ApiManager.getInstance().getUploadToken(this.avatarKey, "", sizeByte, overwite, null, null, fileType, 1, new JsonCallback(new ResponseCallback() {
            public void onSuccess(String res, MetadataBean meta, String message) {
                // A body that does not parse as an UploadToken leaves uploadToken null, and the
                // failure branch below runs.
                UploadToken uploadToken = JsonUtils.fromJson(UploadToken.class, res);
                Log.i("UploadAction", "uploadToken-----" + uploadToken);
                // If no token is returned, nothing is uploaded and a generic failure is reported.
                if (uploadToken != null && !TextUtils.isEmpty(uploadToken.getUploadtoken())) {
                    AvatarUploader.this.uploadToQiniu(uploadToken.getUploadtoken(), callback);
                } else {
                    callback.onFailure("", null, "上传失败！");
                }
            }

            public void onBefore(Request request, int id) {
            }

            public void onFailure(String res, MetadataBean meta, String message) {
                callback.onFailure(res, meta, message);
            }
        }));
    }
}
