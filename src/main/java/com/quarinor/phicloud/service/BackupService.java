/*
 * Runs as a started service that backs up media from chosen folders ("PV" items) and files under
 * AppConstants.WECHAT_MSG_DIR ("WX" items) through five static uploaders, each handling one file
 * at a time. AsyncTask scans fill the media tables. When a scan finishes it sends a start
 * broadcast, and the inner receiver turns that broadcast into an upload. Every upload callback
 * posts a numbered message to the main-thread handler, which either continues that chain or writes
 * a fail or pause record. Delayed handler messages drive a periodic transfer-list check, a bounded
 * retry loop and a queue refresh, and onDestroy removes all of them.
 */
package com.quarinor.phicloud.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.awen.photo.photopick.bean.PhotoDirectory;
import com.awen.photo.photopick.loader.MediaStoreHelper;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.BackupWXAction;
import com.quarinor.phicloud.backup.PvBackupAction;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.media.ImageScanTask;
import com.quarinor.phicloud.media.VideoScanTask;
import com.quarinor.phicloud.observer.ContactObserver;
import com.quarinor.phicloud.observer.MediaContentObserver;
import com.quarinor.phicloud.observer.WXFileObserver;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;
import com.quarinor.phicloud.util.BatteryInfo;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

public class BackupService extends Service {

    private final String TAG = "BackupService";

    // Context.RECEIVER_NOT_EXPORTED (API 33)
    private static final int RECEIVER_FLAG_NOT_EXPORTED = 0x4;

    /**
     * Static so the static isXxxRunning and getXxxUploader accessors can reach them from other
     * classes. Each one stays null until onCreate assigns it, so those accessors must not be
     * called before the service has been created.
     */
    private static BackupWXAction wxPhotoUploader;
    private static BackupWXAction wxVideoUploader;
    private static BackupWXAction wxFileUploader;

    /**
     * The PV uploaders use plain status numbers. 1 is set when an upload step starts, 2 goes with
     * a pause record, 3 goes with a fail record, and 4 is set when the folder query finds nothing
     * left to upload. The WX uploaders use the same numbers through setUploadState.
     */
    private static PvBackupAction pvImageUploader;
    private static PvBackupAction pvVideoUploader;

    /**
     * Default mode for both scan tasks. With -1, PvScanTask scans both image and video folders,
     * and WxScanTask also scans the download directories because the mode is not 2.
     */
    private final int invalidId = -1;
    /**
     * Both counters start at 1. In this class they are changed only by clear_service_count_action,
     * which sets both to 0.
     */
    private int pvServiceCount = 1;
    private int wxServiceCount = 1;
    /**
     * Stays true until the first PvScanTask finishes. While it is true, every connectivity
     * broadcast pauses all transfers and starts no scans.
     */
    private boolean initialized = true;

    /**
     * Public flag. PvScanTask.onPreExecute sets it for modes 0 and 1, and any PvScanTask clears it
     * when it finishes.
     */
    public static boolean scanning = false;
    /**
     * Each is set to true when its scan task finishes, and nothing in this class resets it.
     */
    private static boolean wxScanFinished = false;
    private static boolean pvScanFinished = false;

    private WXFileObserver fileWatcher;
    /**
     * Times in milliseconds of the last Wi-Fi and mobile connectivity broadcasts. They are used to
     * ignore broadcasts that come within 3 s (Wi-Fi) or 2 s (mobile) of the previous one; 0 means
     * none has been seen yet.
     */
    private long lastWifiTime = 0;
    private long lastMobileTime = 0;

    /**
     * Registered in registerContentObservers and unregistered in onDestroy. The image and video
     * observers are given the handler together with 0 or 1.
     */
    private MediaContentObserver imageObserver;
    private MediaContentObserver videoObserver;
    private ContactObserver contactsObserver;
    /**
     * Records whether contactsObserver was registered through the runtime-permission path, so
     * updateContactsObserver registers it only once while the permission stays granted.
     */
    private boolean contactsPermissionGranted = false;

    // 广播接收器
    private ActionReceiver actionReceiver;
    /**
     * Budget for handler message 7. Each message decrements it, and a retry runs only while it is
     * still above 0. Starting from 6, five retries run; the sixth message brings it to 0 and
     * schedules message 8, which restores 6 after 480 seconds.
     */
    private int retryCount = 6;

    /**
     * Creates the download and avatar folders named in AppSettings when they do not exist yet. It
     * runs first in onCreate, before anything else in the service.
     */
    private void ensureDirectories() {
        File downloadDir = new File(AppSettings.downloadDir);
        File avatarDir = new File(AppSettings.avatarDir);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        if (!avatarDir.exists()) {
            avatarDir.mkdirs();
        }
    }

    /**
     * One receiver takes the app's start, stop and load action strings plus the platform
     * connectivity and battery broadcasts. Each action listed here needs a matching case in
     * ActionReceiver.onReceive, otherwise it falls into the empty default branch.
     */
    private void registerActions() {
        actionReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_image_backup_action");
        filter.addAction("start_video_backup_action");
        filter.addAction("stop_image_backup_action");
        filter.addAction("stop_video_backup_action");
        filter.addAction("start_wx_image_backup_action");
        filter.addAction("stop_wx_image_backup_action");
        filter.addAction("start_wx_video_backup_action");
        filter.addAction("stop_wx_video_backup_action");
        filter.addAction("start_wx_file_backup_action");
        filter.addAction("stop_wx_file_backup_action");
        filter.addAction("clear_service_count_action");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("quick_check_bp_list_action");
        filter.addAction("check_pv_photo_autobackup");
        filter.addAction("check_pv_video_autobackup");
        filter.addAction("load_photo_backup_db_action");
        filter.addAction("load_video_backup_db_action");
        filter.addAction("stop_load_photo_backup_db_action");
        filter.addAction("stop_load_video_backup_db_action");
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // On API 33 and newer the receiver is registered not exported, so other apps cannot send
        // it the custom actions, while platform broadcasts such as battery changes still arrive.
        // Older levels have no such flag and use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, RECEIVER_FLAG_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
    }

    private void startFileWatch() {
        // The watcher runs from onCreate until onDestroy calls stopWatching.
        fileWatcher = new WXFileObserver(AppConstants.WECHAT_MSG_DIR);
        fileWatcher.startWatching();
    }

    private void setupObservers() {
        registerContentObservers();
    }

    /**
     * Starts the WX and PV scans in default mode -1, runs a cache scan on a plain thread, and
     * restarts any PV scans left waiting. The scan results are handled on the main thread, which
     * only happens after onCreate returns.
     */
    private void startInitialScans() {
        new WxScanTask().execute();
        new PvScanTask().execute();

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.scanWeChatCache();
            }
        }).start();
        resumeUnfinished();
    }

    /**
     * For each waiting record whose id is exactly PV/image or PV/video, a new scan task is started
     * and stored in pvPhotoTask or pvVideoTask, so the stop actions can cancel it. Nothing happens
     * when UserSession.getUserId() is negative. Two matching records with the same id start two
     * tasks, and only the last one is kept.
     */
    private void resumeUnfinished() {
        List<TransferItem> list = TransferItemManager.getInstance().getUploadWaitingPvWxItems();
        if (UserSession.getUserId() >= 0) {
            for (TransferItem ti : list) {
                if (ti.getFileId().equals("PV/image")) {
                    // Clearing the field does not cancel the earlier task. That task keeps running
                    // but can no longer be cancelled through this field.
                    if (pvPhotoTask != null) {
                        pvPhotoTask = null;
                    }
                    pvPhotoTask = new ImageScanTask();
                    pvPhotoTask.execute();
                }
                if (ti.getFileId().equals("PV/video")) {
                    if (pvVideoTask != null) {
                        pvVideoTask = null;
                    }
                    pvVideoTask = new VideoScanTask();
                    pvVideoTask.execute();
                }
            }
        }
    }

    /**
     * The service builds this handler on the main thread, so every message below is handled on the
     * main thread. Upload callbacks, worker threads and delayed timers all pass through it.
     * Messages 0 to 4 advance one upload chain each, 5 checks the transfer list, 6 resumes one
     * transfer id, 7 and 8 run and reset the retry loop, and 9 refreshes the TransferManager
     * queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 影像图片上传下一个
                case 0:
                    // Runs after every PV image upload callback. If the uploader is still
                    // transferring and both the setting and the backup condition hold, the next
                    // file is uploaded. If either check fails, the PV/image record is saved as
                    // failed with status 3.
                    if (pvImageUploader.isTransferring()) {
                        if (AppSettings.isAutoBackupPhoto()) {
                            if (BackupConditions.checkBackupWithToast()) {
                                uploadPvImage();
                            } else {
                                Log.i(TAG, "pvImageAction is not go on");
                                pvImageUploader.recordTransferItem("PV/image",
                                        TransferItem.STATUS_UPLOAD_FAIL, true);
                                pvImageUploader.setTransferStatus(3);
                            }
                        } else {
                            Log.i(TAG, "pvImageAction is disable");
                            pvImageUploader.recordTransferItem("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvImageUploader.setTransferStatus(3);
                        }

                    } else {
                        // Once the uploader has left the transferring state, a stopped uploader is
                        // recorded as failed. Any other state is recorded as a pause with status
                        // 2.
                        if (pvImageUploader.isStopped()) {
                            Log.i(TAG, "影像图片备份已失败");
                            pvImageUploader.recordTransferItem("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvImageUploader.setTransferStatus(3);
                        } else {
                            Log.i(TAG, "影像图片备份已暂停");
                            pvImageUploader.recordTransferItem("PV/image",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            pvImageUploader.setTransferStatus(2);
                        }
                    }
                    break;
                // 影像视频上传下一个
                case 1:
                    // Same decision tree as case 0, applied to the PV video uploader and the
                    // PV/video record.
                    if (pvVideoUploader.isTransferring()) {
                        if (AppSettings.isAutoBackupVideo()) {
                            if (BackupConditions.checkBackupWithToast()) {
                                uploadPvVideo();
                            } else {
                                Log.i(TAG, "pvVideoAction is not go on");
                                pvVideoUploader.recordTransferItem("PV/video",
                                        TransferItem.STATUS_UPLOAD_FAIL, true);
                                pvVideoUploader.setTransferStatus(3);
                            }
                        } else {
                            Log.i(TAG, "pvVideoAction is disable");
                            pvVideoUploader.recordTransferItem("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvVideoUploader.setTransferStatus(3);
                        }

                    } else {
                        if (pvVideoUploader.isStopped()) {
                            Log.i(TAG, "影像视频片备份已失败");
                            pvVideoUploader.recordTransferItem("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvVideoUploader.setTransferStatus(3);
                        } else {
                            Log.i(TAG, "影像视频片备份已暂停");
                            pvVideoUploader.recordTransferItem("PV/video",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            pvVideoUploader.setTransferStatus(2);
                        }
                    }
                    break;
                // 微信图片上传下一个
                case 2:
                    // The WX chains follow case 0 but use the Wi-Fi variant of the condition
                    // check, isUploading and setUploadState, and they write the record through
                    // saveTransferRecord.
                    if (wxPhotoUploader.isUploading()) {
                        if (AppSettings.isAutoWxPhoto()) {
                            if (BackupConditions.checkWifiBackupWithToast()) {
                                uploadWxPhoto();
                            } else {
                                Log.i(TAG, "wxPhotoAction is not go on");
                                wxPhotoUploader.saveTransferRecord("WX/image",
                                        TransferItem.STATUS_UPLOAD_FAIL, true);
                                wxPhotoUploader.setUploadState(3);
                            }
                        } else {
                            Log.i(TAG, "wxPhotoAction is disable");
                            wxPhotoUploader.saveTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxPhotoUploader.setUploadState(3);
                        }

                    } else {
                        if (wxPhotoUploader.isStopped()) {
                            Log.i(TAG, "微信图片备份已失败");
                            wxPhotoUploader.saveTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxPhotoUploader.setUploadState(3);
                        } else {
                            Log.i(TAG, "微信图片备份已暂停");
                            wxPhotoUploader.saveTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxPhotoUploader.setUploadState(2);
                        }
                    }
                    break;

                // 微信视频上传下一个
                case 3:
                    if (wxVideoUploader.isUploading()) {
                        if (AppSettings.isAutoWxVideo()) {
                            if (BackupConditions.checkWifiBackupWithToast()) {
                                uploadWxVideo();
                            } else {
                                Log.i(TAG, "wxVideoAction is not go on");
                                wxVideoUploader.saveTransferRecord("WX/video",
                                        TransferItem.STATUS_UPLOAD_FAIL, true);
                                wxVideoUploader.setUploadState(3);
                            }
                        } else {
                            Log.i(TAG, "wxVideoAction is disable");
                            wxVideoUploader.saveTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxVideoUploader.setUploadState(3);
                        }

                    } else {
                        if (wxVideoUploader.isStopped()) {
                            Log.i(TAG, "微信视频备份已失败");
                            wxVideoUploader.saveTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxVideoUploader.setUploadState(3);
                        } else {
                            Log.i(TAG, "微信视频备份已暂停");
                            wxVideoUploader.saveTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxVideoUploader.setUploadState(2);
                        }
                    }
                    break;
                // 微信文件上传下一个
                case 4:
                    Log.i(TAG, "----------wxfile");
                    // WX/other is the record id for the file uploader, which covers the other, amr
                    // and txt buckets.
                    if (wxFileUploader.isUploading()) {
                        if (AppSettings.isAutoWxFile()) {
                            if (BackupConditions.checkWifiBackupWithToast()) {
                                uploadWxFile();
                            } else {
                                Log.i(TAG, "wxFileAction is disable");
                                wxFileUploader.saveTransferRecord("WX/other",
                                        TransferItem.STATUS_UPLOAD_FAIL, true);
                                wxFileUploader.setUploadState(3);
                            }
                        } else {
                            Log.i(TAG, "wxFileAction is disable");
                            wxFileUploader.saveTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxFileUploader.setUploadState(3);
                        }

                    } else {
                        if (wxFileUploader.isStopped()) {
                            Log.i(TAG, "微信文件备份已失败");
                            wxFileUploader.saveTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxFileUploader.setUploadState(3);
                        } else {
                            Log.i(TAG, "微信文件备份已暂停");
                            wxFileUploader.saveTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxFileUploader.setUploadState(2);
                        }
                    }
                    break;
                // 定时检查传输列表
                case 5:
                    // Reads the pending uploads on a worker thread, then posts message 5 again for
                    // 480 seconds later, so the check repeats until onDestroy clears the handler.
                    // checkTransferList only posts message 6, so the actual restarts happen back
                    // on the main thread.
                    Log.i(TAG, "每隔一段时间检查传输列表");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<TransferItem> transfers = (ArrayList<TransferItem>) TransferItemManager
                                    .getInstance().getPendingUploads();
                            checkTransferList(transfers);
                            sendDelayedMessage(5);
                        }
                    }).start();
                    break;
                // 恢复指定传输项的备份
                case 6:
                    // msg.obj is the transfer id posted by checkTransferList. Each prefix branch
                    // restarts its category only if at least one item is still marked
                    // STATUS_NO_BACKUP: it marks the record uploading, then sends the start
                    // broadcast that ActionReceiver handles. When no such item exists, nothing
                    // changes.
                    String id = (String) msg.obj;
                    if (id.startsWith("PV/image")) {
                        // 检测是否还有待备份文件
                        MediaItem mi = MediaItemManager.getInstance().findFirstByFolderAndStatus("image",
                                PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
                        if (mi != null) {
                            pvImageUploader.updateTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_image_backup_action"));
                        }
                    } else if (id.startsWith("PV/video")) {
                        MediaItem mi = MediaItemManager.getInstance().findFirstByFolderAndStatus("video",
                                PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
                        if (mi != null) {
                            pvVideoUploader.updateTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_video_backup_action"));
                        }
                    } else if (id.startsWith("WX/image")) {
                        // The WX branches write their record through addTransferRecord, where the
                        // PV branches use updateTransferStatus.
                        WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image",
                                MediaItem.STATUS_NO_BACKUP);
                        if (wi != null) {
                            wxPhotoUploader.addTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_image_backup_action"));
                        }
                    } else if (id.startsWith("WX/video")) {
                        WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("video",
                                MediaItem.STATUS_NO_BACKUP);
                        if (wi != null) {
                            wxVideoUploader.addTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_video_backup_action"));
                        }
                    } else if (id.startsWith("WX/other")) {
                        // Queries the same three buckets (other, amr and txt) that uploadWxFile
                        // and onWxScanFinished use for WX/other.
                        WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(Arrays.asList("other", "amr", "txt"),
                                MediaItem.STATUS_NO_BACKUP);
                        if (wi != null) {
                            wxFileUploader.addTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_file_backup_action"));
                        }
                    }
                    break;
                // 重试上传队列
                case 7:
                    // Each retry message uses up one unit of retryCount. resumeQueued may post
                    // another message 7 fifteen seconds later, so the loop continues only while
                    // failed transfers keep being restarted.
                    retryCount--;
                    if (retryCount > 0) {
                        resumeQueued();
                        TransferManager.getInstance(getApplicationContext()).checkFailedTransfers();
                    } else {
                        // The budget is used up, so instead of retrying, a reset is scheduled 480
                        // seconds later.
                        sendDelayedMessage(8);
                    }
                    break;
                // 重置重试次数
                case 8:
                    retryCount = 6;
                    break;
                case 9:
                    // Posted once from onCreate, ten seconds after the service starts.
                    refreshBackupQueue();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pauses all five uploaders, then cancels the scan tasks that are not already cancelled;
     * cancel(true) allows their worker threads to be interrupted. The fields are cleared so a
     * later action creates fresh tasks. Called from onDestroy.
     */
    private void stopAllBackups() {
        pausePvVideo();
        pausePvImage();
        pauseWxVideo();
        pauseWxPhoto();
        pauseWxFile();
        if (pvPhotoTask != null && !pvPhotoTask.isCancelled()) {
            pvPhotoTask.cancel(true);
            pvPhotoTask = null;
        }
        if (pvVideoTask != null && !pvVideoTask.isCancelled()) {
            pvVideoTask.cancel(true);
            pvVideoTask = null;
        }
    }

    /**
     * One step of the WX image chain. It marks the uploader uploading and not cancelled, takes the
     * first image item still marked STATUS_NO_BACKUP and uploads it to the WX image cloud path.
     * Success and failure both post message 2, so the handler decides whether to continue. A file
     * that failed is picked again while it still matches the query. With no item left, the state
     * becomes 4 and no message is posted.
     */
    private void uploadWxPhoto() {
        wxPhotoUploader.setUploadState(1);
        wxPhotoUploader.setCancelled(false);
        WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image",
                MediaItem.STATUS_NO_BACKUP);
        if (wi == null) {
            Log.i(TAG, "上传完成");
            wxPhotoUploader.setUploadState(4);
        } else {
            wxPhotoUploader.uploadFile(CloudPaths.getWeChatImagePath(), wi.getPath(),
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String file, MetadataBean md5,
                                              String error) {
                            sendMessage(2);
                        }

                        @Override
                        public void onSuccess(String file,
                                              MetadataBean metadata, String md5) {
                            Log.i(TAG, "上传一张微信图片成功");
                            sendMessage(2);
                        }

                        @Override
                        public void onBefore(Request request, int requestCode) {

                        }
                    });
        }
    }

    /**
     * Same step for WX videos, except the upload call runs on a new thread. The Runnable can
     * capture wi because wi is never reassigned. Both callbacks post message 3.
     */
    private void uploadWxVideo() {
        wxVideoUploader.setUploadState(1);
        wxVideoUploader.setCancelled(false);
        WXFileItem wi = WXFileItemDataManager.getInstance()
                .findFirstByBucketAndMime("video",
                        MediaItem.STATUS_NO_BACKUP);
        if (wi == null) {
            Log.i(TAG, "上传完成");
            wxVideoUploader.setUploadState(4);

        } else {
            Log.i(TAG, "-----" + wi.getPath());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wxVideoUploader.uploadFile(CloudPaths.getWeChatVideoPath(), wi.getPath(),
                            new ResponseCallback() {

                                @Override
                                public void onFailure(String file, MetadataBean metadata,
                                                      String error) {
                                    sendMessage(3);
                                }

                                @Override
                                public void onSuccess(String file,
                                                      MetadataBean metadata,
                                                      String etag) {
                                    Log.i(TAG, "上传一张微信视频成功");
                                    sendMessage(3);
                                }

                                @Override
                                public void onBefore(Request request, int requestCode) {

                                }
                            });
                }
            }).start();

        }
    }

    /**
     * Builds the bucket list other, amr and txt, and uploads the first unbacked match on a new
     * thread. Both callbacks post message 4, and an empty result sets state 4.
     */
    private void uploadWxFile() {
        wxFileUploader.setUploadState(1);
        wxFileUploader.setCancelled(false);
        List<String> buckets = new ArrayList<>();
        buckets.add("other");
        buckets.add("amr");
        buckets.add("txt");
        WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(
                buckets, MediaItem.STATUS_NO_BACKUP);
        if (wi == null) {
            Log.i(TAG, "上传完成");
            wxFileUploader.setUploadState(4);

        } else {
            Log.i(TAG, "-----" + wi.getPath());
            new Thread(new Runnable() {

                @Override
                public void run() {
                    wxFileUploader.uploadFile(CloudPaths.getWeChatFilePath(), wi.getPath(),
                            new ResponseCallback() {

                                @Override
                                public void onFailure(String file, MetadataBean metadata,
                                                      String error) {
                                    sendMessage(4);
                                }

                                @Override
                                public void onSuccess(String file,
                                                      MetadataBean metadata, String etag) {
                                    Log.i(TAG, "上传一个微信文件成功");
                                    sendMessage(4);
                                }

                                @Override
                                public void onBefore(Request request, int requestCode) {

                                }
                            });
                }
            }).start();

        }
    }

    /**
     * PV image step. The query is limited to the comma-joined folder string stored under
     * BACKUP_IMAGE_FOLDER_PATH_KEY. The upload is started on the calling thread, both callbacks
     * post message 0, and an empty result sets status 4 to end the chain.
     */
    private void uploadPvImage() {
        pvImageUploader.setTransferStatus(1);
        pvImageUploader.setCancelled(false);
        MediaItem mi = MediaItemManager.getInstance()
                .findFirstByFolderAndStatus("image",
                        PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                        MediaItem.STATUS_NO_BACKUP);
        if (mi == null) {
            Log.i(TAG, "上传完成");
            pvImageUploader.setTransferStatus(4);
        } else {
            pvImageUploader.uploadLocalFile(CloudPaths.getPhotoPath(), mi.getPath(),
                    new ResponseCallback() {

                        @Override
                        public void onFailure(String file, MetadataBean metadata,
                                              String error) {
                            sendMessage(0);
                        }

                        @Override
                        public void onSuccess(String file,
                                              MetadataBean metadata, String etag) {
                            Log.i(TAG, "上传一个影像图片成功");
                            sendMessage(0);
                        }

                        @Override
                        public void onBefore(Request request, int requestCode) {

                        }
                    });
        }
    }

    /**
     * PV video step. The query uses the video folder string, the upload runs on a new thread, and
     * both callbacks post message 1.
     */
    private void uploadPvVideo() {
        pvVideoUploader.setTransferStatus(1);
        pvVideoUploader.setCancelled(false);
        MediaItem mi = MediaItemManager.getInstance()
                .findFirstByFolderAndStatus("video",
                        PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                        MediaItem.STATUS_NO_BACKUP);
        if (mi == null) {
            Log.i(TAG, "上传完成");
            pvVideoUploader.setTransferStatus(4);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pvVideoUploader.uploadLocalFile(CloudPaths.getVideoPath(), mi.getPath(),
                            new ResponseCallback() {
                                @Override
                                public void onFailure(String file,
                                                      MetadataBean metadata,
                                                      String error) {
                                    sendMessage(1);
                                }

                                @Override
                                public void onSuccess(String file,
                                                      MetadataBean metadata, String etag) {
                                    Log.i(TAG, "上传一个影像视频成功");
                                    sendMessage(1);
                                }

                                @Override
                                public void onBefore(Request request, int requestCode) {

                                }
                            });
                }
            }).start();

        }
    }

    /**
     * A stopped uploader keeps its state, so a failure is not turned into a pause. The cancelled
     * flag is set in both cases and is cleared again only by the upload methods and the WX image
     * start action.
     */
    private void pauseWxPhoto() {
        if (!wxPhotoUploader.isStopped()) {
            wxPhotoUploader.setUploadState(2);
        }
        wxPhotoUploader.setCancelled(true);
    }

    private void pauseWxVideo() {
        if (!wxVideoUploader.isStopped()) {
            wxVideoUploader.setUploadState(2);
        }
        wxVideoUploader.setCancelled(true);
    }

    private void pauseWxFile() {
        if (!wxFileUploader.isStopped()) {
            wxFileUploader.setUploadState(2);
        }
        wxFileUploader.setCancelled(true);
    }

    /**
     * PV counterpart of the pause helpers, using setTransferStatus instead of setUploadState.
     */
    private void pausePvImage() {
        if (!pvImageUploader.isStopped()) {
            pvImageUploader.setTransferStatus(2);
        }
        pvImageUploader.setCancelled(true);
    }

    private void pausePvVideo() {
        if (!pvVideoUploader.isStopped()) {
            pvVideoUploader.setTransferStatus(2);
        }
        pvVideoUploader.setCancelled(true);
    }

    /**
     * In mode 2, WxScanTask only removes missing files and PvScanTask scans no folders, so both go
     * almost straight to their finish handlers, which in mode 2 also ignore manual pauses. Called
     * on connectivity changes.
     */
    private void scanAll() {
        new WxScanTask(2).execute();
        new PvScanTask(2).execute();
    }


    /**
     * Asks MediaStoreHelper for photo directories and appends the parent folder of each
     * directory's cover image to BACKUP_IMAGE_FOLDER_PATH_KEY, followed by a comma (for example
     * "/sdcard/DCIM/Camera,"), which is the format splitPaths expects. Entries with no cover, the
     * ALL entry, MicroMsg folders and the PhiBox folder are skipped. A new ImageScanTask starts
     * once the callback has processed the list.
     */
    private void loadPhotoDirs() {
        MediaStoreHelper.getPhotoDirs(BaseApplication.getInstance(),
                new MediaStoreHelper.PhotosResultCallback() {
                    @Override
                    public void onResultCallback(List<PhotoDirectory> dirs) {
                        for (PhotoDirectory directory : dirs) {
                            if (TextUtils.isEmpty(directory.getCoverPath())) {
                                continue;
                            }
                            File dir = new File(directory.getCoverPath());
                            if (dir.getParent().contains("/tencent/MicroMsg")
                                    || dir.getParent().contains("/Tencent/MicroMsg")) {
                                continue;
                            }
                            if (directory.getId().equals("ALL")) {
                                continue;
                            }
                            if (dir.getParent().contains(Environment.getExternalStorageDirectory() + "/PhiBox/")) {
                                continue;
                            }
                            // The preference is read and rewritten on every loop pass, so the
                            // appended folders accumulate across the loop.
                            String dirs1 = PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, "");
                            PrefsUtils.putString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, dirs1 + dir.getParent() + ",");
                        }

                        if (pvPhotoTask != null) {
                            pvPhotoTask = null;
                        }
                        pvPhotoTask = new ImageScanTask();
                        pvPhotoTask.execute();
                    }
                }, false);
    }


    /**
     * Queries MediaStore for every video path and takes each parent folder once, using a HashSet
     * to drop repeats. MicroMsg and PhiBox folders are skipped. For each folder it counts the
     * video files by extension, and appends the folder plus a comma to
     * BACKUP_VIDEO_FOLDER_PATH_KEY only when that count is above zero. Runs on the caller's
     * thread, here the receiver's main thread, then starts a new VideoScanTask.
     */
    private void loadVideoDirs() {
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = BaseApplication.getInstance().getContentResolver();
        Cursor mCursor = mContentResolver.query(mImageUri, new String[]{
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC ");

        Set<String> mDirPaths = new HashSet<>();
        if (mCursor != null) {
            try {
                while (mCursor.moveToNext()) {
                    // 获取视频的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    //文件夹名称
                    String name = mCursor.getString(mCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    //获取该视频的父路径名
                    File parentFile = new File(path).getParentFile();
                    // getParentFile returns null for a bare file name with no folder part, which
                    // has no folder to record.
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPath = parentFile.getAbsolutePath();
                    if (dirPath.contains("/tencent/MicroMsg")
                            || dirPath.contains("/Tencent/MicroMsg")) {
                        continue;
                    }
                    if (dirPath.contains(Environment.getExternalStorageDirectory() + "/PhiBox/")) {
                        continue;
                    }
                    //利用一个HashSet防止多次扫描同一个文件夹
                    if (mDirPaths.contains(dirPath)) {
                        continue;
                    } else {
                        mDirPaths.add(dirPath);
                        MediaFolderItem mediaFolderItem = new MediaFolderItem();
                        mediaFolderItem.setCoverImagePath(path);
                        mediaFolderItem.setName(name);
                        mediaFolderItem.setDirPath(dirPath);
                        FilenameFilter filenameFilter = new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                // mp4 is matched on the lower-cased extension, so "clip.MP4" gives
                                // "MP4", which lowercases to "mp4" and matches. The other suffixes
                                // are compared case-sensitively against the whole name, which is
                                // why MPEG is listed in both cases.
                                String ext = filename.substring(filename.lastIndexOf(".") + 1);
                                return ext.toLowerCase().endsWith("mp4") || filename.endsWith("flv")
                                        || filename.endsWith("mkv") || filename.endsWith("m3u8")
                                        || filename.endsWith("wmv") || filename.endsWith("mpeg")
                                        || filename.endsWith("MPEG") || filename.endsWith("avi")
                                        || filename.endsWith("3gp") || filename.endsWith("mov")
                                        || filename.endsWith("f4v") || filename.endsWith("rmvb");
                            }
                        };
                        int videoCount = 0;
                        String[] files = parentFile.list(filenameFilter);
                        if (files != null) {
                            videoCount = files.length;
                        }
                        mediaFolderItem.setCount(mediaFolderItem.getCount() + videoCount);
                        // Only folders that actually contain at least one matching file are added
                        // to the backup list.
                        if (videoCount > 0) {
                            String dirs = PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, "");
                            PrefsUtils.putString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, dirs + dirPath + ",");
                        }

                    }
                }
            } catch (Exception e) {
                // Any exception ends the cursor walk early; folders already appended stay in the
                // preference, and the cursor is still closed below.
                e.printStackTrace();
            } finally {
                if (mCursor != null) {
                    mCursor.close();
                }
            }
        }

        if (pvVideoTask != null) {
            pvVideoTask = null;
        }
        pvVideoTask = new VideoScanTask();
        pvVideoTask.execute();
    }

    /**
     * Current scan tasks, kept so the stop_load actions and stopAllBackups can cancel them.
     */
    VideoScanTask pvVideoTask;
    ImageScanTask pvPhotoTask;

    /**
     * Can be called from any thread. Upload callbacks and worker threads use it to pass control to
     * the handler on the main thread.
     */
    private void sendMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Same as sendMessage, but also carries obj, used for the transfer id in message 6.
     */
    private void sendMessageWithObject(int what, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Builds a fresh record with 0 percent and not cancelled, and lets saveOrMergeItem store it or
     * merge it by id. Only PV/image and PV/video get a display name; any other id is saved without
     * one.
     */
    private void updateTransferItem(String fileId, int status) {
        TransferItem item = new TransferItem();
        item.setFileId(fileId);
        item.setStatus(status);
        if (fileId.equals("PV/image")) {
            item.setName(getString(R.string.pv_image_title));
        } else if (fileId.equals("PV/video")) {
            item.setName(getString(R.string.pv_video_title));
        }
        item.setPercent(0d);
        item.setIscancel(false);
        TransferItemManager.getInstance().saveOrMergeItem(item);
    }

    // 检测待上传列表
    private void checkTransferList(ArrayList<TransferItem> transfers) {

        // Runs on the worker thread started by message 5. A category is restarted through message
        // 6 only when its silent condition check passes (the Wi-Fi variant for WX), the record is
        // neither uploading nor paused, and it has not been paused manually. The prefix checks are
        // independent ifs, so each record is tested against all five prefixes.
        for (int i = 0; i < transfers.size(); i++) {
            TransferItem ti = transfers.get(i);
            if (ti.getFileId().startsWith("PV/image")) {
                if (BackupConditions.checkBackupSilently()) {
                    if (ti.getStatus() != TransferItem.STATUS_UPLOADING
                            && ti.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE) {
                        if (!isManualPaused("PV/image")) {
                            sendMessageWithObject(6, ti.getFileId());
                        }
                    }
                }
            }
            if (ti.getFileId().startsWith("PV/video")) {
                if (BackupConditions.checkBackupSilently()) {
                    if (ti.getStatus() != TransferItem.STATUS_UPLOADING
                            && ti.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE) {
                        if (!isManualPaused("PV/video")) {
                            sendMessageWithObject(6, ti.getFileId());
                        }
                    }

                }
            }
            if (ti.getFileId().startsWith("WX/image")) {
                if (BackupConditions.checkWifiBackupSilently()) {
                    if (ti.getStatus() != TransferItem.STATUS_UPLOADING
                            && ti.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE) {
                        if (!isManualPaused("WX/image")) {
                            sendMessageWithObject(6, ti.getFileId());
                        }
                    }
                }
            }
            if (ti.getFileId().startsWith("WX/video")) {
                if (BackupConditions.checkWifiBackupSilently()) {
                    if (ti.getStatus() != TransferItem.STATUS_UPLOADING
                            && ti.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE) {
                        if (!isManualPaused("WX/video")) {
                            sendMessageWithObject(6, ti.getFileId());
                        }
                    }
                }
            }
            if (ti.getFileId().startsWith("WX/other")) {
                if (BackupConditions.checkWifiBackupSilently()) {
                    if (ti.getStatus() != TransferItem.STATUS_UPLOADING
                            && ti.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE) {
                        if (!isManualPaused("WX/other")) {
                            sendMessageWithObject(6, ti.getFileId());
                        }
                    }
                }
            }

        }
    }

    /**
     * Runs scanVideoFolder on each stored video folder in list order.
     */
    private void scanPvPathList(List<String> pathList) {
        for (int i = 0; i < pathList.size(); i++) {
            scanVideoFolder(pathList.get(i));
        }
    }

    /**
     * Requires onCreate to have run, since before that the static uploader is null.
     */
    public static boolean isWxPhotoRunning() {
        return wxPhotoUploader.isUploading();
    }

    /**
     * Returns the manual-pause flag of the uploading record for fileId, or false when no such
     * record exists. It is called both from worker threads and from the main thread.
     */
    public static boolean isManualPaused(String fileId) {
        TransferItem ti = TransferItemManager.getInstance().findUploadingByFileId(
                fileId);
        if (ti != null) {
            return ti.isManualPause();
        }
        return false;
    }

    /**
     * 480 * 1000 ms is eight minutes. Used for message 5 and for the retry reset, message 8.
     */
    private void sendDelayedMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessageDelayed(msg, 480 * 1000);
    }

    // 查找视频文件夹
    private void scanVideoFolder(String folderName) {
        // Lists only the folder's direct children and passes each one whose name ends in a listed
        // video suffix to MediaItemManager.addFile as "video". A missing folder or a null listing
        // adds nothing. Only .mpeg and .f4v appear in two cases; the other suffixes must match
        // case exactly.
        List<String> videoArrays = new ArrayList<>();
        File videoDir = new File(folderName);
        if (videoDir.exists()) {
            File[] videos = videoDir.listFiles();
            if (videos != null) {
                for (File video : videos) {
                    if (!video.isDirectory() && video.getName().endsWith("mp4") || video.getName().endsWith(".flv")
                            || video.getName().endsWith(".mkv") || video.getName().endsWith(".m3u8")
                            || video.getName().endsWith(".wmv") || video.getName().endsWith(".mpeg")
                            || video.getName().endsWith(".MPEG")
                            || video.getName().endsWith(".avi") || video.getName().endsWith(".3gp")
                            || video.getName().endsWith(".mov") || video.getName().endsWith(".f4v")
                            || video.getName().endsWith(".F4V")
                            || video.getName().endsWith(".rmvb")) {
                        videoArrays.add(video.getAbsolutePath());
                        MediaItemManager.getInstance().addFile(video, "video");
                    }
                }
            }
        }
    }

    /**
     * Runs scanImageFolder on each path; PvScanTask passes it the image folder list.
     */
    private void scanVideoFolders(List<String> pathList) {
        for (int i = 0; i < pathList.size(); i++) {
            scanImageFolder(pathList.get(i));
        }
    }

    /**
     * Requires onCreate to have run, like the other static running checks.
     */
    public static boolean isWxVideoRunning() {
        return wxVideoUploader.isUploading();
    }

    /**
     * Drops the last character before splitting on commas, so it relies on the stored string
     * ending with the comma that loadPhotoDirs and loadVideoDirs append. For example "/a,/b,"
     * becomes "/a,/b" and then ["/a", "/b"]. Null or empty input gives an empty list.
     */
    private List<String> splitPaths(String path) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(path)) {
            String[] aa = path.substring(0, path.length() - 1).split(",");
            for (int i = 0; i < aa.length; i++) {
                list.add(aa[i]);
            }
        }
        return list;
    }

    /**
     * Ten-second delay, used once from onCreate for message 9.
     */
    private void sendDelayedMessageShort(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        handler.sendMessageDelayed(msg, 10 * 1000);
    }

    public static boolean isWxFileRunning() {
        return wxFileUploader.isUploading();
    }

    // 查找图片文件夹
    private void scanImageFolder(String folderName) {
        List<String> imageArrays = new ArrayList<String>();
        File videoDir = new File(folderName);
        if (videoDir.exists()) {
            File[] videos = videoDir.listFiles();
            if (videos != null) {
                for (File video : videos) {
                    if (!video.isDirectory()) {
                        if ((video.getName().toLowerCase().endsWith(".jpg") || video.getName().toLowerCase().endsWith(".png")
                                || video.getName().toLowerCase().endsWith(".gif")
                                || video.getName().toLowerCase().endsWith(".bmp") || video.getName().toLowerCase().endsWith(
                                ".tiff")) || video.getName().toLowerCase().endsWith(".jpeg")) {
                            imageArrays.add(video.getAbsolutePath());
                            MediaItemManager.getInstance().addFile(video, "image");
                        }
                    }
                }
            }
        }
    }

    public static boolean isPvImageRunning() {
        return pvImageUploader.isTransferring();
    }

    public static boolean isPvVideoRunning() {
        return pvVideoUploader.isTransferring();
    }

    /**
     * Lets other classes reach the shared uploader; returns null before onCreate has run.
     */
    public static BackupWXAction getWxPhotoUploader() {
        return wxPhotoUploader;
    }

    public static BackupWXAction getWxVideoUploader() {
        return wxVideoUploader;
    }

    public static BackupWXAction getWxFileUploader() {
        return wxFileUploader;
    }

    public static PvBackupAction getPvImageUploader() {
        return pvImageUploader;
    }

    public static PvBackupAction getPvVideoUploader() {
        return pvVideoUploader;
    }

    /**
     * 重新刷新上传队列
     */
    private void refreshBackupQueue() {
        // Fetches TransferManager with the application instance rather than the service as
        // context.
        TransferManager.getInstance(BaseApplication.getInstance()).resumeUnfinishedTransfers();
    }

    /**
     * Permission-aware registration for the contacts observer. Without READ_CONTACTS the flag is
     * cleared and the observer is unregistered; an exception from unregistering an observer that
     * was never registered is caught and logged. With the permission, it registers only when the
     * flag was false, so repeated calls do not add the observer twice.
     */
    private void updateContactsObserver() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            contactsPermissionGranted = false;
            if (contactsObserver != null) {
                try {
                    getContentResolver().unregisterContentObserver(contactsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (!contactsPermissionGranted) {
                contactsPermissionGranted = true;
                getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactsObserver);
            }
        }

    }

    /**
     * All three observers are created before any is registered, so contactsObserver is non-null on
     * both registration paths. The media observers listen on the external URIs without
     * descendants. The contacts observer goes through the permission check on API 26 and above and
     * is registered directly on older levels.
     */
    private void registerContentObservers() {
        imageObserver = new MediaContentObserver(this, handler, 0);
        videoObserver = new MediaContentObserver(this, handler, 1);
        contactsObserver = new ContactObserver(handler);
        getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, imageObserver);
        getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, videoObserver);
        if (Build.VERSION.SDK_INT > 25) {
            updateContactsObserver();
        } else {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, contactsObserver);
        }


    }

    /**
     * Runs on the main thread for each action registered in registerActions and turns it into
     * upload starts, pauses, scans or record changes.
     */
    class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every intent that reaches this point matched the filter, so the action is one of the
            // registered strings.
            switch (intent.getAction()) {
                // Starts the PV image chain only when auto backup is on and the uploader is not
                // already transferring, so repeated start broadcasts cannot start a second chain.
                // If the condition check fails, a failure is recorded instead.
                case "start_image_backup_action":
                    if (AppSettings.isAutoBackupPhoto()) {
                        if (!pvImageUploader.isTransferring()) {
                            if (BackupConditions.checkBackupWithToast()) {
                                uploadPvImage();
                            } else {
                                pvImageUploader.updateTransferStatus("PV/image",
                                        TransferItem.STATUS_UPLOAD_FAIL);
                                pvImageUploader.setTransferStatus(3);
                            }
                        }
                    }
                    break;
                case "stop_image_backup_action":
                    pausePvImage();
                    break;
                case "start_video_backup_action":
                    if (AppSettings.isAutoBackupVideo()) {
                        if (!pvVideoUploader.isTransferring()) {
                            if (BackupConditions.checkBackupWithToast()) {
                                uploadPvVideo();
                            } else {
                                pvVideoUploader.updateTransferStatus("PV/video",
                                        TransferItem.STATUS_UPLOAD_FAIL);
                                pvVideoUploader.setTransferStatus(3);
                            }

                        }
                    }
                    break;
                case "stop_video_backup_action":
                    pausePvVideo();
                    break;
                // The WX start branches check the setting and the Wi-Fi condition but not
                // isUploading. onWxScanFinished checks that before it sends these actions.
                case "start_wx_image_backup_action":
                    if (AppSettings.isAutoWxPhoto()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            wxPhotoUploader.setUploadState(1);
                            wxPhotoUploader.setCancelled(false);
                            uploadWxPhoto();
                        } else {
                            wxPhotoUploader.addTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL);
                            wxPhotoUploader.setUploadState(3);
                        }
                    }
                    break;
                case "stop_wx_image_backup_action":
                    pauseWxPhoto();
                    break;
                case "start_wx_video_backup_action":
                    if (AppSettings.isAutoWxVideo()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            uploadWxVideo();
                        } else {
                            wxVideoUploader.addTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL);
                            wxVideoUploader.setUploadState(3);
                        }
                    }
                    break;
                case "stop_wx_video_backup_action":
                    pauseWxVideo();
                    break;
                case "start_wx_file_backup_action":
                    if (AppSettings.isAutoWxFile()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            uploadWxFile();
                        } else {
                            wxFileUploader.addTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL);
                            wxFileUploader.setUploadState(3);
                        }
                    }
                    break;
                case "stop_wx_file_backup_action":
                    pauseWxFile();
                    break;
                case "clear_service_count_action":
                    // Resets both counters to 0; no other case reads them.
                    pvServiceCount = 0;
                    wxServiceCount = 0;
                    break;
                case "check_pv_photo_autobackup":
                    // Marks PV/image as waiting, then scans only the image folders (mode 0); the
                    // scan's finish handler may then start the upload.
                    updateTransferItem("PV/image", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                    new PvScanTask(0).execute();
                    break;

                case "check_pv_video_autobackup":
                    updateTransferItem("PV/video", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                    new PvScanTask(1).execute();
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    // A missing level extra reads as 0, which counts as below 15. With
                    // pause-by-charge enabled, every running uploader is paused right after its
                    // condition check is called, and the check's return value is not used. The
                    // null checks let this branch skip uploaders that do not exist yet.
                    BatteryInfo.batteryLevel = intent.getIntExtra("level",0);
                    if(BatteryInfo.batteryLevel < 15){
                        if(AppSettings.isAutoPauseBackupByCharge()){
                            if(pvImageUploader!=null){
                                if(pvImageUploader.isTransferring()){
                                    BackupConditions.checkBackupWithToast();
                                    pausePvImage();
                                }
                            }
                            if(pvVideoUploader!=null){
                                if(pvVideoUploader.isTransferring()){
                                    BackupConditions.checkBackupWithToast();
                                    pausePvVideo();
                                }
                            }
                            if(wxPhotoUploader!=null){
                                if(wxPhotoUploader.isUploading()){
                                    BackupConditions.checkWifiBackupWithToast();
                                    pauseWxPhoto();
                                }
                            }
                            if(wxVideoUploader!=null){
                                if(wxVideoUploader.isUploading()){
                                    BackupConditions.checkWifiBackupWithToast();
                                    pauseWxVideo();
                                }
                            }
                            if(wxFileUploader!=null){
                                if(wxFileUploader.isUploading()){
                                    BackupConditions.checkWifiBackupWithToast();
                                    pauseWxFile();
                                }
                            }
                        }
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // 无网络或首次扫描未完成时暂停所有传输
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()) || initialized) {
                        Log.i(TAG, "no net");
                        TransferManager.getInstance(context).pauseAllTransfers();
                        break;
                    }
                    // On Wi-Fi, the first broadcast and any broadcast more than 3 s after the
                    // previous one run scanAll and onNetConnected. Skipped broadcasts still move
                    // lastWifiTime forward, so broadcasts at 0 s, 2 s and 4 s act only once, and a
                    // later one at 8 s acts again.
                    if (NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {
                        if (lastWifiTime == 0) {
                            lastWifiTime = System.currentTimeMillis();
                            scanAll();
                            TransferManager.getInstance(context).onNetConnected();
                            break;
                        }
                        long nowMills = System.currentTimeMillis();
                        if (nowMills - lastWifiTime > 3 * 1000) {
                            scanAll();
                            TransferManager.getInstance(context).onNetConnected();
                            lastWifiTime = nowMills;
                        } else {
                            lastWifiTime = nowMills;
                        }

                    } else {
                        // On mobile data the same scheme uses a 2 s gap. Before scanning, the WX
                        // uploaders are paused when the Wi-Fi condition fails, and the PV
                        // uploaders when the general condition fails; the scans' finish handlers
                        // check those conditions again.
                        Log.i(TAG, "mobile");
                        if (lastMobileTime == 0) {
                            lastMobileTime = System.currentTimeMillis();
                            if (!BackupConditions.checkWifiBackupSilently()) {
                                pauseWxVideo();
                                pauseWxPhoto();
                                pauseWxFile();
                            }
                            if (!BackupConditions.checkBackupSilently()) {
                                pausePvVideo();
                                pausePvImage();
                            }
                            scanAll();
                            TransferManager.getInstance(context).onNetConnected();
                        } else {
                            long nowMills = System.currentTimeMillis();
                            if (nowMills - lastMobileTime > 2 * 1000) {
                                if (!BackupConditions.checkWifiBackupSilently()) {
                                    pauseWxVideo();
                                    pauseWxPhoto();
                                    pauseWxFile();
                                }
                                if (!BackupConditions.checkBackupSilently()) {
                                    pausePvVideo();
                                    pausePvImage();
                                }
                                scanAll();
                                TransferManager.getInstance(context).onNetConnected();
                                lastMobileTime = nowMills;
                            } else {
                                lastMobileTime = nowMills;
                            }

                        }
                    }
                    break;
                case "quick_check_bp_list_action":
                    // Schedules retry message 7 fifteen seconds later.
                    scheduleQueueCheck();
                    break;
                case "load_photo_backup_db_action":
                    updateTransferItem("PV/image", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                    ToastUtils.showShortToastText("自动备份相册已开启");
                    AppSettings.setTransferImg(true);
                    // An empty folder preference means no folders have been found yet, so they are
                    // loaded from MediaStore first; otherwise the stored folders are scanned
                    // directly.
                    if (TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""))) {
                        loadPhotoDirs();
                    } else {
                        if (pvPhotoTask != null) {
                            pvPhotoTask = null;
                        }
                        pvPhotoTask = new ImageScanTask();
                        pvPhotoTask.execute();
                    }
                    break;
                case "load_video_backup_db_action":
                    updateTransferItem("PV/video", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                    ToastUtils.showShortToastText("自动备份视频已开启");
                    // The video branch sets the same setTransferImg flag as the photo branch.
                    AppSettings.setTransferImg(true);

                    if (TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""))) {
                        loadVideoDirs();
                    } else {
                        if (pvVideoTask != null) {
                            pvVideoTask = null;
                        }
                        pvVideoTask = new VideoScanTask();
                        pvVideoTask.execute();
                    }
                    break;
                case "stop_load_photo_backup_db_action":
                    // The scan task is cancelled only while it is RUNNING; a pending or finished
                    // task stays in the field. Then every waiting record with id PV/image is
                    // deleted from the transfer list.
                    if (pvPhotoTask != null) {
                        if (!pvPhotoTask.isCancelled()) {
                            if (pvPhotoTask.getStatus() == AsyncTask.Status.RUNNING) {
                                pvPhotoTask.cancel(true);
                                pvPhotoTask = null;
                            }
                        }
                    }
                    List<TransferItem> list = TransferItemManager.getInstance().getUploadWaitingPvWxItems();
                    for (TransferItem ti : list) {
                        if (ti.getFileId().equals("PV/image")) {
                            TransferItemManager.getInstance().deleteById(ti.getId());
                        }
                    }
                    break;
                case "stop_load_video_backup_db_action":
                    // Same as the photo stop, for pvVideoTask and waiting PV/video records.
                    if (pvVideoTask != null) {
                        if (!pvVideoTask.isCancelled()) {
                            if (pvVideoTask.getStatus() == AsyncTask.Status.RUNNING) {
                                pvVideoTask.cancel(true);
                                pvVideoTask = null;
                            }
                        }
                    }
                    List<TransferItem> list1 = TransferItemManager.getInstance().getUploadWaitingPvWxItems();
                    for (TransferItem ti : list1) {
                        if (ti.getFileId().equals("PV/video")) {
                            TransferItemManager.getInstance().deleteById(ti.getId());
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Refreshes the WX file table in the background, then starts any WX category that has work, on
     * the main thread. Mode 2 (from scanAll) skips the download-directory scan and ignores manual
     * pauses when it finishes; every other mode scans and respects them. The result is always
     * null.
     */
    class WxScanTask extends AsyncTask<String, Integer, Integer> {
        int mode = invalidId;
        public WxScanTask() {
        }

        public WxScanTask(int flag) {
            this.mode = flag;
        }

        protected Integer onScanWxData(String... params) {
            // Runs on the AsyncTask worker thread. removeMissingFiles runs in every mode, so even
            // mode 2 drops entries for files that are gone.
            WXFileItemDataManager.getInstance().removeMissingFiles();
            if (mode != 2) {
                FileUtil.scanDownloadDirs();
            }
            return null;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return onScanWxData(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onWxScanFinished(result);
        }

        /**
         * For image, video and other files, a start broadcast is sent only when the setting is on,
         * the category is not manually paused (mode 2 overrides this), no pause has been
         * requested, the Wi-Fi condition passes, the uploader is idle and an item marked
         * STATUS_NO_BACKUP exists. The record is marked uploading before the broadcast is sent.
         */
        protected void onWxScanFinished(Integer result) {
            super.onPostExecute(result);
            wxScanFinished = true;
            Log.i(TAG, "isWXScanFinished");
            if (AppSettings.isAutoWxPhoto()) {
                if (!isManualPaused("WX/image") || mode == 2) {
                    if (!wxPhotoUploader.isPauseRequested()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            if (!wxPhotoUploader.isUploading()) {
                                WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image",
                                        MediaItem.STATUS_NO_BACKUP);
                                if (wi != null) {
                                    wxPhotoUploader.addTransferRecord("WX/image",
                                            TransferItem.STATUS_UPLOADING);
                                    sendBroadcast(new Intent(
                                            "start_wx_image_backup_action"));
                                }
                            }
                        }
                    }
                }
            }

            if (AppSettings.isAutoWxVideo()) {
                if (!isManualPaused("WX/video") || mode == 2) {
                    if (!wxVideoUploader.isPauseRequested()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            if (!wxVideoUploader.isUploading()) {
                                WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("video",
                                        MediaItem.STATUS_NO_BACKUP);
                                if (wi != null) {
                                    wxVideoUploader.addTransferRecord("WX/video",
                                            TransferItem.STATUS_UPLOADING);
                                    sendBroadcast(new Intent(
                                            "start_wx_video_backup_action"));
                                }
                            }
                        }

                    }
                }
            }
            if (AppSettings.isAutoWxFile()) {
                if (!isManualPaused("WX/other") || mode == 2) {
                    if (!wxFileUploader.isPauseRequested()) {
                        if (BackupConditions.checkWifiBackupWithToast()) {
                            if (!wxFileUploader.isUploading()) {
                                WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(Arrays.asList("other", "amr", "txt"),
                                        MediaItem.STATUS_NO_BACKUP);
                                if (wi != null) {
                                    wxFileUploader.addTransferRecord("WX/other",
                                            TransferItem.STATUS_UPLOADING);
                                    sendBroadcast(new Intent(
                                            "start_wx_file_backup_action"));
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

    }

    /**
     * Folder scan for PV media. Mode -1 scans image then video folders, 0 scans only images, 1 (or
     * any positive mode except 2) scans only videos, and 2 scans nothing. After each scan,
     * removeMissingFiles receives the same comma-joined folder string.
     */
    class PvScanTask extends AsyncTask<String, Integer, Integer> {

        int mode = invalidId;

        public PvScanTask() {

        }

        public PvScanTask(int flag) {
            this.mode = flag;
        }

        protected Integer onScanPaths(String... params) {
            if (mode < 0) {
                scanVideoFolders(splitPaths(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,
                        "")));
                MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""));
                scanPvPathList(splitPaths(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,
                        "")));
                MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""));
            } else if (mode == 0) {
                scanVideoFolders(splitPaths(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,
                        "")));
                MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""));
            } else if (mode > 0 && mode != 2) {
                scanPvPathList(splitPaths(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,
                        "")));
                MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""));
            }


            return null;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return onScanPaths(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onPvScanFinished(result);
        }

        /**
         * Clearing initialized here means connectivity broadcasts stop pausing everything once the
         * first PV scan has finished. Each category starts only if its setting is on, it is not
         * manually paused (or mode is 2) and its uploader is not paused. A failed condition check
         * marks it failed with status 3, and a paused uploader gets a pause record instead.
         */
        protected void onPvScanFinished(Integer result) {

            pvScanFinished = true;
            initialized = false;
            scanning = false;
            Log.i(TAG, "isPVScanFinished");


            if (AppSettings.isAutoBackupPhoto() && (!isManualPaused("PV/image") || mode == 2)
                    && !pvImageUploader.isPaused()) {
                if (BackupConditions.checkBackupWithToast()) {
                    MediaItem mi = MediaItemManager.getInstance()
                            .findFirstByFolderAndStatus("image",
                                    PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                                    MediaItem.STATUS_NO_BACKUP);
                    if (mi != null) {
                        pvImageUploader.updateTransferStatus("PV/image",
                                TransferItem.STATUS_UPLOADING);
                        sendBroadcast(new Intent(
                                "start_image_backup_action"));
                    }
                } else {
                    pvImageUploader.updateTransferStatus("PV/image",
                            TransferItem.STATUS_UPLOAD_FAIL);
                    pvImageUploader.setTransferStatus(3);
                }

            } else if (pvImageUploader.isPaused()) {
                pvImageUploader.recordTransferItem("PV/image",
                        TransferItem.STATUS_UPLOADING_PAUSE, true);
            }
            if (AppSettings.isAutoBackupVideo() && (!isManualPaused("PV/video") || mode == 2)
                    && !pvVideoUploader.isPaused()) {
                if (BackupConditions.checkBackupWithToast()) {
                    MediaItem mi = MediaItemManager.getInstance()
                            .findFirstByFolderAndStatus("video",
                                    PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                                    MediaItem.STATUS_NO_BACKUP);
                    // Returning here skips only the trailing lines, which repeat the scanning
                    // reset done at the top and call the superclass.
                    if (mi == null) {
                        return;
                    }
                    pvVideoUploader.updateTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOADING);
                    sendBroadcast(new Intent(
                            "start_video_backup_action"));
                } else {
                    pvVideoUploader.updateTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOAD_FAIL);
                    pvVideoUploader.setTransferStatus(3);
                }

            } else if (pvVideoUploader.isPaused()) {
                pvVideoUploader.recordTransferItem("PV/video",
                        TransferItem.STATUS_UPLOADING_PAUSE, true);
            }

            scanning = false;
            super.onPostExecute(result);

        }

        @Override
        protected void onPreExecute() {
            // Only the targeted scans (modes 0 and 1) set scanning; the default scan and mode 2
            // leave it unchanged.
            if (mode == 0 || mode == 1) {
                scanning = true;
            }

            super.onPreExecute();
        }

    }

    /**
     * 15秒后检查上传队列
     */
    public void scheduleQueueCheck() {
        // Each call adds another message 7 without removing earlier ones, so several can be
        // pending at once until resumeQueued clears them.
        Message msg = Message.obtain();
        msg.what = 7;
        handler.sendMessageDelayed(msg, 15000);
    }

    /**
     * Goes through the failed uploads. For each category prefix that still has an unbacked item
     * and passes the silent condition check, it marks the record uploading and sends the start
     * broadcast. If anything restarted, another check is scheduled in 15 s. If nothing restarted,
     * pending message 7s are removed, which stops the retry loop until quick_check_bp_list_action
     * schedules it again.
     */
    public void resumeQueued() {
        ArrayList<TransferItem> failedTransfers = (ArrayList<TransferItem>) TransferItemManager.getInstance().getFailedUploads();
        boolean hasTransfer = false;
        if (failedTransfers != null) {
            for (int i = 0; i < failedTransfers.size(); i++) {
                TransferItem ti = failedTransfers.get(i);
                if (ti.getFileId().startsWith("WX/image")) {
                    WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image",
                            MediaItem.STATUS_NO_BACKUP);
                    if (wi == null) {
                        continue;
                    } else {
                        if (BackupConditions.checkWifiBackupSilently()) {
                            wxPhotoUploader.addTransferRecord("WX/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_image_backup_action"));
                            hasTransfer = true;
                        }
                    }
                } else if (ti.getFileId().startsWith("WX/video")) {
                    WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("video",
                            MediaItem.STATUS_NO_BACKUP);
                    if (wi == null) {
                        continue;
                    } else {
                        if (BackupConditions.checkWifiBackupSilently()) {
                            wxVideoUploader.addTransferRecord("WX/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_video_backup_action"));
                            hasTransfer = true;
                        }
                    }
                } else if (ti.getFileId().startsWith("WX/other")) {
                    WXFileItem wi = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(Arrays.asList("other", "amr", "txt"),
                            MediaItem.STATUS_NO_BACKUP);
                    if (wi == null) {
                        continue;
                    } else {
                        if (BackupConditions.checkWifiBackupSilently()) {
                            wxFileUploader.addTransferRecord("WX/other",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_wx_file_backup_action"));
                            hasTransfer = true;
                        }
                    }
                } else if (ti.getFileId().startsWith("PV/image")) {
                    MediaItem mi = MediaItemManager.getInstance()
                            .findFirstByFolderAndStatus("image",
                                    PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                                    MediaItem.STATUS_NO_BACKUP);
                    if (mi == null) {
                        continue;
                    } else {
                        if (BackupConditions.checkBackupSilently()) {
                            pvImageUploader.updateTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_image_backup_action"));
                            hasTransfer = true;
                        }
                    }
                } else if (ti.getFileId().startsWith("PV/video")) {
                    MediaItem mi = MediaItemManager.getInstance()
                            .findFirstByFolderAndStatus("video",
                                    PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                                    MediaItem.STATUS_NO_BACKUP);
                    if (mi == null) {
                        continue;
                    } else {
                        if (BackupConditions.checkBackupSilently()) {
                            pvVideoUploader.updateTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendBroadcast(new Intent(
                                    "start_video_backup_action"));
                            hasTransfer = true;
                        }
                    }
                }
            }
            if (!hasTransfer) {
                handler.removeMessages(7);
            } else {
                scheduleQueueCheck();
            }
        }
    }

    /**
     * Returns null, so clients cannot bind to this service; it only runs when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service-onBind");
        return null;
    }


    /**
     * Folders and the receiver are set up first, then observers and scans, and the five uploaders
     * last. Receiver callbacks, handler messages and AsyncTask onPostExecute all run on the main
     * thread, so none of them can reach an uploader before onCreate returns. The last two lines
     * start the eight-minute list check and the ten-second queue refresh.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "service-onCreate");
        super.onCreate();
        ensureDirectories();
        registerActions();
        startFileWatch();
        setupObservers();
        startInitialScans();
        wxPhotoUploader = new BackupWXAction(this);
        wxVideoUploader = new BackupWXAction(this);
        wxFileUploader = new BackupWXAction(this);
        pvImageUploader = new PvBackupAction(this);
        pvVideoUploader = new PvBackupAction(this);
        sendDelayedMessage(5);
        sendDelayedMessageShort(9);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Returns the superclass default start mode; the intent itself is not read.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Pauses uploads and cancels scans before unregistering the receiver, the file watcher and the
     * observers. It then removes every pending handler message, so the periodic message 5, retry
     * messages 7 and 8 and refresh message 9 do not fire after the service is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "service-onDestroy");
        stopAllBackups();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }

        if (fileWatcher != null) {
            fileWatcher.stopWatching();
        }

        if (imageObserver != null) {
            getContentResolver().unregisterContentObserver(imageObserver);
        }

        if (videoObserver != null) {
            getContentResolver().unregisterContentObserver(videoObserver);
        }


        if (contactsObserver != null) {
            getContentResolver().unregisterContentObserver(contactsObserver);
        }
        // 移除所有待处理消息
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
