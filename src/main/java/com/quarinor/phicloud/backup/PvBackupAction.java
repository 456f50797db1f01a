/*
 * Uploads one local photo or video to cloud storage and keeps the backup records and progress
 * display up to date. uploadLocalFile prepares the media record and builds its remote path, then
 * calls startUpload. startUpload asks the server for an upload token, and doUpload sends the file
 * through the storage SDK's UploadManager. When the storage upload succeeds, uploadToCloud
 * registers the file's metadata with the server. Every outcome writes a TransferItem summary to
 * TransferItemManager, sends it to the registered observer, and ends in one call to the caller's
 * ResponseCallback. The pause, cancel and transfer-status fields are shared by all of these steps.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.api.ResponseKeys;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DeviceUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.PrefsUtils;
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
import com.qiniu.android.utils.StringMap;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one backup run. It tracks upload progress, a pause flag and a cancel flag,
 * and a numeric transfer status: 0 before any upload, 1 while transferring (set by startUpload), 2
 * after a pause, and 3 once stopped. Image items are reported under the id "PV/image", and every
 * other mime under "PV/video".
 */
public class PvBackupAction {

    /**
     * Receives each TransferItem snapshot through notifyObserver. It may be null, and then
     * snapshots are only logged.
     */
    private ItemReadyListener observer;

    /**
     * Polled by the SDK's UpCancellationSignal during a put. It is set through setCancelled, or by
     * the completion handler when a failed upload finds the run paused.
     */
    private boolean cancelled = false;

    /**
     * Created lazily on the first doUpload and reused for later files, so every upload shares one
     * recorder configuration.
     */
    private UploadManager uploadManager;
    /**
     * Size of the file being uploaded, captured just before put. reportProgress multiplies it by
     * the SDK's fraction to get bytes sent.
     */
    private long totalBytes;
    /**
     * Time of the last progress report sent out. It drives the 100 ms throttle in reportProgress.
     */
    private long lastUpdateTime;
    /**
     * Bytes sent at the last report, used to work out the byte delta for the speed string.
     */
    private long lastTransferred;

    /**
     * Passed as-is to getUploadTokenExt as the upload type for every token request.
     */
    private int uploadType = 2;

    /**
     * Read by isTransferring (equal to 1) and isStopped (equal to 3). It changes only through
     * setTransferStatus, which broadcasts on a 3.
     */
    private int transferStatus = 0;

    /**
     * doUpload reads this Context for its files directory when it builds the resumable-upload
     * recorder path.
     */
    private Context context;

    /**
     * Read by the completion handler's catch-all failure branch to decide between a paused status
     * and a failed status.
     */
    private boolean paused = false;

    /**
     * Leaves context null, so the recorder path that doUpload builds from context cannot be
     * resolved with this constructor.
     */
    public PvBackupAction() {

    }

    public PvBackupAction(Context context) {
        this.context = context;
    }


    /**
     * Turns the SDK's progress fraction (0 to 1) into a speed string and a TransferItem. Reports
     * are throttled to at most one every 100 ms. For example, with totalBytes 10,000,000 and
     * percent 0.25, transferred is 2,500,000. If lastTransferred was 2,000,000 and 150 ms have
     * passed, formatSpeed gets 500,000 bytes over 150 ms.
     */
    private void reportProgress(MediaItem mediaItem, final double percent) {
        long now = System.currentTimeMillis();
        // Elapsed milliseconds since the last report that was sent out.
        long diffTransfer = now - lastUpdateTime;
        // The long cast truncates the product. For example, 0.333 times 1000 bytes gives 333.
        long transferred = (long) (totalBytes * percent);
        long diffBytes = transferred - lastTransferred;
        // A negative delta becomes zero, so a fraction that goes down never yields a negative
        // speed.
        diffBytes = diffBytes >= 0L ? diffBytes : 0L;
        // Progress calls that arrive within 100 ms of the last report are dropped without updating
        // the baseline, so the next report measures across the whole gap.
        if (diffTransfer > 100L) {
            String speed = FileUtil.formatSpeed(diffBytes, diffTransfer);
            lastUpdateTime = now;
            lastTransferred = transferred;
            // A null item still moves the baseline forward but sends no report.
            if (mediaItem != null) {
                TransferItem item = new TransferItem();
                item.setPercent(percent);
                item.setSpeed("" + speed);
                item.setLocalpath(mediaItem.getPath());
                item.setSize("" + new File(mediaItem.getPath()).length());
                // Only the exact mime "image" maps to the image id. Every other value is reported
                // as video.
                if (mediaItem.getMime().equals("image")) {
                    item.setFileId("PV/image");
                } else {
                    item.setFileId("PV/video");
                }
                notifyObserver(item, "wx_detail_speed_info_upload");

            }
        }
    }


    /**
     * Sends the file to storage with the token and key from startUpload, then sorts the result
     * into one of several branches. Success goes on to uploadToCloud, which reports back to
     * listener. Each other branch updates the transfer record as needed and calls
     * listener.onFailure. shortName, fullPath and parentKey are only passed through to
     * uploadToCloud.
     */
    private void doUpload(final MediaItem mediaItem, String uploadToken, String fileKey
            ,final String shortName
            , final String fullPath
            , final String parentKey
            , final ResponseCallback listener) {

        // Built only once per instance. If construction throws, the exception is logged and
        // uploadManager stays null.
        if (uploadManager == null) {
            try {
                // The recorder keeps upload progress files under the app's files directory, inside
                // "QiniuAndroid". The key generator below names each record after the file.
                uploadManager = new UploadManager(new Configuration.Builder().urlConverter(UploadConfig.urlConverter)
                        // 记录文件所在文件夹
                        .recorder(new FileRecorder(context.getFilesDir() + "/QiniuAndroid"), new KeyGenerator() {
                            // Gives a file the same record name across attempts as long as its
                            // path and modification time stay the same. That lets an interrupted
                            // upload find its earlier record.
                            @Override
                            public String gen(String key, File file) {
                                // progress record named after the file's path and modification time
                                String str = System.currentTimeMillis() + ".progress";
                                // The timestamp name set above is kept only if hashing throws. A
                                // timestamp is different on every call, so such a record is never
                                // matched again.
                                try {
                                    str = UrlSafeBase64.encodeToString(FileUtil.sha1Bytes(file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
                                } catch (NoSuchAlgorithmException ex) {
                                    Log.e("QiniuLab", ex.getMessage());
                                } catch (UnsupportedEncodingException ex) {
                                    Log.e("QiniuLab", ex.getMessage());
                                }
                                return str;
                            }
                        })
                        .zone(UploadConfig.getZone())
                        .build());
            } catch (Exception ex) {
                Log.e("QiniuLab", ex.getMessage());
            }
        }

        // A File object for the local path. Its length and lastModified are read later, for
        // progress and for the metadata call.
        final File file = new File(mediaItem.getPath());


        // Extra request parameters, turned into the custom variables sent along with the upload.
        StringMap stringMap = RequestParams.createStringMapParams();
        // The progress handler feeds reportProgress, and the cancellation signal polls the
        // cancelled flag. Setting setCancelled(true) therefore stops a put that is already
        // running.
        UploadOptions options = new UploadOptions(UploadParams.toCustomVars(stringMap), null, false, new UpProgressHandler() {
            @Override
            public void progress(String s, double v) {
                reportProgress(mediaItem, v);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return isUploadCancelled();
            }
        });
        // The progress baseline is reset before put, so speed figures for this file are not
        // measured against the previous file's byte count.
        long now = System.currentTimeMillis();
        totalBytes = file.length();
        lastUpdateTime = now;
        lastTransferred = 0;

        // Starts the asynchronous upload. This method returns right away, and the handler below
        // finishes the flow on the SDK's callback.
        uploadManager.put(file, fileKey, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i("BackupPvAction", "respInfo---" + respInfo + ",jsonData----" + jsonData);
                // Only a successful storage upload goes on to register the file's metadata. Every
                // other branch ends in listener.onFailure.
                if (respInfo.isOK()) {
                    // The file's modification time in milliseconds, as a string. uploadToCloud
                    // uses it as both the update time and the create time.
                    String lastmodifyTime = String.valueOf(file.lastModified());
                    // Stays null if the response has no hash field. uploadToCloud then receives
                    // null as the server hash.
                    String serverHashCode = null;
                    try {
                        serverHashCode = jsonData.getString(ResponseKeys.HASH);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The resolved mime of the local file is sent to the server as the file type.
                    final String fileType = FileUtil.resolveMimeType(file);

                    // key is the key the SDK reports for the stored object. listener is handed on,
                    // so the caller's outcome comes from uploadToCloud's callback.
                    uploadToCloud(mediaItem, key, lastmodifyTime, lastmodifyTime, fileType, serverHashCode, shortName, fullPath, parentKey, listener);
                } else if (respInfo.isNetworkBroken()) {
                    // A broken network only reports the failure. It writes no transfer record and
                    // does not change the transfer status.
                    listener.onFailure("", null, "上传" + mediaItem.getName() + "失败");
                } else if (respInfo.isServerError()) {
                    Log.i("BackupPvAction", "上传七牛失败：" + respInfo.statusCode);
                    TransferItem item = new TransferItem();
                    item.setLocalpath(mediaItem.getPath());
                    item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    // Status 3 also broadcasts "quick_check_bp_list_action" through
                    // setTransferStatus. The stop broadcast that follows depends on the mime.
                    setTransferStatus(3);
                    if (mediaItem.getMime().equals("image")) {
                        item.setFileId("PV/image");
                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                    } else {
                        item.setFileId("PV/video");
                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_video_backup_action"));
                    }
                    TransferItemManager.getInstance().mergeItemDetails(item);
                    notifyObserver(item, "wx_single_complete_upload");
                    listener.onFailure("", null, "上传" + mediaItem.getName() + "失败");
                } else if (respInfo.statusCode == 400 || respInfo.statusCode == 401) {
                    mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
                    MediaItemManager.getInstance().update(mediaItem);
                    setTransferStatus(3);

                    TransferItem item = new TransferItem();

                    // needTime counts items still waiting for backup in the configured folder for
                    // this mime, and totalCount counts all items there. Both come from the folder
                    // path saved in preferences.
                    int needTime = 0;
                    int totalCount = 0;
                    if (mediaItem.getMime().equals("image")) {
                        item.setFileId("PV/image");
                        needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                        totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                    } else {
                        item.setFileId("PV/video");
                        needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                        totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                    }
                    // The field holds the remaining item count, stored as a string, not a time.
                    item.setNeedTime("" + needTime);
                    item.setSpeed("1MB/s");
                    if (totalCount != 0) {
                        // This is integer percentage arithmetic. With totalCount 40 and needTime
                        // 10, it gives 30*100/40 = 75. With 3 and 1, it gives 200/3 = 66. A zero
                        // totalCount leaves the percent unset and avoids dividing by zero.
                        item.setPercent((totalCount - needTime) * 100 / totalCount);
                    }

                    item.setLocalpath(mediaItem.getPath());
                    // The status is marked failed only when the run is no longer transferring.
                    // While transferring, it is left unset unless the check below applies.
                    if (!isTransferring()) {
                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }
                    // An empty queue overrides the status above: the record is marked complete and
                    // stamped with the current time.
                    if (needTime == 0) {
                        item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        item.setDate(DateUtils.getCurrentDateTime());
                    }

                    TransferItemManager.getInstance().mergeItemDetails(item);
                    notifyObserver(item, "wx_single_complete_upload");
                    listener.onFailure("", null, "上传" + mediaItem.getName() + "失败");

                } else {
                    // Catch-all for other failures, including a cancellation. A paused run is
                    // recorded as paused with status 2, and anything else is recorded as failed
                    // with status 3.
                    TransferItem item = new TransferItem();
                    if (isPaused()) {
                        // Setting cancelled here makes any later put on this instance stop at its
                        // first cancellation check, until setCancelled(false) is called.
                        cancelled = true;
                        setTransferStatus(2);
                        item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                    } else {
                        setTransferStatus(3);
                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }

                    int needTime = 0;
                    int totalCount = 0;
                    if (mediaItem.getMime().equals("image")) {
                        item.setFileId("PV/image");
                        needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                        totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                    } else {
                        item.setFileId("PV/video");
                        needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                        totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                    }
                    item.setNeedTime("" + needTime);
                    if (totalCount != 0) {
                        item.setPercent((totalCount - needTime) * 100 / totalCount);
                    }

                    item.setLocalpath(mediaItem.getPath());
                    // Even after a pause or failure, an empty queue turns the record to complete.
                    if (needTime == 0) {
                        item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        item.setDate(DateUtils.getCurrentDateTime());
                    }

                    // Both the pause case and the fail case broadcast the stop action for the
                    // item's mime.
                    if (mediaItem.getMime().equals("image")) {
                        item.setFileId("PV/image");
                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                    } else {
                        item.setFileId("PV/video");
                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_video_backup_action"));
                    }
                    TransferItemManager.getInstance().mergeItemDetails(item);
                    // Unlike the other completion branches, this one reports under the progress
                    // flag "wx_detail_speed_info_upload".
                    notifyObserver(item, "wx_detail_speed_info_upload");
                    listener.onFailure("", null, "上传" + mediaItem.getName() + "失败");
                }
            }

        }, options);

    }

    /**
     * Returns the part of the string from the last slash onward, including that slash. A string
     * with no slash gives null.
     */
    public String lastPathSegment(String url) {
        if (!url.contains("/")) {
            return null;
        }
        // For example, "/storage/emulated/0/DCIM/Camera" gives "/Camera", and the leading slash
        // supplies the path separator in the remote paths built by uploadLocalFile.
        return url.substring(url.lastIndexOf("/"), url.length());
    }

    /**
     * Status 3 (stopped) is the only value that also sends the "quick_check_bp_list_action"
     * broadcast. Values 1 and 2 only update the field.
     */
    public void setTransferStatus(int status) {
        transferStatus = status;
        if (status == 3) {
            BaseApplication.getInstance().sendBroadcast(new Intent("quick_check_bp_list_action"));
        }

    }

    /**
     * Registers an uploaded object with the server under finalFilePath and parentKey. It sends the
     * local hash recorded on the item and the hash that storage returned. On success it marks the
     * item backed up, rebuilds the folder summary and forwards onSuccess. On failure it marks the
     * item backed up and forwards onFailure unchanged.
     */
    public void uploadToCloud(final MediaItem mediaItem,
                              String key,
                              String updateTime,
                              String createTime,
                              String fileType,
                              String serverHashCode,
                              String shortName, String newFilePath, String parentKey, final ResponseCallback listener) {
        // The server-supplied full path takes priority. An empty or null path falls back to the
        // remote path that uploadLocalFile built.
        String finalFilePath = TextUtils.isEmpty(newFilePath) ? mediaItem.getRemotepath() : newFilePath;
        String size = mediaItem.getSize();
        String hash = mediaItem.getFilehash();
        // The size and hash sent here come from the stored MediaItem, not from the file read in
        // doUpload.
        ApiManager.getInstance().uploadFile(
                finalFilePath,
                key,
                parentKey,
                size,
                updateTime,
                createTime,
                fileType,
                hash,
                serverHashCode,
                new JsonCallback(
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String msg, MetadataBean metadata, String requestCode) {
                                // The item is updated in MediaItemManager before the counts are
                                // queried, so the item just uploaded no longer counts as waiting.
                                mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
                                MediaItemManager.getInstance().update(mediaItem);

                                TransferItem item = new TransferItem();
                                int needTime = 0;
                                int totalCount = 0;
                                if (mediaItem.getMime().equals("image")) {
                                    item.setFileId("PV/image");
                                    needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                    totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                                } else {
                                    item.setFileId("PV/video");
                                    needTime = MediaItemManager.getInstance().queryByFolderAndStatus(mediaItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                    totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), mediaItem.getMime()).size();
                                }

                                item.setNeedTime("" + needTime);

                                // The same integer percentage as elsewhere. For example, 9 of 12
                                // done gives 75. A zero total leaves the percent unset.
                                if (totalCount != 0) {
                                    item.setPercent((totalCount - needTime) * 100 / totalCount);
                                }

                                item.setLocalpath(mediaItem.getPath());
                                // While the run is still transferring (status 1) and items remain,
                                // the status is left unset on this record.
                                if (!isTransferring()) {
                                    item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                }

                                if (needTime == 0) {
                                    item.setDate(DateUtils.getCurrentDateTime());
                                    item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                }

                                // The size is taken from the MediaItem's stored size string.
                                item.setSize(mediaItem.getSize());
                                TransferItemManager.getInstance().mergeItemDetails(item);
                                notifyObserver(item, "wx_single_complete_upload");
                                // The caller is told only after the record has been merged and the
                                // observer notified.
                                listener.onSuccess(msg, metadata, requestCode);
                            }

                            @Override
                            public void onBefore(Request request, int size) {

                            }

                            @Override
                            public void onFailure(String msg, MetadataBean metadata, String requestCode) {
                                // A failed metadata call still marks the item as backed up before
                                // the failure is forwarded.
                                mediaItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
                                MediaItemManager.getInstance().update(mediaItem);
                                listener.onFailure(msg, metadata, requestCode);
                            }
                        }
                )

        );
    }

    /**
     * Single point where every snapshot reaches the observer. flag tells the observer which kind
     * of update it is, such as per-file completion or progress.
     */
    public void notifyObserver(TransferItem item, String flag) {
        Log.i("BackupPvAction", "notifyObserver ----" + item.getFileId() + " operation:" + flag);
        if (observer != null) {
            observer.onItemReady(item, flag);
        } else {
            Log.i("BackupPvAction", "没有被通知者");
        }
    }

    public void setObserver(ItemReadyListener observer) {
        this.observer = observer;
    }

    /**
     * Same as recordTransferItem with isUpdate false, which saves or merges the whole record.
     */
    public void updateTransferStatus(String detailSign, int status) {
        recordTransferItem(detailSign, status, false);
    }

    /**
     * Rebuilds the summary record for one folder id and sends it to the observer. The text after
     * the first slash in detailSign is the mime or bucket to count. For example, "PV/video" gives
     * "video", and "WX/other" gives "other". A sign with no slash is used whole. isUpdate chooses
     * between a full save-or-merge and a status-only merge.
     */
    public void recordTransferItem(String detailSign, int status, boolean isUpdate) {
        String imageOrVideo = detailSign.substring(detailSign.indexOf("/") + 1);
        TransferItem item = new TransferItem();

        item.setFileId(detailSign);
        item.setStatus(status);
        int needTime = 0;
        int totalCount = 0;
        // The two PV ids count within the preference-configured backup folder. Any other id counts
        // by bucket instead.
        if (detailSign.equals("PV/image")) {
            item.setFileId("PV/image");
            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageOrVideo, PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), imageOrVideo).size();
        } else if (detailSign.equals("PV/video")) {
            item.setFileId("PV/video");
            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageOrVideo, PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), imageOrVideo).size();
        } else {
            needTime = MediaItemManager.getInstance().queryByBucketAndFolder(imageOrVideo, MediaItem.STATUS_NO_BACKUP).size();
            totalCount = MediaItemManager.getInstance().queryByBucket(imageOrVideo).size();

        }
        item.setNeedTime("" + needTime);

        // For example, with totalCount 50 and needTime 5 the percent is 45*100/50 = 90. An empty
        // total here sets the percent to 0 explicitly.
        if (totalCount != 0) {
            item.setPercent((totalCount - needTime) * 100 / totalCount);
        } else {
            item.setPercent(0);
        }
        // An empty queue overrides the status passed in, so even a pause request is recorded as
        // complete.
        if (needTime == 0) {
            item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
            item.setDate(DateUtils.getCurrentDateTime());
        }
        // A paused record gets an empty speed string.
        if (status == TransferItem.STATUS_UPLOADING_PAUSE) {
            item.setSpeed("");
        }

        // Only the five known ids get a display name. Other ids leave the name unset.
        if (detailSign.equals("WX/image")) {
            item.setName(BaseApplication.getInstance().getString(R.string.wx_photo_title));
        } else if (detailSign.equals("WX/video")) {
            item.setName(BaseApplication.getInstance().getString(R.string.wx_video_title));
        } else if (detailSign.equals("WX/other")) {
            item.setName(BaseApplication.getInstance().getString(R.string.wx_file_title));
        } else if (detailSign.equals("PV/image")) {
            item.setName(BaseApplication.getInstance().getString(R.string.pv_image_title));
        } else if (detailSign.equals("PV/video")) {
            item.setName(BaseApplication.getInstance().getString(R.string.pv_video_title));
        }

        if (!isUpdate) {
            TransferItemManager.getInstance().saveOrMergeItem(item);
        } else {
            TransferItemManager.getInstance().mergeItemStatus(item);
        }

        // Reported under the completion flag whether the record was saved or only had its status
        // merged.
        notifyObserver(item, "wx_single_complete_upload");
    }

    /**
     * Requests an upload token for the item, then hands off to doUpload. It sets the transfer
     * status to 1 first, so isTransferring is true for the rest of this file's flow. Each failure
     * path calls listener.onFailure exactly once.
     */
    protected void startUpload(final String fileType,
                               final MediaItem imageItem,
                               final ResponseCallback listener
                               ) {

        setTransferStatus(1);
        final File file = new File(imageItem.getPath());
        String filesize = String.valueOf(file.length());


        String filepath = imageItem.getRemotepath();
        String filehash = imageItem.getFilehash();

        Log.i("BackupPvAction", "filesize:" + filesize + ",filetype:" + 0 + ",filepath:" + filepath + ",filehash:" + filehash);

        // An empty file is never uploaded. It is marked backed up, so it leaves the pending count,
        // and then reported as a failure.
        if (file.length() == 0) {
            imageItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
            MediaItemManager.getInstance().update(imageItem);
            listener.onFailure("", null, "上传" + imageItem.getName() + "失败");
            return;
        }

        // The current key, the size in bytes, the remote path, the local hash, the mime and
        // uploadType go to the token request. The empty string and "0" are sent as fixed values.
        ApiManager.getInstance().getUploadTokenExt(imageItem.getKey()
                , ""
                , filesize
                , "" + 0
                , filepath
                , filehash
                , fileType
                , uploadType
                , new JsonCallback(
                        new ResponseCallback() {
                            @Override
                            public void onSuccess(String msg, MetadataBean metadata, String requestCode) {
                                Log.i("BackupPvAction", "getUploadToken response received");
                                String shortName = "";
                                String fullPath = "";
                                // msg is parsed as the token JSON. A parse that yields null is
                                // handled by the check below.
                                UploadToken uploadToken = JsonUtils.fromJson(UploadToken.class, msg);
                                // Without both a token and a key, doUpload cannot run, so the
                                // caller gets a failure and no record changes.
                                if (uploadToken == null || TextUtils.isEmpty(uploadToken.getUploadtoken())
                                        || TextUtils.isEmpty(uploadToken.getKey())) {
                                    listener.onFailure("", null, "上传" + imageItem.getName() + "失败");
                                    return;
                                }

                                // The server's key replaces the item's key before the upload. It
                                // is also passed to doUpload as the object key.
                                imageItem.setKey(uploadToken.getKey());
                                String parentKey = uploadToken.getParentKey();
                                // A missing upload file name stops the flow. The item is marked
                                // backed up, and the caller is told about the failure.
                                if (TextUtils.isEmpty(uploadToken.getUploadfilename())) {
                                    ToastUtils.showShortToastText("服务器没有返回文件名" + imageItem.getName());
                                    listener.onFailure("", null, "上传" + imageItem.getName() + "失败");
                                    imageItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
                                    MediaItemManager.getInstance().update(imageItem);
                                    return;
                                }
                                if (uploadToken.getUploadfilename().length() > 0) {
                                    // This is the name after the last slash. For example,
                                    // "root/file/a/b.jpg" gives shortName "b.jpg", and fullPath
                                    // keeps the whole string.
                                    shortName = uploadToken.getUploadfilename().substring(uploadToken.getUploadfilename().lastIndexOf("/") + 1);
                                    fullPath = uploadToken.getUploadfilename();
                                }
                                // Control continues in doUpload's completion handler, which calls
                                // listener.
                                doUpload(imageItem, uploadToken.getUploadtoken(), uploadToken.getKey(), shortName, fullPath, parentKey, listener);
                            }

                            @Override
                            public void onBefore(Request request, int size) {

                            }

                            @Override
                            public void onFailure(String msg, MetadataBean metadata, String requestCode) {
                                Log.e("BackupPvAction", "onError:::" + msg);
                                // Reads responseCode from the error body. The branches below run
                                // only when both the code and the body are non-empty.
                                String responseCode = JsonUtils.getJsonString("responseCode", msg);
                                if (!TextUtils.isEmpty(responseCode) && !TextUtils.isEmpty(msg)) {
                                    // Code 408 marks the item as backed up, refreshes the folder
                                    // summary and reports it with the flag "wxpv_has_uploaded".
                                    // The run is not stopped.
                                    if (JsonUtils.getJsonString("responseCode", msg).equals("408")) {
                                        imageItem.setBackupStatus(MediaItem.STATUS_BACKUP_COMPLETE);
                                        MediaItemManager.getInstance().update(imageItem);

                                        TransferItem item = new TransferItem();
                                        int needTime = 0;
                                        int totalCount = 0;
                                        if (imageItem.getMime().equals("image")) {
                                            item.setFileId("PV/image");
                                            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), imageItem.getMime()).size();
                                        } else {
                                            item.setFileId("PV/video");
                                            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), imageItem.getMime()).size();
                                        }
                                        item.setNeedTime("" + needTime);
                                        item.setSpeed("1MB/s");
                                        item.setSize(imageItem.getSize());
                                        if (totalCount != 0) {
                                            item.setPercent((totalCount - needTime) * 100 / totalCount);
                                        }

                                        item.setLocalpath(imageItem.getPath());

                                        if (!isTransferring()) {
                                            item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                        }
                                        if (needTime == 0) {
                                            item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                            item.setDate(DateUtils.getCurrentDateTime());
                                        }
                                        TransferItemManager.getInstance().mergeItemDetails(item);
                                        notifyObserver(item, "wxpv_has_uploaded");
                                    } else if (JsonUtils.getJsonString("responseCode", msg).equals("407")
                                            || responseCode.equals("402")
                                            ) {
                                        // For codes 407 and 402, the toast shows the requestCode
                                        // string passed to onFailure, then the run is stopped as
                                        // failed.
                                        ToastUtils.showShortToastText(requestCode);

                                        TransferItem item = new TransferItem();
                                        int needTime = 0;
                                        int totalCount = 0;
                                        if (imageItem.getMime().equals("image")) {
                                            item.setFileId("PV/image");
                                            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), imageItem.getMime()).size();
                                        } else {
                                            item.setFileId("PV/video");
                                            needTime = MediaItemManager.getInstance().queryByFolderAndStatus(imageItem.getMime(), PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size();
                                            totalCount = MediaItemManager.getInstance().queryByStatuses(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), imageItem.getMime()).size();
                                        }

                                        item.setNeedTime("" + needTime);
                                        item.setSpeed("0KB/s");
                                        if (totalCount != 0) {
                                            item.setPercent((totalCount - needTime) * 100 / totalCount);
                                        }

                                        item.setLocalpath(imageItem.getPath());
                                        // A failed status with status 3, followed by stop
                                        // broadcasts, ends the backup run for this case.
                                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                        setTransferStatus(3);
                                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                                        if (imageItem.getMime().equals("image")) {
                                            item.setFileId("PV/image");
                                            BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                                        } else {
                                            item.setFileId("PV/video");
                                            BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_video_backup_action"));
                                        }
                                        TransferItemManager.getInstance().mergeItemDetails(item);
                                        notifyObserver(item, "wx_single_complete_upload");
                                    } else {
                                        // Any other error code fails only this file's record and
                                        // stops the run, with no summary counts.
                                        TransferItem item = new TransferItem();
                                        item.setLocalpath(imageItem.getPath());
                                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                        setTransferStatus(3);

                                        if (imageItem.getMime().equals("image")) {
                                            item.setFileId("PV/image");
                                            BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                                        } else {
                                            item.setFileId("PV/video");
                                            BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_video_backup_action"));
                                        }
                                        TransferItemManager.getInstance().mergeItemDetails(item);
                                        notifyObserver(item, "wx_single_complete_upload");
                                    }
                                } else {
                                    // An error body without a readable responseCode is handled
                                    // like the generic failure above.
                                    TransferItem item = new TransferItem();
                                    item.setLocalpath(imageItem.getPath());
                                    item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                    setTransferStatus(3);
                                    if (imageItem.getMime().equals("image")) {
                                        item.setFileId("PV/image");
                                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_image_backup_action"));
                                    } else {
                                        item.setFileId("PV/video");
                                        BaseApplication.getInstance().sendBroadcast((new Intent()).setAction("stop_video_backup_action"));
                                    }
                                    TransferItemManager.getInstance().mergeItemDetails(item);
                                    notifyObserver(item, "wx_single_complete_upload");
                                }

                                // Reached by every error branch, so the caller always gets one
                                // failure callback, however the record was updated.
                                listener.onFailure("", null, "上传" + imageItem.getName() + "失败");
                            }
                        })
        );

    }

    /**
     * Entry point for one file. It checks the file, fills in the record's hash and remote path,
     * then calls startUpload. If either argument is null, it only logs and never calls the
     * listener.
     */
    public void uploadLocalFile(String shortName, String fullPath, final ResponseCallback listener) {
        if (shortName != null && fullPath != null) {
            final File originFile = new File(fullPath);

            // A file that no longer exists has its media record deleted before the failure is
            // reported.
            if (!originFile.exists()) {
                MediaItemManager.getInstance().deleteByPath(fullPath);
                listener.onFailure(null, null, "file is not exists");
                return;
            }
            // The storage SDK's Etag of the file content. It is used as the file hash only if the
            // record has none yet.
            String etag = null;
            try {
                etag = Etag.file(originFile);
            } catch (IOException e) {
                e.printStackTrace();
                setTransferStatus(3);
                listener.onFailure("", null, "上传" + shortName + "失败");
                return;
            }

            // A record must already exist for this path. If none is found, a NullPointerException
            // is thrown instead of calling the listener.
            final MediaItem mediaItem = MediaItemManager.getInstance().getByPath(fullPath);
            if (mediaItem == null) {
                throw new NullPointerException("mediaItam is null");
            } else {
                // An existing hash is kept, so a record's hash is written only once.
                if (TextUtils.isEmpty(mediaItem.getFilehash())) {
                    mediaItem.setFilehash(etag);
                }
                // The remote path is the mime folder, then the device model, then the last bucket
                // segment with its slash, then the file name. For example, with a bucket ending in
                // "/Camera", the path ends with "<model>/Camera/<name>". Items whose mime is
                // neither image nor video keep their existing remote path.
                if (mediaItem.getMime().equals("image")) {
                    mediaItem.setRemotepath("root/file/相册/图片/" + DeviceUtils.getDeviceModel() + lastPathSegment(mediaItem.getBunketName()) + "/" + mediaItem.getName());
                } else if (mediaItem.getMime().equals("video")) {
                    mediaItem.setRemotepath("root/file/相册/视频/" + DeviceUtils.getDeviceModel() + lastPathSegment(mediaItem.getBunketName()) + "/" + mediaItem.getName());
                }
                // The record is saved before startUpload, which reads the remote path and hash
                // from this same object.
                MediaItemManager.getInstance().update(mediaItem);
                // The mime resolved from the file is sent as the file type in the token request.
                startUpload(FileUtil.resolveMimeType(originFile), mediaItem, listener);

            }


        } else {
            Log.e("BackupPvAction", "upload param is null");
        }
    }

    /**
     * Only records the flag. It takes effect when a failing upload reaches the catch-all branch in
     * doUpload.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Clears any observer that is set. The argument is not used.
     */
    public void clearObserver(ItemReadyListener itemReadyListener) {
        if (observer != null) {
            observer = null;
        }
    }

    /**
     * Because the flag is polled by the SDK's cancellation signal, setting it true stops uploads
     * in flight. It stays set for later uploads until it is cleared.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isUploadCancelled() {
        return cancelled;
    }

    /**
     * True only while the status is 1, which startUpload sets. Pause (2) and stop (3) both make
     * this false.
     */
    public boolean isTransferring() {
        return transferStatus == 1;
    }

    /**
     * True once any failure branch, or a failed Etag read, has set status 3.
     */
    public boolean isStopped() {
        return transferStatus == 3;
    }

}
