/*
 * Runs the app's cloud uploads and downloads as queues whose state lives in TransferItemManager
 * rows, while two in-memory lists cap how many transfers run at once (one each by default). An
 * upload goes from a waiting row through an upload-token request, a Qiniu SDK upload and a final
 * server notification. A download goes from a waiting row through a download-address request to a
 * ranged HTTP GET that resumes from the partial local file. Every status change ends in
 * notifyTransferChanged, which frees the item's slot, starts the next waiting item and tells
 * registered listeners. Work from background threads and toasts is routed through one Handler.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.api.ResponseKeys;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkHelper;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.RequestParams;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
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
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton holding the transfer queues, the active download calls, the lazily built
 * Qiniu UploadManager and the listener list; reach it only through getInstance.
 */
public class TransferManager {

    /**
     * Aim tags passed to notifyTransferChanged and on to listeners; UPLOADING and DOWNLOADING
     * select which queue advances, NET_CHANGE advances neither and may carry a null item.
     */
    private static final String UPLOADING = "upload";
    private static final String DOWNLOADING = "download";
    private static final String NET_CHANGE = "net_change";

    /**
     * Handler message codes; the three NETWORK codes only refresh listeners, and the connect
     * variants also pull the next waiting item from the matching queue.
     */
    private static final int CONTINUE_UPLOAD_NETWORK_CONNECT = 0;
    private static final int CONTINUE_DOWNLOAD_NETWORK_CONNECT = 1;
    private static final int CONTINUE_UPLOAD_DOWNLOAD_NETWORK_DISCONNECT = 2;
    private static final int CONTINUE_UPLOAD = 3;
    private static final int CONTINUE_DOWNLOAD = 4;
    private static final int MOBILE_NETWORK_DISCONNECT = 5;
    private static final int SHOW_TOAST = 6;
    /**
     * Uses the same value as the server's 407 response code, which requestUploadToken maps to this
     * no-capacity toast.
     */
    private static final int SHOW_NO_SURPLUS = 407;

    /**
     * Replaced by each getInstance call, which stores the application context rather than the
     * caller's context.
     */
    private static TransferManager instance;
    private static Context appContext;
    /**
     * Sent unchanged as the file type and upload type arguments of every upload-token request.
     */
    private String uploadFileType = "0";
    private int uploadType = 2;
    /**
     * Concurrency caps compared against downloadingList and uploadingList sizes before a new
     * transfer is started.
     */
    private int maxDownloadTasks = 1;
    private int maxUploadTasks = 1;
    /**
     * Items currently holding a transfer slot; notifyTransferChanged removes an item once its
     * status leaves the in-progress state, and the clear methods empty them without stopping
     * transfers.
     */
    private ArrayList<TransferItem> downloadingList = new ArrayList<TransferItem>();
    private ArrayList<TransferItem> uploadingList = new ArrayList<TransferItem>();
    private ArrayList<ItemReadyListener> listeners = new ArrayList<ItemReadyListener>();
    /**
     * Active download calls keyed by item key, so a pause, delete or pause-all can cancel the HTTP
     * request; entries are dropped in the success and error callbacks.
     */
    private Map<String, RequestCall> downloadCalls = new HashMap<String, RequestCall>();
    /**
     * Built on the first upload and reused, so the recorder and zone settings are fixed for the
     * life of the singleton.
     */
    private UploadManager uploadManager;
    /**
     * A no-argument Handler binds to the Looper of the thread that creates the singleton, so the
     * first getInstance call must come from a thread with a Looper; every message below then runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // After connectivity returns, listeners refresh first and then the head of the
                // waiting upload queue is started.
                case CONTINUE_UPLOAD_NETWORK_CONNECT:
                    notifyTransferChanged(null, NET_CHANGE);
                    startNextUpload();
                    break;
                case CONTINUE_DOWNLOAD_NETWORK_CONNECT:
                    Log.i("FileOperateAction", "CONTINUE_DOWNLOAD_NETWORK_CONNECT");
                    notifyTransferChanged(null, NET_CHANGE);
                    startNextDownload();
                    break;
                case CONTINUE_UPLOAD_DOWNLOAD_NETWORK_DISCONNECT:
                    Log.i("FileOperateAction", "CONTINUE_U_D_NETWORK_DISCONNECT");
                    notifyTransferChanged(null, NET_CHANGE);
                    break;
                // Sent with an item just reset to waiting; since that status is not uploading,
                // notifyTransferChanged frees its slot and calls startNextUpload.
                case CONTINUE_UPLOAD:
                    TransferItem tt = (TransferItem) msg.obj;
                    if (tt != null) {
                        notifyTransferChanged(tt, UPLOADING);
                    }
                    break;
                case CONTINUE_DOWNLOAD:
                    TransferItem dd = (TransferItem) msg.obj;
                    if (dd != null) {
                        notifyTransferChanged(dd, DOWNLOADING);
                    }
                    break;
                case SHOW_NO_SURPLUS:
                    ToastUtils.showLongToast("超出剩余可用容量");
                    break;
                case MOBILE_NETWORK_DISCONNECT:
                    ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
                    break;
                case SHOW_TOAST:
                    ToastUtils.showLongToast((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Refreshes the stored application context on every call and creates the instance only on the
     * first call.
     */
    public static TransferManager getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new TransferManager();
        }
        return instance;
    }

    /**
     * Derives the next copy name for a file that already exists in dir, then loops through
     * uniqueName until the name is free. Examples: "photo.jpg" becomes "photo-1.jpg";
     * "photo-3.jpg" becomes "photo-4.jpg"; "a-b.jpg" has a non-numeric last segment and becomes
     * "a-b1.jpg". A null or empty name returns null, and any unexpected exception returns the
     * input name unchanged.
     */
    private static String generateCopyName(String dir, String name) {
        String newNameString = null;
        if (name == null || name.isEmpty()) {
            return newNameString;
        }
        try {
            String nameString = "";
            String extension = "";
            // Splits at the last dot only, so "a.tar.gz" keeps "a.tar" as the base and "gz" as the
            // extension; a name without a dot gets no extension back.
            if (name.contains(".")) {
                nameString = name.substring(0, name.lastIndexOf("."));
                extension = name.substring(name.lastIndexOf(".") + 1, name.length());
            } else {
                nameString = name;
            }
            String[] nameAndtype = {
                    nameString, extension
            };
            if (nameAndtype != null) {
                String name2 = nameAndtype[0];
                String type = nameAndtype[1];
                Log.i("FileOperateAction", "original name:::" + name2);
                String newName = null;
                if (name2.contains("-")) {
                    String[] nameArrays = name2.split("-");
                    // String.split drops trailing empty strings, so "photo-" yields last segment
                    // "photo", which is not numeric, and the result is "photo-1".
                    String mm = nameArrays[nameArrays.length - 1];
                    while (mm.contains("-")) {
                        String[] arrays = name2.split("-");
                        mm = arrays[arrays.length - 1];
                    }
                    // A numeric suffix too large for an int makes parseInt throw, and the inner
                    // catch then returns null instead of a name.
                    if (mm.matches("[0-9]+")) {
                        try {
                            int m = Integer.parseInt(mm) + 1;
                            int index = name2.lastIndexOf("-");
                            if (index != -1) {
                                newName = name2.substring(0, index + 1) + String.valueOf(m);
                                Log.i("FileOperateAction", "copy name:::" + newName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return newNameString;
                        }
                    } else {
                        newName = name2 + "1";
                    }
                } else {
                    newName = name2 + "-1";
                }
                if (!type.equals("")) {
                    newNameString = newName + "." + type;
                } else {
                    newNameString = newName;
                }
                newNameString = uniqueName(dir, newNameString);
                Log.d("FileOperateAction", "new copy name is " + newNameString);
            }
        } catch (Exception e) {
            e.printStackTrace();
            newNameString = name;

        }
        return newNameString;
    }

    /**
     * Handler messages let background threads such as those in pauseAllTransfers and
     * checkFailedTransfers trigger toasts and queue steps on the handler's thread.
     */
    private void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void sendMessageWithItem(int what, TransferItem transferItem) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = transferItem;
        handler.sendMessage(msg);
    }

    /**
     * Turns the SDK's fractional progress into a speed and a saved offset, at most once per 100 ms
     * since the last accepted update, because starttime is reset only when an update passes.
     * Example: size 10,000,000, stored percent 0.20, new percent 0.25 gives a previous offset of
     * 2,000,000, a new one of 2,500,000 and 500,000 bytes over the elapsed milliseconds. The size
     * must be a numeric string for Long.valueOf.
     */
    private void updateUploadProgress(final TransferItem transferItem, double percent) {
        long current = System.currentTimeMillis();
        long time = current - transferItem.getStarttime();
        long prevoffset = (long) (transferItem.getPercent() * Long.valueOf(transferItem.getSize()));
        long thisoffset = (long) (Long.valueOf(transferItem.getSize()) * percent);
        long offsetDiff = thisoffset - prevoffset;
        if (time > 100) {
            // A negative difference, for instance when the SDK reports a lower percent than
            // stored, is shown as zero speed instead of a negative rate.
            String speed = FileUtil.formatSpeed(offsetDiff >= 0 ? offsetDiff : 0, time);
            transferItem.setStarttime(current);
            transferItem.setLastoffset(thisoffset);
            transferItem.setPercent(percent);
            transferItem.setSpeed(speed + "");
            TransferItemManager.getInstance().updateUnlessDeleted(transferItem);
            notifyTransferChanged(transferItem, UPLOADING);
        }
    }

    /**
     * Uploads the local file with the server-issued token and key, then on success marks the item
     * as stored in Qiniu and hands off to notifyUploadServer; the slot is freed only when that
     * server call finishes. On failure or cancellation the row is deleted, saved as paused, or
     * marked failed, and notifyTransferChanged moves the queue on.
     */
    private void uploadToQiniu(final TransferItem item, String token, String key) {
        if (uploadManager == null) {
            try {
                // The recorder keeps resumable-upload progress files under the app's files
                // directory so an interrupted upload of the same file can continue rather than
                // restart.
                uploadManager = new UploadManager(new Configuration.Builder().urlConverter(UploadConfig.urlConverter).recorder(
                        new FileRecorder(appContext.getFilesDir() + "/" + "QiniuAndroid"),
                        new KeyGenerator() {
                            @Override
                            public String gen(String key, File file) {
                                // The record name is the URL-safe Base64 SHA-1 of absolute path
                                // plus last-modified time, so editing the file yields a new
                                // record; if hashing fails, a timestamp name is used and no
                                // earlier record is matched.
                                String path = file.getAbsolutePath();
                                long m = file.lastModified();
                                String recordKey = path + ":" + m;
                                String tempFileName = System.currentTimeMillis() + ".progress";
                                try {
                                    tempFileName = UrlSafeBase64.encodeToString(
                                            FileUtil.sha1Bytes(recordKey)) + ".progress";
                                } catch (NoSuchAlgorithmException e) {
                                    Log.e("QiniuLab", e.getMessage());
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("QiniuLab", e.getMessage());
                                }
                                return tempFileName;
                            }
                        }).zone(UploadConfig.getZone()).build());
            } catch (Exception e) {
                Log.e("QiniuLab", e.getMessage());
            }
        }
        final File localFile;
        localFile = new File(item.getLocalpath());
        StringMap params = RequestParams.createStringMapParams();
        // Custom variables come from RequestParams, MIME type is left to the SDK and CRC checking
        // is off; the cancellation signal polls the item's iscancel flag, which is how pause,
        // delete and pauseAllTransfers stop a running upload.
        UploadOptions options = new UploadOptions(UploadParams.toCustomVars(params), null, false, new UpProgressHandler() {
            @Override
            // progress 上传进度接口
            public void progress(String key, double percent) {
                updateUploadProgress(item, percent);
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return item.getIscancel();
            }
        });

        // Gives the first progress callback a baseline for its elapsed-time and speed calculation.
        item.setStarttime(System.currentTimeMillis());
        uploadManager.put(localFile, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                        // 完成上传
                        Log.i("FileOperateAction", "respInfo---" + respInfo + ",jsonData----" + jsonData
                                + ",transferItem====" + item.toString());
                        if (respInfo.isOK()) {
                            // The local last-modified time in milliseconds is sent as both ctime
                            // and mtime so the server copy keeps the local timestamp.
                            String ct = String.valueOf(localFile.lastModified());
                            item.setCtime(ct);// 本地时间戳保持一致
                            String persistentId = null;
                            try {
                                // A missing persistent id is logged and left null, and the server
                                // notification still proceeds.
                                persistentId = jsonData.getString(ResponseKeys.PERSISTENT_ID);
                                item.setPersistentid(persistentId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setStatus(TransferItem.STATUS_UPLOADQN_SUCCESS);
                            TransferItemManager.getInstance().updateUnlessDeleted(item);
                            notifyUploadServer(item, key, ct, ct, item.getMime(), persistentId); // 服务器通知
                        } else {
                            // A cancelled upload ends here: the deletion path drops the row, the
                            // pause path keeps it with paused status for a later resume.
                            if (item.getIscancel()) {
                                if (item.getStatus() == TransferItem.STATUS_UPLOAD_READY_DELETE) {
                                    Log.i("fcr_upload", "上传删除  删除数据库 ::" + item.getName());
                                    TransferItemManager.getInstance().deleteById(item.getId());
                                } else if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
                                    Log.i("fcr_upload", "上传取消  更新数据库");
                                    TransferItemManager.getInstance().updateUnlessDeleted(item);
                                }
                            } else {
                                Log.i("fcr_upload", "上传失败  更新数据库");
                                postToast("上传失败");
                                // Failure sets iscancel as well, the same pairing used by the
                                // other failure paths, and the failed row can be reset by
                                // checkFailedTransfers or resumeUnfinishedTransfers.
                                item.setIscancel(true);
                                item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                TransferItemManager.getInstance().updateUnlessDeleted(item);
                            }
                            notifyTransferChanged(item, UPLOADING);
                        }
                    }
                }, options);

    }

    /**
     * Final step of every stopped download: the saved offset is the file's actual length on disk,
     * so a resume continues from the bytes written. The flag true means a user pause; false means
     * failure, except a row already marked for deletion keeps that status. The closing notify
     * frees the download slot.
     */
    private void handleDownloadStop(TransferItem transferItem, boolean updateOfSetFromSdcard) {
        Log.i("FileOperateAction", "更新下载状态" + updateOfSetFromSdcard);
        File f = new File(transferItem.getLocalpath());
        transferItem.setIscancel(true);
        transferItem.setSpeed("0KB/s");
        transferItem.setOffset(String.valueOf(f.length()));
        if (updateOfSetFromSdcard) {
            transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
        } else {
            if (transferItem.getStatus() != TransferItem.STATUS_DOWNLOAD_READY_DELETE) {
                transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
            }
        }
        TransferItemManager.getInstance().updateUnlessDeleted(transferItem);
        notifyTransferChanged(transferItem, DOWNLOADING);
    }

    private void postToast(String msg) {
        Message m = new Message();
        m.what = SHOW_TOAST;
        m.obj = msg;
        handler.sendMessage(m);
    }

    /**
     * Starts the HTTP GET for a download, resuming from a partial file of the same name in the
     * download directory through a Range request. Example: size 1000 with 400 bytes on disk sends
     * "bytes=400-"; a file already at or beyond 1000 bytes is deleted and the request starts from
     * 0.
     */
    private void startDownloadRequest(String path, final TransferItem item) {
        String downloadDir = AppSettings.getDownloadPath();

        String rangeOfset = "0";
        Map<String, String> paramsMap = RequestParams.createHashMapParams();
        if (rangeOfset == null || TextUtils.isEmpty(rangeOfset)) {
            rangeOfset = "0";
        }
        File file = new File(downloadDir + "/" + item.getName());
        // A missing file reports length 0, so with a nonzero size it falls into neither branch and
        // the offset stays 0.
        if (file.exists() && file.length() < Long.valueOf(item.getSize())) {
            rangeOfset = String.valueOf(file.length());
        } else if (file.length() >= Long.valueOf(item.getSize())) {
            // 保护，先删除
            file.delete();
            rangeOfset = "0";
        }
        paramsMap.put("RANGE", "bytes=" + rangeOfset + "-");
        Log.i("yyy", "downloadDir---" + downloadDir + ",name ---" + item.getName() + ",offSet----" + rangeOfset
                + ",size---" + item.getSize());
        RequestCall sdfile = HttpHelper.createGetCall(item.getKey(), path, paramsMap);
        // If a call for this key is already stored it is kept and this new call is not registered,
        // so cancellation by key reaches the older call.
        if (!downloadCalls.containsKey(item.getKey())) {
            downloadCalls.put(item.getKey(), sdfile);
        }
        sdfile.execute(new FileDownloadCallback(downloadDir, item.getName()) {
            @Override
            public void onProgress(long currentBytes, long speed, int id) {
                super.onProgress(currentBytes, speed, id);
                // Example: 250 of 1000 bytes gives 0.25; each progress event also writes the row
                // and notifies listeners.
                float percent = 1.0f * currentBytes / Float.valueOf(item.getSize());
                item.setPercent(percent);
                item.setSpeed(FileUtil.formatTransferRate(speed));
                item.setOffset(currentBytes + "");
                updateDownloadItem(item); // 下载进度的更新
            }

            @Override
            public void onSuccess(File response, int id) {
                Log.i("ttt", "onResponse file----" + response.getAbsolutePath() + ",size ---" + item.getSize());
                downloadCalls.remove(item.getKey());
                // Only a file whose length equals the expected size counts as complete; any other
                // length is handled as a failed download.
                if (response.length() == (Long.valueOf(item.getSize()))) {
                    item.setStatus(TransferItem.STATUS_DOWNLOAD_COMPLETE);
                    item.setPercent(1.0);
                    String time = DateUtils.getCurrentDateTime();
                    item.setDate(time);
                    updateDownloadItem(item);
                    // Media files are announced to the media scanner so they show up in
                    // gallery-type apps.
                    if (FileUtil.isMediaMimeType(item.getMime())) {
                        scanMediaFile(response);
                    }
                } else {
                    Log.i("FileOperateAction", "size onError---" + response.length());
                    handleDownloadStop(item, false);
                }
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                downloadCalls.remove(item.getKey());
                Log.i("ttt", "onErrorKey 333 :::" + item.getKey() + ",downloadFile  onError e:::" + e.toString()
                        + ",i===" + i);
                // An error text containing 401 is taken as a rejected download credential;
                // clearing the URI makes the next attempt request a fresh address through
                // requestDownloadToken.
                if (e.toString().contains("401")) {
                    Log.i("ttt", "401 非法下载凭证");
                    item.setUri("");
                    handleDownloadStop(item, false);
                    return;
                }
                // Cancelling a call lands here, and the status set before the cancel decides the
                // outcome: paused keeps the partial file, marked-for-delete removes it, anything
                // else is a failure.
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE) {
                    Log.i("ttt", "主动停止 暂停");
                    handleDownloadStop(item, true);
                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_READY_DELETE) {
                    Log.i("ttt", "主动停止 删除");
                    FileUtil.deleteFile(item.getLocalpath());
                    handleDownloadStop(item, false);
                } else {
                    Log.i("ttt", "失败");
                    handleDownloadStop(item, false);
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // Routes this callback through the same completion check as onSuccess.
                onSuccess(response, id);
            }
        });
    }

    /**
     * Returns name unchanged when no file of that name exists in dir; otherwise generateCopyName
     * and this method call each other until a free name appears. Example: with "a.txt" and
     * "a-1.txt" present, the result is "a-2.txt".
     */
    private static String uniqueName(String dir, String name) {
        Log.i("fcr", "renameFile:::;" + name);
        File file = new File(dir + "/" + name);
        String newName = name;
        if (file.exists()) {
            newName = generateCopyName(dir, name);
        }
        return newName;
    }

    /**
     * Fills the download defaults on the given item (random UUID file id, local path, zero
     * progress, waiting status, not cancelled) and inserts it as a new row; it does not start the
     * transfer.
     */
    private TransferItem prepareDownloadItem(TransferItem transferItem) {
        AppSettings.setTransferImg(true);
        String id = UUID.randomUUID().toString();
        String localpath = AppSettings.getDownloadPath() + transferItem.getName();
        transferItem.setFileId(id);
        transferItem.setLocalpath(localpath);
        transferItem.setPercent(0);
        transferItem.setSpeed("");
        transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
        transferItem.setParentkey("");
        transferItem.setFilehash("");
        transferItem.setIscancel(false);
        TransferItemManager.getInstance().insertItem(transferItem);
        Log.i("FileOperateAction", "download transferItem ----" + transferItem.getMime());
        return transferItem;
    }

    /**
     * Persist-then-notify pair; any status other than downloading also frees the slot and starts
     * the next waiting download.
     */
    private void updateDownloadItem(TransferItem item) {
        TransferItemManager.getInstance().updateUnlessDeleted(item);
        notifyTransferChanged(item, DOWNLOADING);
    }

    public void startUploadQueue() {
        // When isNetworkAllowed() returns false, the mobile-network toast is shown and nothing
        // is queued. The same check appears in startDownloadQueue, startNextDownload and
        // startNextUpload.
        if (!NetworkHelper.isNetworkAllowed()) {
            sendMessageWhat(MOBILE_NETWORK_DISCONNECT);
            return;
        }
        // While an upload other than the PV/WX ones is already running, the queue is left as is.
        if (TransferItemManager.getInstance().hasUploadingNonPvWx()) {
            return;
        }
        ArrayList<TransferItem> up_list = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                .getWaitingUploads();
        if (up_list != null) {
            // With at least maxUploadTasks waiting, the first maxUploadTasks are tracked in
            // uploadingList before their token requests; with fewer, each waiting item is
            // requested directly.
            if (up_list.size() >= maxUploadTasks) {
                for (int i = 0; i < maxUploadTasks; i++) {
                    TransferItem item = up_list.get(i);
                    uploadingList.add(item);
                    TransferManager.getInstance(appContext).requestUploadToken(item);
                }
            } else {
                for (int i = 0; i < up_list.size(); i++) {
                    TransferItem upitem = up_list.get(i);
                    TransferManager.getInstance(appContext).requestUploadToken(upitem);
                }
            }
        }
    }

    /**
     * First step of an upload: marks the row uploading, then asks the server for a token, key and
     * final remote file name based on the current file length, remote path, hash and MIME type.
     * The request is only made while a user is logged in.
     */
    protected void requestUploadToken(final TransferItem item) {
        // 获取文件大小和文件类型
        String filesize = String.valueOf(new File(item.getLocalpath()).length());
        String filetype = uploadFileType;
        String filepath = item.getRemotepath();
        String filehash = item.getFilehash();
        String mime = item.getMime();
        item.setStatus(TransferItem.STATUS_UPLOADING);
        TransferItemManager.getInstance().updateUnlessDeleted(item);
        Log.i(
                "FileOperateAction",
                "getUploadToken ：filesize:" + filesize + ",filetype:" + filetype + ",filepath:" + filepath
                        + ",filehash:" + filehash);
        if (UserSession.isLoggedIn()) {
            ApiManager
                    .getInstance()
                    .getUploadToken(
                            item.getKey(),
                            "",
                            filesize,
                            filetype,
                            filepath,
                            filehash,
                            mime,
                            uploadType,
                            new JsonCallback(new ResponseCallback() {
                                @Override
                                public void onSuccess(String response, MetadataBean metadata, String responseHeader) {
                                    Log.i("FileOperateAction", "getUploadToken response received");
                                    UploadToken upsb = JsonUtils.fromJson(
                                            UploadToken.class, response.toString());
                                    // A token and key are both required; the key from the server
                                    // replaces the item's key and is the one used for the Qiniu
                                    // upload.
                                    if (upsb != null && !TextUtils.isEmpty(upsb.getUploadtoken())
                                            && !TextUtils.isEmpty(upsb.getKey())) {
                                        item.setKey(upsb.getKey());
                                        if (TextUtils.isEmpty(upsb.getUploadfilename())) {
                                            TransferManager.this.postToast("服务器未返回文件名" + item.getName());
                                            item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                            item.setIscancel(true);
                                            TransferItemManager.getInstance().updateUnlessDeleted(item);
                                            notifyTransferChanged(item, UPLOADING);
                                        } else {
                                            // The server may rename the file; the item's name
                                            // becomes the part after the last slash, so
                                            // "/docs/report-1.pdf" gives "report-1.pdf", and the
                                            // full string becomes the remote path.
                                            String fileName = upsb.getUploadfilename().substring(
                                                    upsb.getUploadfilename().lastIndexOf("/") + 1);
                                            item.setName(fileName);
                                            item.setRemotepath(upsb.getUploadfilename());
                                            TransferItemManager.getInstance().updateUnlessDeleted(item);
                                            uploadToQiniu(item, upsb.getUploadtoken(), upsb.getKey());
                                        }
                                    } else {
                                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                        item.setIscancel(true);
                                        TransferItemManager.getInstance().updateUnlessDeleted(item);
                                        postToast("上传失败");
                                        notifyTransferChanged(item, UPLOADING);
                                    }

                                }

                                @Override
                                public void onBefore(Request request, int id) {

                                }

                                @Override
                                public void onFailure(String response, MetadataBean metadata,
                                              String responseHeader) {
                                    Log.i("fcr_upload", "onError response:::" + response);
                                    // An empty error body skips the code checks and goes straight
                                    // to the generic failure update below.
                                    if (response != null && !TextUtils.isEmpty(response)) {
                                        ResultBean resultBean = JsonUtils.fromJson(ResultBean.class,
                                                response);
                                        if (resultBean != null) {
                                            int resultcode = resultBean.getResponseCode();
                                            // Code 407 only adds the no-capacity toast, then the
                                            // item still falls through and is marked failed.
                                            if (resultcode == 407) {
                                                // 没有更多可用容量
                                                sendMessageWhat(SHOW_NO_SURPLUS);
                                            } else if (resultcode == 408) {
                                                Log.i("hhh", "文件已上传过");
                                                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                                String up_time = DateUtils.getCurrentDateTime();
                                                item.setDate(up_time);
                                                TransferItemManager.getInstance().updateUnlessDeleted(item);
                                                notifyTransferChanged(item, UPLOADING);
                                                return;
                                            } else {
                                                TransferManager.this.postToast(responseHeader);
                                            }
                                        }
                                    }
                                    item.setIscancel(true);
                                    item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                    TransferItemManager.getInstance().updateUnlessDeleted(item);
                                    notifyTransferChanged(item, UPLOADING);
                                }
                            }));
        }
    }

    /**
     * Hub for every state change. For an upload or download aim, an item whose status is no longer
     * in progress is removed from its slot list and the next waiting item of that kind is started,
     * then all listeners receive the item and aim. The item may be null only with NET_CHANGE,
     * because the other aims read its status.
     */
    public void notifyTransferChanged(TransferItem t, String aim) {
        if (!aim.equals(NET_CHANGE)) {
            if (aim.equals(DOWNLOADING) && t.getStatus() != TransferItem.STATUS_DOWNLOADING) {
                if (downloadingList.contains(t)) {
                    downloadingList.remove(t);
                }
                startNextDownload();
            } else if (aim.equals(UPLOADING) && t.getStatus() != TransferItem.STATUS_UPLOADING) {
                if (uploadingList.contains(t)) {
                    uploadingList.remove(t);
                }
                startNextUpload();
            }
        }
        // Listeners are called for every aim, including NET_CHANGE with a null item, and after the
        // next transfer has already been started.
        for (int i = 0; i < listeners.size(); i++) {
            ItemReadyListener listener = listeners.get(i);
            if (listener != null) {
                listener.onItemReady(t, aim);
            } else {
                Log.i("FileOperateAction", "没有被通知者");
            }
        }

    }

    /**
     * First step of a download: marks the row downloading, asks the server for a download URL and
     * starts the ranged request with it. An empty URL or a failed request marks the item failed
     * and stops it through handleDownloadStop. The request is only made while a user is logged in.
     */
    public void requestDownloadToken(final TransferItem item, String key, final String remotepath, String type) {
        Log.i("FileOperateAction", "item---" + item.toString());
        item.setStatus(TransferItem.STATUS_DOWNLOADING);
        TransferItemManager.getInstance().updateUnlessDeleted(item);
        if (UserSession.isLoggedIn()) {
            ApiManager.getInstance().getDownloadAddress(key, remotepath, type, new JsonCallback(new ResponseCallback() {
                @Override
                public void onSuccess(String response, MetadataBean metadata, String responseHeader) {
                    Log.i("FileOperateAction", "getDownloadToken received");
                    if (response != null) {
                        DownloadUrlBean dub = JsonUtils.fromJson(DownloadUrlBean.class,
                                response);
                        String downloadPath = dub.getDownloadUrl();
                        if (!TextUtils.isEmpty(downloadPath)) {
                            Log.i("FileOperateAction", "downloadPath received");
                            item.setUri(downloadPath);
                            item.setStatus(TransferItem.STATUS_DOWNLOADING);
                            TransferItemManager.getInstance().updateUnlessDeleted(item);
                            // Exceptions thrown while setting up the request, such as from parsing
                            // the size, are only logged, so the item keeps its downloading status.
                            try {
                                startDownloadRequest(downloadPath, item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            item.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                            item.setIscancel(true);
                            TransferItemManager.getInstance().updateUnlessDeleted(item);
                            handleDownloadStop(item, false);
                        }
                    }

                }

                @Override
                public void onBefore(Request request, int id) {

                }

                @Override
                public void onFailure(String response, MetadataBean metadata, String responseHeader) {
                    TransferManager.this.postToast(responseHeader);
                    item.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                    item.setIscancel(true);
                    TransferItemManager.getInstance().updateUnlessDeleted(item);
                    handleDownloadStop(item, false);
                }
            }));
        }
    }

    /**
     * Last step of an upload: registers the stored object with the server using the item's remote
     * path, parent key, size and hash plus the given key, times, MIME type and persistent id.
     * Success, or a 408 already-exists reply, marks the item complete; any other failure marks it
     * notify-failed, which uploadItem later retries with this call alone.
     */
    public void notifyUploadServer(final TransferItem item, String key, String ctime, String mtime, String mime,
                                   String persistentId) {
        String path = item.getRemotepath();
        String parentkey = item.getParentkey();
        String size = item.getSize();
        String filehash = item.getFilehash();
        Log.i("FileOperateAction", "path:" + path + ",key:" + key + ",size:" + size + ",ctime:" + ctime
                + ",mime:" + mime + ",filehash:" + filehash);
        ApiManager.getInstance().uploadFile(path, key, parentkey, size, ctime, mtime, mime, filehash,
                persistentId, new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean metadata, String responseHeader) {
                        item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        String up_time = DateUtils.getCurrentDateTime();
                        item.setDate(up_time);
                        TransferItemManager.getInstance().updateUnlessDeleted(item);
                        notifyTransferChanged(item, UPLOADING);
                    }

                    @Override
                    public void onBefore(Request request, int id) {

                    }

                    @Override
                    public void onFailure(String response, MetadataBean metadata, String responseHeader) {
                        Log.i("fcr", "onError response----" + response.toString());
                        try {
                            if (JsonUtils.getJsonString("responseCode", response).equals("408")) {
                                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                String up_time = DateUtils.getCurrentDateTime();
                                item.setDate(up_time);
                            } else {
                                item.setStatus(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            item.setStatus(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL);// 标记失败，七牛已成功
                        }

                        TransferItemManager.getInstance().updateUnlessDeleted(item);
                        notifyTransferChanged(item, UPLOADING);
                    }
                }));
    }

    /**
     * No duplicate check; a listener added twice is called twice per change, and one
     * removeListener drops only one entry.
     */
    public void addListener(ItemReadyListener listener) {
        listeners.add(listener);
    }

    /**
     * Asks the media scanner to index a finished download; falls back to the application instance
     * when no context has been stored.
     */
    public void scanMediaFile(File file) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        if (appContext != null) {
            appContext.sendBroadcast(mediaScanIntent);
        } else {
            BaseApplication.getInstance().sendBroadcast(mediaScanIntent);
        }
    }

    /**
     * 添加上传任务,文件上传至remoteDir目录下
     */
    public void addUploadFile(final String parentKey, final String localpath, final String remoteDir) {
        // Empty MIME type means insertUploadRecord derives it from the local file.
        insertUploadRecord(parentKey, localpath, remoteDir, "");
    }

    /**
     * 构建数据库上传记录
     */
    public void insertUploadRecord(final String parentKey, final String localpath, final String remoteDir,
                                   final String mime) {
        if (parentKey == null || localpath == null || remoteDir == null) {
            return;
        }
        final File file = new File(localpath);
        String filehash = null;
        try {
            // The Qiniu Etag of the file contents is the hash used both to find duplicates and in
            // the token request.
            filehash = Etag.file(file);
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.i("FileOperateAction", "read fileHash error::::" + e1.toString());
            return;
        }

        // Example: remoteDir "/photos" and file "a.jpg" give "/photos/a.jpg"; a row with this name
        // and hash that is not complete blocks a second record, while a completed one allows a
        // fresh upload.
        String name = remoteDir + "/" + file.getName(); // 远程路径，用于查找已有记录
        Log.i("fcr", "insertTransferSQL name:::" + name);
        TransferItem item = TransferItemManager.getInstance().findItemByNameAndHash(name, filehash);
        if (item != null) {
            if (item.getStatus() != TransferItem.STATUS_UPLOAD_COMPLETE) {
                Log.i("fcr_upload", "数据库中有记录 未完成 status:::" + item.getStatus());
                return;
            } else {
                item = null;
            }
        }
        if (item == null) { // 任务列表不存在该任务记录
            AppSettings.setTransferImg(true);
            item = new TransferItem();
            String id = UUID.randomUUID().toString();
            item.setFileId(id);
            item.setLocalpath(localpath);
            item.setName(file.getName());
            item.setRemotepath(remoteDir + "/" + file.getName());
            item.setSize(file.length() + "");
            item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
            item.setParentkey(parentKey);
            item.setFilehash(filehash);
            item.setIscancel(false);
            if (mime == null || mime.equals("")) {
                item.setMime(FileUtil.resolveMimeType(file));
            } else {
                item.setMime(mime);
            }
            TransferItemManager.getInstance().insertItem(item);
        }
    }

    /**
     * Creates or updates a download row for a remote file and does not start it. The outcome
     * depends on whether a file with the remote base name exists in the download directory and on
     * the row found by key. An existing file gets a fresh item under a copy name when there is no
     * row or a completed one, an unfinished row gets its offset synced, and an upload record under
     * that key is left alone. A missing file gets a fresh item under the original name, replacing
     * a completed row, while an unfinished row has its URI cleared.
     */
    public void addDownloadTask(final String remotepath, final String key, final String size,
                                String thumbnail, String mineType) {
        Log.i("ooo", "downloadpth:" + remotepath + ",key:" + key + ",fileSize---" + size + "thumbnail--" + thumbnail);

        String downloadDir = AppSettings.getDownloadPath();
        File ff = new File(downloadDir);
        if (!ff.exists()) {
            ff.mkdirs();
        }
        File fromFile = new File(remotepath);
        File downFile = new File(downloadDir + "/" + fromFile.getName());

        // Without a given MIME type, it is derived from the local target file's name.
        if (mineType == null || TextUtils.isEmpty(mineType)) {
            mineType = FileUtil.resolveMimeType(downFile);
        }

        TransferItem item = TransferItemManager.getInstance().findDownloadTask(key);
        if (downFile.exists()) {
            if (item == null) {
                Log.i("fcr_download", "本地存在 数据库中不存在--->重命名新下载");
                item = new TransferItem();
                item.setThumb(thumbnail);
                // The copy name avoids overwriting the existing local file, for example "a.jpg"
                // becomes "a-1.jpg" or the next free number.
                String name = generateCopyName(downloadDir, downFile.getName());
                item.setMime(mineType);
                item.setName(name);
                item.setOffset("");
                item.setRemotepath(remotepath);
                item.setKey(key);
                item.setSize(size);
                prepareDownloadItem(item);
            } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                Log.i("fcr_download", "本地存在 数据库中存在(已下完)");
                item = new TransferItem();
                item.setThumb(thumbnail);
                String name = generateCopyName(downloadDir, downFile.getName());
                item.setMime(mineType);
                item.setName(name);
                item.setOffset("");
                item.setRemotepath(remotepath);
                item.setKey(key);
                item.setSize(size);
                prepareDownloadItem(item);
            } else if (item.getStatus() == TransferItem.STATUS_UPLOADQN_SUCCESS
                    || item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                // 上传记录，不处理
            } else {
                Log.i("fcr_download", "本地存在 数据库中存在(未下完)");
                postToast("已存在下载列表中");
                item.setOffset(String.valueOf(downFile.length()));
                TransferItemManager.getInstance().updateUnlessDeleted(item);
            }
        } else {
            if (item == null) {
                Log.i("fcr_download", "本地不存在 数据库不存在--> 重命名下载");
                item = new TransferItem();
                item.setThumb(thumbnail);
                item.setName(downFile.getName());
                item.setMime(mineType);
                item.setOffset("");
                item.setRemotepath(remotepath);
                item.setKey(key);
                item.setSize(size);
                prepareDownloadItem(item);
            } else {
                Log.i("fcr_download", "本地不存在 数据库存在");
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                    TransferItemManager.getInstance().deleteById(item.getId());
                    item = new TransferItem();
                    item.setThumb(thumbnail);
                    item.setName(downFile.getName());
                    item.setMime(mineType);
                    item.setOffset("");
                    item.setRemotepath(remotepath);
                    item.setKey(key);
                    item.setSize(size);
                    prepareDownloadItem(item);
                } else {
                    Log.i("fcr_download", "本地不存在，数据库存在未下完");
                    // Clearing the URI makes downloadItem request a fresh address for the resumed
                    // download.
                    item.setUri("");
                    TransferItemManager.getInstance().updateUnlessDeleted(item);
                }
            }
        }
    }

    /**
     * 手动启动所有任务
     */
    public void startDownloadQueue() {
        // With no network at all, every download row is failed and the user is told, instead of
        // leaving rows waiting.
        if (!NetworkUtils.isNetworkAvailable(appContext)) {
            TransferItemManager.getInstance().failAllDownloads();
            postToast("请检查网络");
            return;
        }
        if (!NetworkHelper.isNetworkAllowed()) {
            sendMessageWhat(MOBILE_NETWORK_DISCONNECT);
            return;
        }
        // Nothing is started while any row is already downloading or the in-memory slots are full.
        if (TransferItemManager.getInstance().hasDownloading()) {
            return;
        }
        ArrayList<TransferItem> list = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                .getWaitingDownloads();
        if (downloadingList.size() >= maxDownloadTasks) {
            return;
        }

        if (list != null) {
            // Starts at most maxDownloadTasks of the waiting rows, in the order
            // getWaitingDownloads returns them, adding each to downloadingList before its address
            // request.
            if (list.size() > maxDownloadTasks) {
                for (int i = 0; i < maxDownloadTasks; i++) {
                    TransferItem item = list.get(i);
                    downloadingList.add(item);
                    String remotepath = item.getRemotepath();
                    TransferManager.getInstance(appContext).requestDownloadToken(item, item.getKey(), remotepath,
                            null);
                }

            } else {
                for (int i = 0; i < list.size(); i++) {
                    TransferItem item = list.get(i);
                    downloadingList.add(item);
                    String remotepath = item.getRemotepath();
                    TransferManager.getInstance(appContext).requestDownloadToken(item, item.getKey(), remotepath,
                            null);
                }
            }
        }
    }

    /**
     * Starts one download if a slot is free, reusing a stored URI or otherwise requesting a new
     * address; with no free slot the item is saved as waiting for a later startNextDownload.
     */
    public void downloadItem(TransferItem item) {
        // 1.判断下载队列是否满载
        if (downloadingList.size() < maxDownloadTasks) {
            downloadingList.add(item);
            String remotepath = item.getRemotepath();
            if (!TextUtils.isEmpty(item.getUri())) {// 有下载地址则直接下载
                Log.i("FileOperateAction", "继续开始执行一个新任务");
                item.setIscancel(false);
                // This status is set in memory only; the first progress event or the stop handler
                // persists it.
                item.setStatus(TransferItem.STATUS_DOWNLOADING);
                startDownloadRequest(item.getUri(), item);
            } else {// 无下载地址,重新获取下载地址
                Log.i("FileOperateAction", "重新开始执行一个新任务");
                TransferManager.getInstance(appContext).requestDownloadToken(item, item.getKey(), remotepath, null);
            }
        } else {
            item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);// 等待下载
            item.setIscancel(false);
            TransferItemManager.getInstance().updateUnlessDeleted(item);
        }
    }

    public void removeListener(ItemReadyListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Cancelling makes each call report an error, and each onError removes its own map entry and
     * updates its row; this method only frees the in-memory slots.
     */
    public void cancelAllDownloads() {
        Iterator<Map.Entry<String, RequestCall>> iter = downloadCalls.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, RequestCall> entry = (Map.Entry<String, RequestCall>) iter.next();
            entry.getValue().cancel();
        }
        downloadingList.clear();
    }

    /**
     * Claims an upload slot or, when all are taken, saves the item as waiting. A notify-failed
     * item with a persistent id skips the re-upload, since only the final server call is missing.
     */
    public void uploadItem(TransferItem item) {
        Log.i("FileOperateAction", "startNextNewUploadTask,uploadControlList :::" + uploadingList.size());
        // 1.判断上传队列是否满载
        if (uploadingList.size() < maxUploadTasks) {// 小于最大上传数
            Log.i("FileOperateAction", "开始上传一个新任务");
            uploadingList.add(item);
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL
                    && !TextUtils.isEmpty(item.getPersistentid())) {
                notifyUploadServer(item, item.getKey(), item.getCtime(), item.getCtime(), item.getMime(),
                        item.getPersistentid());
            } else {
                TransferManager.getInstance(appContext).requestUploadToken(item);
            }
        } else {
            Log.i("FileOperateAction", "超过任务控制");
            item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
            item.setIscancel(false);
            TransferItemManager.getInstance().updateUnlessDeleted(item);
        }
    }

    /**
     * Only frees the in-memory slots; running uploads stop through their items' iscancel flag.
     */
    public void clearUploadQueue() {
        uploadingList.clear();
    }

    /**
     * Resets an item to waiting with an offset taken from the partial local file (zero when none
     * exists). Persisting through updateDownloadItem also frees its slot and calls
     * startNextDownload, which starts the first waiting row, not necessarily this one. A stored
     * URI is reused later by downloadItem.
     */
    public void resumeDownloadItem(TransferItem item) {
        item.setIscancel(false);
        item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
        //根据本地断点记录修正offset
        File downloadFile = new File(item.getLocalpath());
        if (downloadFile.exists()) {
            if (item.getStatus() != TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                item.setOffset(String.valueOf(downloadFile.length()));
            }
        } else {
            item.setOffset("0");
        }

        if (item.getUri() != null && !TextUtils.isEmpty(item.getUri())) {
            Log.i("FileOperateAction", "数据库中查询下载地址:::");
            item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
            updateDownloadItem(item);
        } else {
            Log.i("FileOperateAction", "重新获取下载地址。。。");
            updateDownloadItem(item);
        }
    }

    /**
     * Advances the download queue by starting the first waiting row through downloadItem. When
     * none is waiting but failed rows exist, it broadcasts "quick_check_bp_list_action" for
     * another component. Without a network, retryable rows are cancelled and listeners get
     * NET_CHANGE.
     */
    public void startNextDownload() {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            if (!NetworkHelper.isNetworkAllowed()) {
                sendMessageWhat(MOBILE_NETWORK_DISCONNECT);
                return;
            }
            ArrayList<TransferItem> downlist = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                    .getWaitingDownloads();
            if (downlist != null && downlist.size() > 0) {
                downloadItem(downlist.get(0));
            } else {
                ArrayList<TransferItem> list = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                        .getFailedDownloads();
                if (list != null && list.size() > 0) {
                    Log.i("pppp", "发送启动检查的广播");
                    Intent intent = new Intent("quick_check_bp_list_action");
                    BaseApplication.getInstance().sendBroadcast(intent);
                }
            }
        } else {
            Log.i("fcr", "无网络");
            ArrayList<TransferItem> down = TransferItemManager.getInstance().getRetryableDownloads();
            TransferItemManager.getInstance().cancelDownloads(down);
            notifyTransferChanged(null, NET_CHANGE);
        }
    }

    /**
     * 取消下载，但不删除已下载部分数据
     */
    public void cancelDownloadCall(TransferItem doTask) {
        if (downloadCalls.containsKey(doTask.getKey())) {
            RequestCall call = downloadCalls.get(doTask.getKey());
            Log.i("ttt", "cancel step2 download :::" + doTask.getKey());
            call.cancel();
        }
    }

    /**
     * Upload counterpart of startNextDownload: starts the first waiting row through uploadItem,
     * broadcasts "quick_check_bp_list_action" when only failed rows remain, and without a network
     * fails in-progress and failed uploads and sends NET_CHANGE.
     */
    public void startNextUpload() {
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            if (!NetworkHelper.isNetworkAllowed()) {
                sendMessageWhat(MOBILE_NETWORK_DISCONNECT);
                return;
            }
            ArrayList<TransferItem> upList = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                    .getWaitingUploads();
            if (upList != null && upList.size() > 0) {
                uploadItem(upList.get(0));
            } else {
                ArrayList<TransferItem> list = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                        .getFailedUploads();
                if (list != null && list.size() > 0) {
                    Intent intent = new Intent("quick_check_bp_list_action");
                    BaseApplication.getInstance().sendBroadcast(intent);
                }
            }
        } else {
            Log.i("fcr", "无网络");
            ArrayList<TransferItem> up = TransferItemManager.getInstance().getUploadingOrFailed();
            TransferItemManager.getInstance().failUploads(up);
            notifyTransferChanged(null, NET_CHANGE);
        }
    }

    public void cancelAndDeleteDownload(TransferItem doTask) {
        // 删除的任务不更新listener
        doTask.setStatus(TransferItem.STATUS_DOWNLOAD_READY_DELETE);
        TransferItemManager.getInstance().updateUnlessDeleted(doTask);
        if (downloadCalls.containsKey(doTask.getKey())) {
            RequestCall call = downloadCalls.get(doTask.getKey());
            call.cancel();
            Log.i("FileOperateAction", "删除下载任务");
        } else {
            Log.i("FileOperateAction", "callMap 不存在此任务");
        }
        TransferItemManager.getInstance().deleteItem(doTask);
    }

    /**
     * On a background thread, marks every pending upload and download failed and cancelled, sends
     * a listener refresh for each non-null list, and frees the upload slots. The iscancel flag
     * stops running uploads through the SDK's cancellation signal. Download calls are cancelled on
     * the handler's thread, so the call map is only touched from that thread here.
     */
    public void pauseAllTransfers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> upList = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                        .getPendingUploads();
                ArrayList<TransferItem> downList = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                        .getPendingDownloads();

                if (upList != null) {
                    for (int i = 0; i < upList.size(); i++) {
                        TransferItem uItem = upList.get(i);
                        uItem.setIscancel(true);
                        uItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        TransferItemManager.getInstance().updateUnlessDeleted(uItem);
                    }
                    sendMessageWhat(CONTINUE_UPLOAD_DOWNLOAD_NETWORK_DISCONNECT);// 更新上传通知 网络断开
                }
                clearUploadQueue();

                if (downList != null) {
                    for (int i = 0; i < downList.size(); i++) {
                        TransferItem dItem = downList.get(i);
                        dItem.setIscancel(true);
                        dItem.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                        TransferItemManager.getInstance().updateUnlessDeleted(dItem);
                    }
                    sendMessageWhat(CONTINUE_UPLOAD_DOWNLOAD_NETWORK_DISCONNECT);// 更新下载通知 网络断开
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelAllDownloads(); // 打断Call
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the item to waiting; the notify then frees its slot and calls startNextUpload, which
     * starts the first waiting row rather than necessarily this one.
     */
    public void retryUpload(TransferItem doTask) {
        doTask.setIscancel(false);
        doTask.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
        TransferItemManager.getInstance().updateUnlessDeleted(doTask);

        notifyTransferChanged(doTask, UPLOADING);
    }

    public void checkFailedTransfers() {
        // Runs only on Wi-Fi or when mobile data transfers are allowed in settings. On a
        // background thread, each failed row is reset to waiting, uploads only while none are
        // waiting and downloads only while none are active. Upload rows with file ids starting
        // "WX" or "PV" are not reset. Finding any row still in progress returns from the whole
        // run, which also skips the download check.
        if (NetworkUtils.isWifiConnected(BaseApplication.getInstance().getBaseContext()) || AppSettings.isMobileFlow()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("fcr", "检查上传列表");
                    boolean hasWaiting = TransferItemManager.getInstance().hasWaitingUploads();
                    if (!hasWaiting) {
                        ArrayList<TransferItem> upList = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                                .getFailedUploads();
                        if (upList != null && upList.size() > 0) {
                            Log.i("fcr", "上传列表 中有失败的 upList ==" + upList.size());
                            for (int i = 0; i < upList.size(); i++) {
                                TransferItem uItem = upList.get(i);
                                if (!(uItem.getFileId().startsWith("WX") || uItem.getFileId().startsWith("PV"))) {
                                    if (uItem.getStatus() == TransferItem.STATUS_UPLOADING) {
                                        return;
                                    }
                                    uItem.setIscancel(false);
                                    uItem.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
                                    TransferItemManager.getInstance().updateUnlessDeleted(uItem);
                                }
                            }
                            // The handler's notify sees a waiting status, so the upload queue
                            // advances through startNextUpload.
                            sendMessageWithItem(CONTINUE_UPLOAD, upList.get(0));// 通知继续上传

                        } else {
                            Log.i("fcr", "上传列表中没有失败的");
                        }
                    }
                    boolean hasDown = TransferItemManager.getInstance().hasActiveDownloads();
                    Log.i("fcr", "检查下载列表");
                    if (!hasDown) {
                        ArrayList<TransferItem> downList = (ArrayList<TransferItem>) TransferItemManager
                                .getInstance().getFailedDownloads();
                        Log.i("fcr", "下载列表 中有失败的 downList ==" + downList.size());
                        if (downList != null && downList.size() > 0) {
                            for (int i = 0; i < downList.size(); i++) {
                                TransferItem dItem = downList.get(i);
                                if (dItem.getStatus() == TransferItem.STATUS_DOWNLOADING) {
                                    return;
                                }
                                dItem.setIscancel(false);
                                dItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
                                TransferItemManager.getInstance().updateUnlessDeleted(dItem);
                            }

                            sendMessageWithItem(CONTINUE_DOWNLOAD, downList.get(0));

                        } else {
                            Log.i("fcr", "下载列表 中没有失败的");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Same reset of failed uploads and downloads to waiting as checkFailedTransfers, with no check
     * for rows already waiting, and runs on the calling thread. The connect messages then start
     * the next item of each queue on the handler's thread. A row still in progress returns early
     * and skips the later part.
     */
    public void resumeUnfinishedTransfers() {
        ArrayList<TransferItem> uplist = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                .getFailedUploads();
        ArrayList<TransferItem> downlist = (ArrayList<TransferItem>) TransferItemManager.getInstance()
                .getFailedDownloads();
        if (uplist != null && uplist.size() > 0) {
            for (int i = 0; i < uplist.size(); i++) {
                TransferItem uItem = uplist.get(i);
                if (!(uItem.getFileId().startsWith("WX") || uItem.getFileId().startsWith("PV"))) {
                    if (uItem.getStatus() == TransferItem.STATUS_UPLOADING) {
                        return;
                    }
                    uItem.setIscancel(false);
                    uItem.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
                    TransferItemManager.getInstance().updateUnlessDeleted(uItem);
                }
            }
            sendMessageWhat(CONTINUE_UPLOAD_NETWORK_CONNECT);
        }
        if (downlist != null && downlist.size() > 0) {
            for (int i = 0; i < downlist.size(); i++) {
                TransferItem dItem = downlist.get(i);
                if (dItem.getStatus() == TransferItem.STATUS_DOWNLOADING) {
                    return;
                }
                dItem.setIscancel(false);
                dItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
                TransferItemManager.getInstance().updateUnlessDeleted(dItem);
            }
            sendMessageWhat(CONTINUE_DOWNLOAD_NETWORK_CONNECT);
        }
    }

    /**
     * 网络连接后
     */
    public void onNetConnected() {
        Log.i("fcr", "afterNetConnect 网络连接上");
        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance().getBaseContext())
                && !AppSettings.isMobileFlow()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                resumeUnfinishedTransfers();
            }
        }).start();

    }
}
