/*
 * Backs up locally tracked WX files (WXFileItem records) to Qiniu cloud storage and keeps the
 * transfer progress records in step. uploadFile finds the record by its local path, computes an
 * Etag and sets the remote path and bucket. requestUploadToken then gets an upload token from the
 * app server, uploadToQiniu sends the file through Qiniu's UploadManager, and on success
 * submitFileInfo registers the stored file with the server. The instance holds shared state:
 * uploadState (1 uploading, 2 paused, 3 stopped), the cancelled and pauseRequested flags read
 * during and after a transfer, and the counters that throttle progress reports. Most outcomes
 * build a TransferItem for the file's category, merge it into TransferItemManager and pass it to
 * the one registered observer.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.api.ResponseKeys;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.RequestParams;
import com.quarinor.phicloud.util.ToastUtils;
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
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The progress counters and bucketName are instance fields that each upload overwrites, so
 * overlapping uploads on one instance would share them.
 */
public class BackupWXAction {
    private static final String TAG = "BackupWXAction";
    /**
     * Built lazily on the first upload and reused after that. If building it throws, the exception
     * is only logged and the field stays null.
     */
    private UploadManager uploadManager;
    /**
     * uploadToQiniu needs this to find the files directory for resume records when it first builds
     * the upload manager. The no-argument constructor leaves it unset.
     */
    private Context context;
    /**
     * Set by uploadFile from the item's mime category through getBucketForMime, and sent to the
     * server with the file info in submitFileInfo.
     */
    private String bucketName;
    /**
     * Read by the Qiniu cancellation signal while a put is running. The completion handler also
     * sets it to true when a pause was requested.
     */
    private boolean cancelled = false;
    /**
     * Sent unchanged to the server with every upload-token request.
     */
    private int uploadType = 2;
    private ItemReadyListener observer;
    /**
     * 0 before any upload, 1 while uploading (set by requestUploadToken), 2 after a pause, and 3
     * when stopped. Setting 3 also sends a broadcast.
     */
    private int uploadState = 0;
    /**
     * Checked only when a put ends in the final, unclassified error branch, to choose between
     * paused and failed.
     */
    private boolean pauseRequested = false;
    /**
     * These three counters are reset just before each put and are read only by notifyProgress to
     * work out the transfer speed.
     */
    private long totalBytes;
    private long lastProgressTime;
    private long lastProgressBytes;

    public BackupWXAction() {

    }

    public BackupWXAction(Context context) {
        this.context = context;
    }

    /**
     * Any mime other than image, video or amr, including unknown values, maps to the general file
     * path. A null mime throws NullPointerException from the string switch.
     */
    private String getBucketForMime(String mime) {
        switch (mime) {
            case "image":
                return CloudPaths.getWeChatImagePath();
            case "video":
                return CloudPaths.getWeChatVideoPath();
            case "amr":
                return CloudPaths.getWeChatVoicePath();
            case "other":
                return CloudPaths.getWeChatFilePath();
            default:
                return CloudPaths.getWeChatFilePath();
        }
    }

    /**
     * Turns the upload fraction (0.0 to 1.0) into bytes: size = totalBytes * percent. Example:
     * totalBytes 10,000,000 at 0.25 gives 2,500,000. If the last report was at 1,000,000 and 200
     * ms ago, the speed is formatted from 1,500,000 bytes over 200 ms.
     */
    private void notifyProgress(WXFileItem item, double percent) {
        long interval = System.currentTimeMillis();
        long duration = interval - this.lastProgressTime;
        long size = (long) (((double) this.totalBytes) * percent);
        long sizeDiff = size - this.lastProgressBytes;
        // A fraction that goes backward would give a negative delta, so it is clamped to zero
        // rather than reporting a negative speed.
        if (sizeDiff < 0) {
            sizeDiff = 0;
        }
        // Only report progress at most every 100 ms
        if (duration > 100) {
            String speed = FileUtil.formatSpeed(sizeDiff, duration);
            this.lastProgressTime = interval;
            this.lastProgressBytes = size;
            // With a null item only the counters advance, and nothing reaches the observer.
            if (item != null) {
                TransferItem transferItem = new TransferItem();
                transferItem.setPercent(percent);
                transferItem.setSpeed("" + speed);
                transferItem.setLocalpath(item.getPath());
                // The reported size is the file's current length on disk, read again at each
                // report, not the cached totalBytes.
                transferItem.setSize("" + new File(item.getPath()).length());
                // Progress is grouped into three categories: image, video, and everything else
                // (amr included) under WX/other.
                if (item.getMime().equals("image")) {
                    transferItem.setFileId("WX/image");
                } else if (item.getMime().equals("video")) {
                    transferItem.setFileId("WX/video");
                } else {
                    transferItem.setFileId("WX/other");
                }
                notifyObserver(transferItem, "wx_detail_speed_info_upload");
            }
        }
    }

    /**
     * Starts an asynchronous Qiniu put. Every branch of the completion handler, success included,
     * ends by reaching callback exactly once, either directly or through submitFileInfo.
     */
    private void uploadToQiniu(final WXFileItem item, String uploadToken, final String key, final String qiniuFileName,
            final String uploadFilePath, final ResponseCallback callback) {
        if (this.uploadManager == null) {
            try {
                this.uploadManager = new UploadManager(
                        new Configuration.Builder().urlConverter(UploadConfig.urlConverter).recorder(new FileRecorder(this.context.getFilesDir() + "/QiniuAndroid"),
                                new KeyGenerator() {
                                    // Resume record name derived from the file path and modification time
                                    @Override
                                    public String gen(String key, File file) {
                                        // If hashing fails, this timestamp-based name is kept. The
                                        // record is still written, but it cannot be matched on a
                                        // later attempt.
                                        String path = System.currentTimeMillis() + ".progress";
                                        try {
                                            // The resume record name is the URL-safe Base64 of the
                                            // SHA-1 of "absolutePath:lastModified", for example
                                            // "/sdcard/a.jpg:12345", plus ".progress". Editing the
                                            // file changes lastModified and so starts a fresh
                                            // record instead of resuming from old offsets.
                                            path = UrlSafeBase64
                                                    .encodeToString(FileUtil
                                                            .sha1Bytes(file.getAbsolutePath() + ":" + file.lastModified()))
                                                    + ".progress";
                                        } catch (NoSuchAlgorithmException e) {
                                            Log.e("QiniuLab", e.getMessage());
                                        } catch (UnsupportedEncodingException e2) {
                                            Log.e("QiniuLab", e2.getMessage());
                                        }
                                        return path;
                                    }
                                }).zone(UploadConfig.getZone()).build());
            } catch (Exception e) {
                Log.e("QiniuLab", e.getMessage());
            }
        }
        final File file = new File(item.getPath());
        // The options carry custom variables built from the common request parameters, no explicit
        // mime type and no CRC check. They also hook in the throttled progress reporter and the
        // cancellation flag.
        UploadOptions uploadOptions = new UploadOptions(UploadParams.toCustomVars(RequestParams.createStringMapParams()), null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                BackupWXAction.this.notifyProgress(item, percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return BackupWXAction.this.isCancelled();
            }
        });
        // The counters are reset before the put so that the first progress event measures speed
        // from the start of this file, not from the previous one.
        this.lastProgressTime = System.currentTimeMillis();
        this.totalBytes = file.length();
        this.lastProgressBytes = 0;
        this.uploadManager.put(file, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i(BackupWXAction.TAG, "respInfo---" + respInfo + ",jsonData----" + jsonData);
                // On success both the creation and server times are the file's lastModified. If
                // the response has no hash field, contentHash stays null and is still passed on.
                if (respInfo.isOK()) {
                    String fileCtime = String.valueOf(file.lastModified());
                    String fileStime = String.valueOf(file.lastModified());
                    String contentHash = null;
                    try {
                        contentHash = jsonData.getString(ResponseKeys.HASH);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BackupWXAction.this.submitFileInfo(item, key, fileCtime, fileStime, FileUtil.resolveMimeType(file), contentHash,
                            qiniuFileName, uploadFilePath, callback);
                } else if (respInfo.isNetworkBroken()) {
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                } else if (respInfo.isServerError()) {
                    Log.i(BackupWXAction.TAG, "上传七牛失败：" + respInfo.statusCode);
                    TransferItem saveTransferItem = new TransferItem();
                    saveTransferItem.setLocalpath(item.getPath());
                    saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    BackupWXAction.this.setUploadState(3);
                    if (item.getMime().equals("image")) {
                        saveTransferItem.setFileId("WX/image");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                    } else if (item.getMime().equals("video")) {
                        saveTransferItem.setFileId("WX/video");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                    } else {
                        saveTransferItem.setFileId("WX/other");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                    }
                    TransferItemManager.getInstance().mergeItemDetails(saveTransferItem);
                    BackupWXAction.this.notifyObserver(saveTransferItem, "wx_single_complete_upload");
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                } else if (respInfo.statusCode == 400 || respInfo.statusCode == 401) {
                    item.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                    WXFileItemDataManager.getInstance().updateItem(item);
                    BackupWXAction.this.setUploadState(3);
                    TransferItem transferItem = new TransferItem();
                    int wxLeftItemNum = WXFileItemDataManager.getInstance()
                            .listByBucketAndMime(item.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                    int wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket(item.getMime()).size();
                    transferItem.setNeedTime("" + wxLeftItemNum);
                    transferItem.setSpeed("1MB/s");
                    if (wxAllItemNum != 0) {
                        transferItem.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
                    }
                    transferItem.setLocalpath(item.getPath());
                    // State was set to 3 just above, so this always marks the record failed. Only
                    // the check below, when nothing is left, replaces that with complete.
                    if (!BackupWXAction.this.isUploading()) {
                        transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }
                    if (wxLeftItemNum == 0) {
                        transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        transferItem.setDate(DateUtils.getCurrentDateTime());
                    }
                    if (item.getMime().equals("image")) {
                        transferItem.setFileId("WX/image");
                    } else if (item.getMime().equals("video")) {
                        transferItem.setFileId("WX/video");
                    } else {
                        transferItem.setFileId("WX/other");
                    }
                    TransferItemManager.getInstance().mergeItemDetails(transferItem);
                    BackupWXAction.this.notifyObserver(transferItem, "wx_single_complete_upload");
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                } else {
                    TransferItem saveTransferItem = new TransferItem();
                    if (BackupWXAction.this.isPauseRequested()) {
                        BackupWXAction.this.cancelled = true;
                        BackupWXAction.this.setUploadState(2);
                        saveTransferItem.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                    } else {
                        BackupWXAction.this.setUploadState(3);
                        saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }
                    int wxLeftItemNum = WXFileItemDataManager.getInstance()
                            .listByBucketAndMime(item.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                    int wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket(item.getMime()).size();
                    saveTransferItem.setNeedTime("" + wxLeftItemNum);
                    if (wxAllItemNum != 0) {
                        saveTransferItem.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
                    }
                    saveTransferItem.setLocalpath(item.getPath());
                    // Even on pause or failure, an empty pending list reports the category as
                    // complete and stamps the date.
                    if (wxLeftItemNum == 0) {
                        saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        saveTransferItem.setDate(DateUtils.getCurrentDateTime());
                    }
                    if (item.getMime().equals("image")) {
                        saveTransferItem.setFileId("WX/image");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                    } else if (item.getMime().equals("video")) {
                        saveTransferItem.setFileId("WX/video");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                    } else {
                        saveTransferItem.setFileId("WX/other");
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                    }
                    TransferItemManager.getInstance().mergeItemDetails(saveTransferItem);
                    // This branch reports with the speed-info action rather than the
                    // single-complete action used by the other failure branches.
                    BackupWXAction.this.notifyObserver(saveTransferItem, "wx_detail_speed_info_upload");
                    callback.onFailure("", null, "上传" + item.getName() + "失败");
                }
            }
        }, uploadOptions);
    }

    /**
     * Only state 3 sends the broadcast, so pausing (2) and starting (1) happen without it.
     */
    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
        if (uploadState == 3) {
            BaseApplication.getInstance().sendBroadcast(new Intent("quick_check_bp_list_action"));
        }
    }

    /**
     * Only one observer is held. When none is set the record is logged and dropped, but it has
     * already been merged into TransferItemManager by the callers.
     */
    public void notifyObserver(TransferItem item, String action) {
        Log.i(TAG, "notifyObserver ----" + item.getFileId() + " operation:" + action);
        if (this.observer != null) {
            this.observer.onItemReady(item, action);
        } else {
            Log.i(TAG, "没有被通知者");
        }
    }

    /**
     * Registers an uploaded file with the server. It sends two hashes: the item's stored filehash
     * (filled from the Etag by uploadFile if it was empty) and cloudFileHash from the Qiniu
     * response.
     */
    public void submitFileInfo(WXFileItem item, String responseKey, String fileCtime, String fileSTime, String fileType,
            String cloudFileHash, String qiniuFileName, String uploadFilePath, ResponseCallback responseCallback) {
        String path;
        // The server-returned upload file name wins, and the item's remote path set in uploadFile
        // is only a fallback.
        if (TextUtils.isEmpty(uploadFilePath)) {
            path = item.getRemotepath();
        } else {
            path = uploadFilePath;
        }
        String size = item.getSize();
        String cloudFileHash2 = item.getFilehash();
        Log.i(TAG, "path:" + path + ",key:" + responseKey + ",size:" + size + ",ctime:" + fileCtime + ",mime:" + fileType
                + ",filehash:" + cloudFileHash2);
        ApiManager.getInstance().uploadFile(path, responseKey, this.bucketName, size, fileCtime, fileSTime, fileType,
                cloudFileHash2, cloudFileHash, new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean metadataBean, String actionType) {
                        // The item is marked backed up before counting, so the percent and
                        // remaining count include this file as done.
                        item.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                        WXFileItemDataManager.getInstance().updateItem(item);
                        TransferItem transferItem = new TransferItem();
                        int wxLeftItemNum = WXFileItemDataManager.getInstance()
                                .listByBucketAndMime(item.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                        int wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket(item.getMime()).size();
                        transferItem.setNeedTime("" + wxLeftItemNum);
                        if (wxAllItemNum != 0) {
                            transferItem.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
                        }
                        transferItem.setLocalpath(item.getPath());
                        // If the state has moved off uploading (for example to 3 elsewhere), the
                        // record is shown failed, unless no items are left, which overrides it to
                        // complete.
                        if (!BackupWXAction.this.isUploading()) {
                            transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        }
                        if (wxLeftItemNum == 0) {
                            transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                            transferItem.setDate(DateUtils.getCurrentDateTime());
                        }
                        transferItem.setSize(item.getSize());
                        if (item.getMime().equals("image")) {
                            transferItem.setFileId("WX/image");
                        } else if (item.getMime().equals("video")) {
                            transferItem.setFileId("WX/video");
                        } else {
                            transferItem.setFileId("WX/other");
                        }
                        TransferItemManager.getInstance().mergeItemDetails(transferItem);
                        BackupWXAction.this.notifyObserver(transferItem, "wx_single_complete_upload");
                        // The caller's callback runs only after the record is merged and the
                        // observer notified, so the next step sees the updated counts.
                        responseCallback.onSuccess(response, metadataBean, actionType);
                    }

                    @Override
                    public void onFailure(String response, MetadataBean metadataBean, String actionType) {
                        // On a failed registration the item is still marked backed up, so it
                        // leaves the pending list and is not picked again.
                        item.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                        WXFileItemDataManager.getInstance().updateItem(item);
                        responseCallback.onFailure(response, metadataBean, actionType);
                    }

                    @Override
                    public void onBefore(Request request, int e) {
                    }
                }));
    }

    public void setObserver(ItemReadyListener observer) {
        this.observer = observer;
    }

    /**
     * Builds the summary record for a category. "WX/image" and "WX/video" are matched exactly, and
     * any other id is treated as the file group covering the other, amr and txt buckets. The given
     * status is replaced with complete whenever no pending item is found.
     */
    public void addTransferRecord(String fileId, int status) {
        List<String> listBucket = new ArrayList<>();
        listBucket.add("other");
        listBucket.add("amr");
        listBucket.add("txt");
        fileId.substring(fileId.indexOf("/") + 1);
        TransferItem saveTransferItem = new TransferItem();
        saveTransferItem.setFileId(fileId);
        saveTransferItem.setStatus(status);
        int wxLeftItemNum = 0;
        int wxAllItemNum = 0;
        // For images the counts are taken before the status check, and for the other two groups
        // after it; the result is the same.
        if (fileId.equals("WX/image")) {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_photo_title));
            saveTransferItem.setMime("image");
            WXFileItem fileItem = WXFileItemDataManager.getInstance()
                    .findFirstByBucketAndMime("image", MediaItem.STATUS_NO_BACKUP);
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketAndMime("image", WXFileItem.STATUS_NO_BACKUP).size();
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("image").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
            // No pending item means the category is finished. Otherwise the record carries the
            // size of the first pending item.
            if (fileItem == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_video_title));
            saveTransferItem.setMime("video");
            WXFileItem fileItem2 = WXFileItemDataManager.getInstance()
                    .findFirstByBucketAndMime("video", MediaItem.STATUS_NO_BACKUP);
            if (fileItem2 == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem2.getSize());
            }
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketAndMime("video", WXFileItem.STATUS_NO_BACKUP).size();
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("video").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
        } else {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_file_title));
            WXFileItem fileItem3 = WXFileItemDataManager.getInstance()
                    .findFirstByBucketsAndMime(listBucket, MediaItem.STATUS_NO_BACKUP);
            Log.i("devlog", "WX--FILE_VIDEO_TYPE");
            if (fileItem3 == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem3.getSize());
            }
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketsAndMime(listBucket, WXFileItem.STATUS_NO_BACKUP).size();
            // The file group's total is summed over the three bucket lists it covers.
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("other").size()
                    + WXFileItemDataManager.getInstance().listByBucket("amr").size()
                    + WXFileItemDataManager.getInstance().listByBucket("txt").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
        }
        // An empty category reports 0 percent here rather than leaving the percent unset, so no
        // division by zero happens.
        if (wxAllItemNum != 0) {
            saveTransferItem.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
        } else {
            saveTransferItem.setPercent(0.0d);
        }
        saveTransferItem.setIscancel(false);
        // Saved or merged, so calling this again for the same category updates the existing record
        // instead of adding a second one.
        TransferItemManager.getInstance().saveOrMergeItem(saveTransferItem);
        notifyObserver(saveTransferItem, "wx_single_complete_upload");
    }

    /**
     * Computes the same summary as addTransferRecord. isCancel only chooses how it is stored: a
     * full save-or-merge, or a merge of the status alone.
     */
    public void saveTransferRecord(String fileId, int status, boolean isCancel) {
        List<String> listBucket = new ArrayList<>();
        listBucket.add("other");
        listBucket.add("amr");
        listBucket.add("txt");
        fileId.substring(fileId.indexOf("/") + 1);
        TransferItem saveTransferItem = new TransferItem();
        saveTransferItem.setFileId(fileId);
        saveTransferItem.setStatus(status);
        WXFileItem fileItem = null;
        int wxLeftItemNum = 0;
        int wxAllItemNum = 0;
        if (fileId.equals("WX/image")) {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_photo_title));
            saveTransferItem.setMime("image");
            fileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image", MediaItem.STATUS_NO_BACKUP);
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketAndMime("image", WXFileItem.STATUS_NO_BACKUP).size();
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("image").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
            if (fileItem == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_video_title));
            saveTransferItem.setMime("video");
            WXFileItem fileItem2 = WXFileItemDataManager.getInstance()
                    .findFirstByBucketAndMime("video", MediaItem.STATUS_NO_BACKUP);
            if (fileItem2 == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem2.getSize());
            }
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketAndMime("video", WXFileItem.STATUS_NO_BACKUP).size();
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("video").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
        } else {
            saveTransferItem.setName(BaseApplication.getInstance().getString(R.string.wx_file_title));
            WXFileItem fileItem3 = WXFileItemDataManager.getInstance()
                    .findFirstByBucketsAndMime(listBucket, MediaItem.STATUS_NO_BACKUP);
            if (fileItem3 == null) {
                saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                saveTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                saveTransferItem.setSize(fileItem3.getSize());
            }
            wxLeftItemNum = WXFileItemDataManager.getInstance()
                    .listByBucketsAndMime(listBucket, WXFileItem.STATUS_NO_BACKUP).size();
            wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket("other").size()
                    + WXFileItemDataManager.getInstance().listByBucket("amr").size()
                    + WXFileItemDataManager.getInstance().listByBucket("txt").size();
            saveTransferItem.setNeedTime("" + wxLeftItemNum);
        }
        if (wxAllItemNum != 0) {
            saveTransferItem.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
        } else {
            saveTransferItem.setPercent(0.0d);
        }
        saveTransferItem.setIscancel(false);
        // A cancel updates only the stored status. A normal call saves or merges the whole record.
        if (!isCancel) {
            TransferItemManager.getInstance().saveOrMergeItem(saveTransferItem);
        } else {
            TransferItemManager.getInstance().mergeItemStatus(saveTransferItem);
        }
        notifyObserver(saveTransferItem, "wx_single_complete_upload");
    }

    /**
     * Sets the state to uploading, asks the server for an upload token, then hands off to
     * uploadToQiniu. Every outcome reaches responseCallback exactly once, through onSuccess or
     * onFailure.
     */
    protected void requestUploadToken(String mimeType, WXFileItem fileItem, final ResponseCallback responseCallback) {
        // State becomes uploading before any check. The zero-length early return below leaves it
        // at 1.
        setUploadState(1);
        File file = new File(fileItem.getPath());
        String size = String.valueOf(file.length());
        String filepath = fileItem.getRemotepath();
        String filehash = fileItem.getFilehash();
        Log.i(TAG, "filesize:" + size + ",filetype:0,filepath:" + filepath + ",filehash:" + filehash);
        // A zero-length file is never sent. It is marked backed up so it leaves the pending list,
        // and the failure is reported.
        if (file.length() == 0) {
            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
            WXFileItemDataManager.getInstance().updateItem(fileItem);
            responseCallback.onFailure("", null, "上传" + fileItem.getName() + "失败");
            return;
        }
        // Requests the token with the item's current key, its file size as a string, the remote
        // path and hash set by uploadFile, the resolved mime type and the fixed uploadType.
        ApiManager.getInstance().getUploadToken(fileItem.getKey(), "", size, "0", filepath, filehash, mimeType, this.uploadType,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean metadataBean, String actionType) {
                        Log.i(BackupWXAction.TAG, "getUploadToken response received");
                        String fileName = "";
                        String uploadFilePath = "";
                        UploadToken uploadToken = JsonUtils.fromJson(UploadToken.class, response.toString());
                        // The upload needs both the token and the storage key. If either is
                        // missing, this fails before anything is sent.
                        if (uploadToken == null || TextUtils.isEmpty(uploadToken.getUploadtoken())
                                || TextUtils.isEmpty(uploadToken.getKey())) {
                            responseCallback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            return;
                        }
                        // The returned key is saved before the filename check, so it is kept even
                        // if this attempt stops there.
                        fileItem.setKey(uploadToken.getKey());
                        WXFileItemDataManager.getInstance().updateItem(fileItem);
                        if (TextUtils.isEmpty(uploadToken.getUploadfilename())) {
                            ToastUtils.showShortToastText("服务器没有返回文件名" + fileItem.getName());
                            responseCallback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            WXFileItemDataManager.getInstance().updateItem(fileItem);
                            return;
                        }
                        // The file name is the text after the last slash. "a/b/c.jpg" gives
                        // "c.jpg", and a name with no slash gives lastIndexOf -1, so the whole
                        // string is kept.
                        if (uploadToken.getUploadfilename().length() > 0) {
                            fileName = uploadToken.getUploadfilename()
                                    .substring(uploadToken.getUploadfilename().lastIndexOf("/") + 1);
                            uploadFilePath = uploadToken.getUploadfilename();
                        }
                        BackupWXAction.this.uploadToQiniu(fileItem, uploadToken.getUploadtoken(), uploadToken.getKey(), fileName,
                                uploadFilePath, responseCallback);
                    }

                    @Override
                    public void onFailure(String response, MetadataBean metadataBean, String actionType) {
                        Log.e(BackupWXAction.TAG, "onError:::" + response);
                        // The error code comes from the response's "responseCode" field. An empty
                        // code or response is treated as a generic failure that stops the
                        // category.
                        String errorCode = JsonUtils.getJsonString("responseCode", response);
                        if (TextUtils.isEmpty(errorCode) || TextUtils.isEmpty(response)) {
                            TransferItem saveTransferItem = new TransferItem();
                            saveTransferItem.setLocalpath(fileItem.getPath());
                            saveTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            BackupWXAction.this.setUploadState(3);
                            if (fileItem.getMime().equals("image")) {
                                saveTransferItem.setFileId("WX/image");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                            } else if (fileItem.getMime().equals("video")) {
                                saveTransferItem.setFileId("WX/video");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                            } else {
                                saveTransferItem.setFileId("WX/other");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                            }
                            TransferItemManager.getInstance().mergeItemDetails(saveTransferItem);
                            BackupWXAction.this.notifyObserver(saveTransferItem, "wx_single_complete_upload");
                        } else if (JsonUtils.getJsonString("responseCode", response).equals("408")) {
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            WXFileItemDataManager.getInstance().updateItem(fileItem);
                            TransferItem saveTransferItem2 = new TransferItem();
                            int wxLeftItemNum = WXFileItemDataManager.getInstance()
                                    .listByBucketAndMime(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                            int wxAllItemNum = WXFileItemDataManager.getInstance().listByBucket(fileItem.getMime()).size();
                            saveTransferItem2.setNeedTime("" + wxLeftItemNum);
                            saveTransferItem2.setSpeed("1MB/s");
                            if (wxAllItemNum != 0) {
                                saveTransferItem2.setPercent(((wxAllItemNum - wxLeftItemNum) * 100) / wxAllItemNum);
                            }
                            saveTransferItem2.setLocalpath(fileItem.getPath());
                            if (!BackupWXAction.this.isUploading()) {
                                saveTransferItem2.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            }
                            if (wxLeftItemNum == 0) {
                                saveTransferItem2.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                saveTransferItem2.setDate(DateUtils.getCurrentDateTime());
                            }
                            if (fileItem.getMime().equals("image")) {
                                saveTransferItem2.setFileId("WX/image");
                            } else if (fileItem.getMime().equals("video")) {
                                saveTransferItem2.setFileId("WX/video");
                            } else {
                                saveTransferItem2.setFileId("WX/other");
                            }
                            TransferItemManager.getInstance().mergeItemDetails(saveTransferItem2);
                            BackupWXAction.this.notifyObserver(saveTransferItem2, "wxpv_has_uploaded");
                        } else if (JsonUtils.getJsonString("responseCode", response).equals("407") || errorCode.equals("402")) {
                            ToastUtils.showShortToastText(actionType);
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            TransferItem saveTransferItem3 = new TransferItem();
                            int wxLeftItemNum2 = WXFileItemDataManager.getInstance()
                                    .listByBucketAndMime(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                            int wxAllItemNum2 = WXFileItemDataManager.getInstance().listByBucket(fileItem.getMime()).size();
                            saveTransferItem3.setNeedTime("" + wxLeftItemNum2);
                            saveTransferItem3.setSpeed("0KB/s");
                            if (wxAllItemNum2 != 0) {
                                saveTransferItem3.setPercent(((wxAllItemNum2 - wxLeftItemNum2) * 100) / wxAllItemNum2);
                            }
                            saveTransferItem3.setLocalpath(fileItem.getPath());
                            saveTransferItem3.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            BackupWXAction.this.setUploadState(3);
                            if (fileItem.getMime().equals("image")) {
                                saveTransferItem3.setFileId("WX/image");
                                BaseApplication.getInstance().sendBroadcast(new Intent("stop_wx_image_backup_action"));
                            } else if (fileItem.getMime().equals("video")) {
                                saveTransferItem3.setFileId("WX/video");
                                BaseApplication.getInstance().sendBroadcast(new Intent("stop_wx_video_backup_action"));
                            } else {
                                saveTransferItem3.setFileId("WX/other");
                                BaseApplication.getInstance().sendBroadcast(new Intent("stop_wx_file_backup_action"));
                            }
                            TransferItemManager.getInstance().mergeItemDetails(saveTransferItem3);
                            BackupWXAction.this.notifyObserver(saveTransferItem3, "wx_single_complete_upload");
                        } else {
                            TransferItem saveTransferItem4 = new TransferItem();
                            saveTransferItem4.setLocalpath(fileItem.getPath());
                            saveTransferItem4.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            BackupWXAction.this.setUploadState(3);
                            if (fileItem.getMime().equals("image")) {
                                saveTransferItem4.setFileId("WX/image");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                            } else if (fileItem.getMime().equals("video")) {
                                saveTransferItem4.setFileId("WX/video");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                            } else {
                                saveTransferItem4.setFileId("WX/other");
                                BaseApplication.getInstance().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                            }
                            TransferItemManager.getInstance().mergeItemDetails(saveTransferItem4);
                            BackupWXAction.this.notifyObserver(saveTransferItem4, "wx_single_complete_upload");
                        }
                        // Every onFailure branch above ends here, so the caller always receives one
                        // error.
                        responseCallback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                    }

                    @Override
                    public void onBefore(Request request, int e) {
                    }
                }));
    }

    /**
     * type is the local file path. If either argument is null the call returns without calling
     * responseCallback at all.
     */
    public void uploadFile(String uploadType, String type, final ResponseCallback responseCallback) {
        if (uploadType == null || type == null) {
            Log.e(TAG, "upload param is null");
            return;
        }
        String newAttachPath = "";
        final File file = new File(type);
        // A file missing from disk also has its record deleted, so it is not offered for backup
        // again.
        if (!file.exists()) {
            WXFileItemDataManager.getInstance().deleteByPath(type);
            responseCallback.onFailure(null, null, "file is not exists");
            return;
        }
        try {
            // The Etag is computed from the file contents. If reading fails, the error is
            // reported through the callback.
            newAttachPath = Etag.file(file);
        } catch (IOException e) {
            e.printStackTrace();
            setUploadState(3);
            responseCallback.onFailure(null, null, "file read failed");
            return;
        }
        // The record must already exist for this path. A missing one throws instead of reporting
        // through the callback.
        WXFileItem myMedia = WXFileItemDataManager.getInstance().findByPath(type);
        if (myMedia == null) {
            throw new NullPointerException("mediaItam is null");
        }
        // The bucket is chosen here, before the upload, because submitFileInfo sends it after the
        // Qiniu put completes.
        this.bucketName = getBucketForMime(myMedia.getMime());
        // A stored hash is kept. The newly computed Etag only fills an empty one.
        if (TextUtils.isEmpty(myMedia.getFilehash())) {
            myMedia.setFilehash(newAttachPath);
        }
        // The remote folder follows the mime category, and amr gets its own folder here.
        // notifyProgress, by contrast, groups amr under WX/other.
        if (myMedia.getMime().equals("image")) {
            myMedia.setRemotepath("root/file/微信/图片/" + myMedia.getName());
        } else if (myMedia.getMime().equals("video")) {
            myMedia.setRemotepath("root/file/微信/视频/" + myMedia.getName());
        } else if (myMedia.getMime().equals("amr")) {
            myMedia.setRemotepath("root/file/微信/语音/" + myMedia.getName());
        } else {
            myMedia.setRemotepath("root/file/微信/文件/" + myMedia.getName());
        }
        // The record is saved before the token request, because the request reads the remote path
        // and hash from it.
        WXFileItemDataManager.getInstance().updateItem(myMedia);
        requestUploadToken(FileUtil.resolveMimeType(file), myMedia, responseCallback);
    }

    public void setPauseRequested(boolean pauseRequested) {
        this.pauseRequested = pauseRequested;
    }

    public boolean isPauseRequested() {
        return this.pauseRequested;
    }

    public void removeObserver(ItemReadyListener observer) {
        this.observer = null;
    }

    /**
     * The Qiniu cancellation signal reads this flag while a put runs. The paused state is set
     * later, in the completion handler's last branch, from pauseRequested.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * True only for state 1. States 0, 2 and 3 all count as not uploading.
     */
    public boolean isUploading() {
        return this.uploadState == 1;
    }

    public boolean isStopped() {
        return this.uploadState == 3;
    }
}
