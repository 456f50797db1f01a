/*
 * Drives the upload list as a whole (pause, resume, and marking uploads failed), doing the list
 * work on a new background thread for each call. Items whose file id starts with WX or PV get
 * extra handling. When backupMode is 1 they are posted as Messages to the supplied Handler. In any
 * other mode, resuming sends a broadcast that starts the matching automatic backup if its setting
 * is on. State changes go to the BackupObserver with a first argument of 0.
 */
package com.quarinor.phicloud.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.NetworkHelper;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.BackupObserver;

import java.util.ArrayList;

public class TransferWorker {

    public BackupObserver view;
    private Context context;
    private Handler handler;
    /**
     * 1 selects Handler messages for WX/PV items and the pause text. Any other value sends
     * broadcasts on resume and posts nothing on pause.
     */
    private int backupMode;


    public TransferWorker(Context context, BackupObserver view, int mode, Handler handler) {
        this.view = view;
        this.context = context;
        this.handler = handler;
        this.backupMode = mode;

    }

    /**
     * what is 0 for pause and 1 for resume. arg1 is the item's index in the whole fetched list,
     * not among WX/PV items only. For example, a list of [a document, WX/image] gives arg1 = 1 for
     * the WX/image item.
     */
    private void sendMessage(int what, TransferItem item, int index) {
        Message message = new Message();
        message.what = what;
        message.arg1 = index;
        message.obj = item;
        handler.sendMessage(message);
    }

    /**
     * Matches whole file ids, so only five exact ids can trigger a broadcast. A prefix match such
     * as WX/foo sends nothing. Each broadcast also requires its own auto-backup setting to be on.
     */
    private void sendBackupBroadcast(TransferItem item) {
        if (item.getFileId().equals("WX/image")) {
            if (AppSettings.isAutoWxPhoto()) {
                context.sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
            }
        } else if (item.getFileId().equals("WX/video")) {
            if (AppSettings.isAutoWxVideo()) {
                context.sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
            }
        } else if (item.getFileId().equals("WX/other")) {
            if (AppSettings.isAutoWxFile()) {
                context.sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
            }
        } else if (item.getFileId().equals("PV/image")) {
            if (AppSettings.isAutoBackupPhoto()) {
                context.sendBroadcast(new Intent().setAction("start_image_backup_action"));
            }

        } else if (item.getFileId().equals("PV/video")) {
            if (AppSettings.isAutoBackupVideo()) {
                context.sendBroadcast(new Intent().setAction("start_video_backup_action"));
            }
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise uploads are marked paused, the upload
     * queue is cleared, and in mode 1 each WX/PV item is posted with what 0.
     */
    public void pauseTransfers() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToastText("请检查网络");
        } else {
            if (backupMode == 1) {
                view.onBackupMessage("暂停中");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TransferItem> uploadList = TransferItemManager.getInstance().getActiveUploads();
                    TransferItemManager.getInstance().pauseUploads(uploadList);
                    TransferManager.getInstance(context).clearUploadQueue();
                    if (uploadList != null) {
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i).getFileId().startsWith("WX") || uploadList.get(i).getFileId().startsWith("PV")) {
                                if (backupMode == 1) {
                                    sendMessage(0, uploadList.get(i), i);
                                }
                            }
                        }
                    }
                    // This and the other observer calls inside run() happen on the background
                    // thread, not on the caller's thread. It is reached even when uploadList is
                    // null.
                    view.onBackupStateChanged(0, 0);

                }
            }).start();
        }
    }

    /**
     * Uses the same two network checks as TransferController.startAll. The resume work then runs
     * on a background thread.
     */
    public void startTransfers() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToastText("请检查网络");
        } else if (!NetworkHelper.isNetworkAllowed()) {
            ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Paused and failed items are resumed together. Each WX/PV item then gets
                    // either a Handler message (mode 1) or its backup broadcast (other modes).
                    ArrayList<TransferItem> uploadList = TransferItemManager.getInstance().getPausedOrFailedUploads();
                    TransferItemManager.getInstance().resumeUploads(uploadList);
                    if (uploadList != null) {
                        for (int i = 0; i < uploadList.size(); i++) {
                            if (uploadList.get(i).getFileId().startsWith("WX") || uploadList.get(i).getFileId().startsWith("PV")) {
                                if (backupMode == 1) {
                                    sendMessage(1, uploadList.get(i), i);
                                } else {
                                    sendBackupBroadcast(uploadList.get(i));
                                }
                            }
                        }
                    }
                    // When hasUploadingNonPvWx reports a running upload, the next upload is not
                    // started and the observer is not told about a state change.
                    if (TransferItemManager.getInstance().hasUploadingNonPvWx()) {
                        Log.i("fcr", "列表中存在正在上传的");
                    } else {
                        TransferManager.getInstance(context).startNextUpload();
                        view.onBackupStateChanged(0, 1);
                    }

                }
            }).start();
        }
    }

    /**
     * The message is set to empty text at once, on the caller's thread. Then, in the background,
     * every uploading or failed item is marked failed and the queue is cleared. The state change
     * and the failure text are sent only when that list is non-empty.
     */
    public void clearFailedTransfers() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToastText("请检查网络");
        } else {
            view.onBackupMessage("");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TransferItem> uploadList = TransferItemManager.getInstance().getUploadingOrFailed();
                    if (uploadList != null && uploadList.size() > 0) {
                        TransferItemManager.getInstance().failUploads(uploadList);
                        TransferManager.getInstance(context).clearUploadQueue();
                        view.onBackupStateChanged(0, 1);
                        view.onBackupMessage("上传失败");
                    }

                }
            }).start();
        }
    }
}
