/*
 * Shows the queue of unfinished uploads in a swipe list and lets the user pause, resume or delete
 * each row. Items are read from TransferItemManager on background threads and handed to the main
 * thread through the Handler, which also turns uploader and transfer callbacks into list redraws.
 * Rows whose fileId is "WX/image", "WX/video", "WX/other", "PV/image" or "PV/video" stand for
 * whole auto-backup jobs, which are driven through BackupService uploaders, AppSettings flags and
 * broadcasts. Every other row is a single upload, started through TransferManager and paused by
 * changing its stored status. onCreateView must run before anything that touches adapter, listView
 * or uploadController, and onDestroy undoes its registrations.
 */
package com.quarinor.phicloud.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.UploadAdapter;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.view.BackupObserver;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.presenter.TransferWorker;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.NetworkHelper;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

/**
 * 上传队列
 */
public class UploadingFragment2 extends BaseFragment implements AdapterView.OnItemClickListener,
        ItemReadyListener, BackupObserver, PullToRefreshLayout.OnRefreshListener {
    /**
     * Handler message codes. The handler and its senders also use the literals 0, 1, 2, 3 and 8,
     * so a new code must not reuse any of those values.
     */
    private final int UPDATE = 0X04;
    private final int DELETE_COMPLETE = 0X05;
    private final int SYSTEMCHANGE = 0X06;
    private final int UNABLE = 0X07;


    private TransferManager transferManager;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * This is the same list instance handed to UploadAdapter in onCreateView. The handler
     * therefore clears and refills it in place instead of assigning a new list, so the adapter
     * keeps seeing the current contents.
     */
    private ArrayList<TransferItem> items = new ArrayList<>();//上传列表数据
    private UploadAdapter adapter;
    /**
     * Created in onCreateView. resumeController and pauseController do nothing until then.
     */
    private TransferWorker uploadController;
    private View emptyView;
    /**
     * Set by deleteAll before its worker thread starts. It is cleared either by DELETE_COMPLETE or
     * by the worker when there is nothing to delete. onHiddenChanged reads it to decide between
     * showing progress and reloading.
     */
    private boolean deleting = false;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. All list
     * and view changes below run there, while deleteAll, loadLocalItems and the observer callbacks
     * only post messages.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Cases 0 and 1 take the row in obj and its list position in arg1. They pause
                // (true) or resume (false) the auto-backup job through applyBackupState.
                case 0://暂停自动备份
                    TransferItem item0 = (TransferItem) msg.obj;
                    int position0 = msg.arg1;
                    applyBackupState(item0, position0, true);
                    break;
                case 1://继续自动备份
                    TransferItem item1 = (TransferItem) msg.obj;
                    int position1 = msg.arg1;
                    applyBackupState(item1, position1, false);
                    break;
                // Posted by deleteAll for auto-backup rows. The job is switched off and its record
                // deleted, with toasts suppressed because a single summary toast follows in
                // DELETE_COMPLETE.
                case 2://关闭自动备份并删除
                    TransferItem item2 = (TransferItem) msg.obj;
                    stopBackup(item2, false);
                    break;
                // Shows a progress text in obj through BaseFragment.showMessage; deleteAll and
                // onHiddenChanged send "删除中" this way.
                case 3:
                    String str = (String) msg.obj;
                    showMessage(str);
                    break;
                case UPDATE:
                    adapter.notifyDataSetChanged();
                    break;
                // deleteAll posts this after all of its case 2 messages from the same thread. The
                // FIFO queue therefore runs every stopBackup before the list is cleared here.
                case DELETE_COMPLETE:
                    items.clear();
                    deleting = false;
                    hideMessage();
                    ToastUtils.showShortToastText("删除完成");
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case SYSTEMCHANGE:
                    adapter.notifyDataSetChanged();
                    break;
                // Result of loadLocalItems, which replaces the whole list. If the adapter does not
                // exist yet or the list is null, the rows stay unchanged, but the empty view and
                // the loading indicator are still updated.
                case 8:
                    ArrayList<TransferItem> list = (ArrayList<TransferItem>) msg.obj;

                    if (adapter != null && list != null) {
                        items.clear();
                        items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    updateEmptyView();

                    hideLoading();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Converts density-independent pixels using the current display metrics, then truncates. For
     * example, 100dp at density 2.0 gives 200px and at 1.5 gives 150px.
     */
    private int dipToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Builds a message carrying a row in obj and its position in arg1; used for handler cases 0–2.
     */
    private void sendItemMessage(int what, TransferItem obj, int arg) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Builds a message with an arbitrary payload; loadLocalItems uses it to post its list with
     * code 8.
     */
    private void sendObjectMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Builds a message with a text payload for case 3.
     */
    private void sendTextMessage(int what, String str) {
        Message message = new Message();
        message.what = what;
        message.obj = str;
        handler.sendMessage(message);
    }

    /**
     * Runs on deleteAll's worker thread for ordinary uploads. The cancel flag is set first so an
     * ongoing transfer of this item can see it. Paused, waiting and failed items are deleted from
     * the store at once. Any other status is marked READY_DELETE and saved, instead of being
     * removed immediately.
     */
    private void deleteItem(TransferItem item) {
        item.setIscancel(true);

        if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE
                || item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING
                || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
            TransferItemManager.getInstance().deleteById(item.getId());
        } else {
            item.setStatus(TransferItem.STATUS_UPLOAD_READY_DELETE);
            TransferItemManager.getInstance().updateItem(item);
        }
    }

    /**
     * 微信图片，视频，文件 以及 相片，视频开启关闭
     */
    private void toggleBackup(TransferItem item, int position) {
        // Direction is chosen from the live uploader state rather than from the row's status: if
        // the uploader is running, the job is paused, otherwise it is resumed. While the row is
        // still WAITTING_PVWX, only a wait toast is shown. When the matching setting is off, the
        // method returns before the row is redrawn.
        if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
            ToastUtils.showShortToastText("读取数据中，稍后点击");
        } else if (item.getFileId().equals("WX/image")) {
            if (!AppSettings.isAutoWxPhoto()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信图片");
                return;
            }

            // Pause order: the row is saved as paused with speed "0KB/S" and manualPause set. Then
            // the stop broadcast is sent and the uploader's pause request is raised.
            if (BackupService.isWxPhotoRunning()) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setManualPause(true);
                item.setSpeed("0KB/S");
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                BackupService.getWxPhotoUploader().setPauseRequested(true);
            } else {
                // Shows toasts about the current backup conditions. Its outcome does not gate the
                // resume that follows.
                BackupConditions.checkBackupAndShowAllToasts();
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getWxPhotoUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
            }
            // Redraws only the row at position, using the same state tag that onItemReady uses for
            // auto-backup progress.
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);

        } else if (item.getFileId().equals("WX/video")) {
            if (!AppSettings.isAutoWxVideo()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信视频");
                return;
            }

            if (BackupService.isWxVideoRunning()) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                BackupService.getWxVideoUploader().setPauseRequested(true);
            } else {
                BackupConditions.checkBackupAndShowAllToasts();
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getWxVideoUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/other")) {
            if (!AppSettings.isAutoWxFile()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信文件");
                return;
            }
            if (BackupService.isWxFileRunning()) {

                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                BackupService.getWxFileUploader().setPauseRequested(true);
            } else {
                BackupConditions.checkBackupAndShowAllToasts();
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                BackupService.getWxFileUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/image")) {
            if (!AppSettings.isAutoBackupPhoto()) {
                ToastUtils.showShortToastText("影像设置中已关闭自动备份相册");
                return;
            }
            if (BackupService.isPvImageRunning()) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                getActivity().sendBroadcast(new Intent().setAction("stop_image_backup_action"));
                BackupService.getPvImageUploader().setPaused(true);
            } else if (BackupService.scanning) {
                ToastUtils.showShortToastText("正在读取新目录中，请稍后");
            } else {
                // "PV/" rows check conditions with the mobile-network toast only, and their
                // uploaders use setPaused instead of setPauseRequested.
                BackupConditions.checkBackupAndShowMobileToast();
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getPvImageUploader().setPaused(false);
                getActivity().sendBroadcast(new Intent().setAction("start_image_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/video")) {
            if (!AppSettings.isAutoBackupVideo()) {
                ToastUtils.showShortToastText("影像设置中已关闭自动备份视频");
                return;
            }
            if (BackupService.isPvVideoRunning()) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                getActivity().sendBroadcast(new Intent().setAction("stop_video_backup_action"));
                BackupService.getPvVideoUploader().setPaused(true);
            } else if (BackupService.scanning) {
                ToastUtils.showShortToastText("正在读取新目录中，请稍后");
            } else {
                BackupConditions.checkBackupAndShowMobileToast();
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getPvVideoUploader().setPaused(false);
                getActivity().sendBroadcast(new Intent().setAction("start_video_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        }
    }

    /**
     * 微信图片，视频，文件 以及 相片，视频开启关闭
     *
     * @param item     任务item
     * @param isBackup true 暂停 false  继续
     */
    private void applyBackupState(TransferItem item, int position, boolean isBackup) {
        // Same per-kind actions as toggleBackup, but the direction comes from isBackup instead of
        // the uploader's running state. There is no condition check, no scanning guard and no
        // WAITTING_PVWX guard. Reached through handler cases 0 and 1.
        if (item.getFileId().equals("WX/image")) {
            if (!AppSettings.isAutoWxPhoto()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信图片");
                return;
            }

            if (isBackup) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setManualPause(true);
                item.setSpeed("0KB/S");
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                BackupService.getWxPhotoUploader().setPauseRequested(true);
            } else {
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getWxPhotoUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);

        } else if (item.getFileId().equals("WX/video")) {
            if (!AppSettings.isAutoWxVideo()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信视频");
                return;
            }

            if (isBackup) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                BackupService.getWxVideoUploader().setPauseRequested(true);
            } else {
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getWxVideoUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("WX/other")) {
            if (!AppSettings.isAutoWxFile()) {
                ToastUtils.showShortToastText("微信设置中已关闭自动备份微信文件");
                return;
            }
            if (isBackup) {

                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                getActivity().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                BackupService.getWxFileUploader().setPauseRequested(true);
            } else {
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);

                BackupService.getWxFileUploader().setPauseRequested(false);
                getActivity().sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/image")) {
            if (!AppSettings.isAutoBackupPhoto()) {
                ToastUtils.showShortToastText("影像设置中已关闭自动备份相册");
                return;
            }
            if (isBackup) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                getActivity().sendBroadcast(new Intent().setAction("stop_image_backup_action"));
                BackupService.getPvImageUploader().setPaused(true);
            } else {
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getPvImageUploader().setPaused(false);
                getActivity().sendBroadcast(new Intent().setAction("start_image_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        } else if (item.getFileId().equals("PV/video")) {
            if (!AppSettings.isAutoBackupVideo()) {
                ToastUtils.showShortToastText("影像设置中已关闭自动备份视频");
                return;
            }
            if (isBackup) {
                item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                item.setSpeed("0KB/S");
                item.setManualPause(true);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                getActivity().sendBroadcast(new Intent().setAction("stop_video_backup_action"));
                BackupService.getPvVideoUploader().setPaused(true);
            } else {
                item.setStatus(TransferItem.STATUS_UPLOADING);
                item.setManualPause(false);
                TransferItemManager.getInstance().updateUnlessDeleted(item);
                BackupService.getPvVideoUploader().setPaused(false);
                getActivity().sendBroadcast(new Intent().setAction("start_video_backup_action"));
            }
            adapter.refreshItemState(item, listView, "wx_single_complete_upload", position);
        }
    }

    /**
     * 微信图片，视频，文件 以及 相片，视频 关闭 结束删除
     *
     * @param item    任务item
     * @param isToast 是否显示吐丝
     */
    private void stopBackup(TransferItem item, boolean isToast) {
        // Switches an auto-backup job off for good. It broadcasts stop and clears the matching
        // AppSettings flag, so toggleBackup and applyBackupState will refuse to resume that kind
        // afterwards. The optional toast is shown when isToast is true.
        if (item.getFileId().equals("WX/image")) {
            getActivity().sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
            AppSettings.setAutoWxPhoto(false);
            if (isToast) {
                ToastUtils.showShortToastText("微信图片自动备份已关闭");
            }
        } else if (item.getFileId().equals("WX/video")) {
            getActivity().sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
            AppSettings.setAutoWxVideo(false);
            if (isToast) {
                ToastUtils.showShortToastText("微信视频自动备份已关闭");
            }
        } else if (item.getFileId().equals("WX/other")) {
            getActivity().sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
            AppSettings.setAutoWxFile(false);
            if (isToast) {
                ToastUtils.showShortToastText("微信文件自动备份已关闭");
            }
        } else if (item.getFileId().equals("PV/image")) {
            // A "PV/" row still in WAITTING_PVWX also has its database loading task stopped by a
            // separate broadcast, before the upload stop.
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
                //关闭影像中的主备份任务
                getActivity().sendBroadcast(new Intent("stop_load_photo_backup_db_action"));
            }
            getActivity().sendBroadcast(new Intent().setAction("stop_image_backup_action"));
            AppSettings.setAutoBackupPhoto(false);
            if (isToast) {
                ToastUtils.showShortToastText("影像相册自动备份已关闭");
            }
        } else if (item.getFileId().equals("PV/video")) {
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
                //关闭影像中的主备份任务
                getActivity().sendBroadcast(new Intent("stop_load_video_backup_db_action"));
            }
            getActivity().sendBroadcast(new Intent().setAction("stop_video_backup_action"));
            AppSettings.setAutoBackupVideo(false);
            if (isToast) {
                ToastUtils.showShortToastText("影像视频自动备份已关闭");
            }
        }
        // This sits outside the branches, so the record is deleted for every fileId, including one
        // that matches none of the five kinds.
        TransferItemManager.getInstance().deleteById(item.getId());
    }

    /**
     * 发送消息 what
     */
    private void sendWhat(int what) {
        Message m1 = new Message();
        m1.what = what;
        handler.sendMessage(m1);
    }

    /**
     * Marks an ordinary upload paused and cancelled with speed "0", then saves it. It then reuses
     * onItemReady with "upload": since the status is not COMPLETE, that call copies the percent
     * onto the matching rows and redraws them.
     */
    private void pauseUpload(int position, TransferItem item) {
        Log.i("UploadingFragment", "上传暂停" + position);
        item.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
        item.setIscancel(true);
        item.setSpeed("0");
        TransferItemManager.getInstance().updateUnlessDeleted(item);
        onItemReady(item, "upload");
    }

    /**
     * Registers this fragment with each uploader that already exists when the view is created.
     * Uploaders that are still null at that moment are skipped and will not report to this
     * fragment.
     */
    private void bindBackupServices() {
        if (BackupService.getWxPhotoUploader() != null) {
            BackupService.getWxPhotoUploader().setObserver(this);
        }
        if (BackupService.getWxVideoUploader() != null) {
            BackupService.getWxVideoUploader().setObserver(this);
        }
        if (BackupService.getWxFileUploader() != null) {
            BackupService.getWxFileUploader().setObserver(this);
        }
        if (BackupService.getPvImageUploader() != null) {
            BackupService.getPvImageUploader().setObserver(this);
        }
        if (BackupService.getPvVideoUploader() != null) {
            BackupService.getPvVideoUploader().setObserver(this);
        }
    }

    /**
     * Reads the adapter's own list rather than items. Does nothing before the adapter is created.
     */
    private void updateEmptyView() {
        if (adapter != null) {
            if (adapter.getItems().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every state change from any uploader causes one full redraw via UPDATE, so the work runs on
     * the handler's thread. observerId and status are not used.
     */
    @Override
    public void onBackupStateChanged(int observerId, int status) {
        sendWhat(UPDATE);
    }

    @Override
    public void onBackupMessage(String str) {

    }

    /**
     * Rows already uploading are left alone. Without a network, only the UNABLE code is posted.
     * Otherwise the cancel flag set by pause or delete is cleared before the item is handed to
     * TransferManager.
     */
    public void startUpload(int position, TransferItem item) {
        //启动上传
        if (item.getStatus() == TransferItem.STATUS_UPLOADING) {
            return;
        }

        if (!NetworkHelper.isNetworkAvailable()) {
            sendWhat(UNABLE);
        } else {
            Log.i("UploadingFragment", "开始上传" + position + ":::" + item.toString());
            item.setIscancel(false);
            transferManager.uploadItem(item);
        }
    }

    /**
     * Rows are matched by fileId, not by id or position, and every matching row is updated. The
     * param string chooses which fields are copied and whether the result is saved.
     */
    @Override
    public void onItemReady(TransferItem item, String param) {
        switch (param) {
            case "upload":
                // For a finished upload, each matching row is removed from the adapter and the
                // empty view is re-checked.
                if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getFileId().equals(item.getFileId())) {
                            TransferItem transferItemUpdate = items.get(i);
                            if (adapter != null) {
                                adapter.removeItem(transferItemUpdate);
                            }
                        }
                    }
                    updateEmptyView();
                } else {
                    // For any other status only the percent is copied; the copy is saved and the
                    // row redrawn.
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getFileId().equals(item.getFileId())) {
                            TransferItem transferItemUpdate = items.get(i);
                            transferItemUpdate.setPercent(item.getPercent());
                            TransferItemManager.getInstance().updateUnlessDeleted(transferItemUpdate);
                            if (adapter != null) {
                                adapter.refreshItem(transferItemUpdate, listView);
                            }
                        }
                    }
                }
                break;
            // Progress ticks copy speed, path, percent and size onto the row for display only.
            // Nothing is written to the store here.
            case "wx_detail_speed_info_upload":
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getFileId().equals(item.getFileId())) {
                        TransferItem transferItemUpdate = items.get(i);
                        transferItemUpdate.setSpeed(item.getSpeed());
                        transferItemUpdate.setLocalpath(item.getLocalpath());
                        transferItemUpdate.setPercent(item.getPercent());
                        transferItemUpdate.setSize(item.getSize());
                        adapter.refreshItemState(transferItemUpdate, listView, "wx_detail_speed_info_upload", i);
                    }
                }
                break;
            // Status is copied only when it is COMPLETE or UPLOADING, so other reported states do
            // not overwrite the row's own paused or waiting state. Speed is copied only when the
            // incoming value is non-empty.
            case "wx_single_complete_upload":
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getFileId().equals(item.getFileId())) {
                        TransferItem transferItemUpdate = items.get(i);
                        transferItemUpdate.setNeedTime(item.getNeedTime());
                        transferItemUpdate.setPercent(item.getPercent());
                        transferItemUpdate.setLocalpath(item.getLocalpath());
                        if (!TextUtils.isEmpty(item.getSpeed())) {
                            transferItemUpdate.setSpeed(item.getSpeed());
                        }

                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE
                                || item.getStatus() == TransferItem.STATUS_UPLOADING) {
                            transferItemUpdate.setStatus(item.getStatus());
                        }

                        transferItemUpdate.setSize(item.getSize());
                        // The completion date is written once. The first COMPLETE callback fills
                        // the empty date, and a later COMPLETE callback for the same row keeps it.
                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE
                                && TextUtils.isEmpty(transferItemUpdate.getDate())) {
                            //写入上传完成时间
                            transferItemUpdate.setDate(DateUtils.getCurrentDateTime());
                        }

                        TransferItemManager.getInstance().updateUnlessDeleted(transferItemUpdate);

                        adapter.refreshItemState(transferItemUpdate, listView, "wx_single_complete_upload", i);
                    }
                }
                break;
            // Same copy rules as "wx_single_complete_upload", except that no completion date is
            // written.
            case "wxpv_has_uploaded":
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getFileId().equals(item.getFileId())) {
                        TransferItem transferUpdate = items.get(i);
                        transferUpdate.setNeedTime(item.getNeedTime());
                        transferUpdate.setPercent(item.getPercent());
                        transferUpdate.setLocalpath(item.getLocalpath());
                        transferUpdate.setSize(item.getSize());
                        if (!TextUtils.isEmpty(item.getSpeed())) {
                            transferUpdate.setSpeed(item.getSpeed());
                        }

                        if (item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE
                                || item.getStatus() == TransferItem.STATUS_UPLOADING) {
                            transferUpdate.setStatus(item.getStatus());
                        }

                        TransferItemManager.getInstance().updateUnlessDeleted(transferUpdate);

                        adapter.refreshItemState(transferUpdate, listView, "wxpv_has_uploaded", i);
                    }
                }
                break;
            // A network change only triggers a full redraw through the handler.
            case "net_change":
                Log.i("UploadingFragment", "UPLOAD OBSERVER_NET_CHANGE");
                sendWhat(SYSTEMCHANGE);
                break;
            default:
                break;
        }

    }

    // 下拉刷新
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Ends the refresh at once without reloading; onCreateView turns off both pull directions.
        pullToRefreshLayout.refreshFinish(0);
    }

    // 加载更多
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(2);
    }

    /**
     * Each row gets two 100dp buttons. Index 0 is delete and index 1 is pause/continue, and
     * onMenuItemClick depends on that order.
     */
    public void setupSwipeMenu() {
        com.swipe.menu.SwipeMenuCreator creator = new com.swipe.menu.SwipeMenuCreator() {
            @Override
            public void create(com.swipe.menu.SwipeMenu menu) {
                com.swipe.menu.SwipeMenuItem deleteItem = new com.swipe.menu.SwipeMenuItem(BaseApplication.getInstance());
                deleteItem.setBackground(R.color.list_view_delete);
                deleteItem.setWidth(dipToPx(100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

                com.swipe.menu.SwipeMenuItem openItem = new com.swipe.menu.SwipeMenuItem(BaseApplication.getInstance());
                openItem.setBackground(R.color.bule_1);
                openItem.setWidth(dipToPx(100));
                openItem.setTitle("暂停");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);

        listView.setOnSwipeListener(new com.swipe.menu.SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // The second button's label is recomputed on every swipe. For the five auto-backup
                // kinds it depends on whether that uploader is running. For ordinary uploads,
                // paused or failed items show "继续" and all others show "暂停".
                TransferItem item = items.get(position);

                if (item.getFileId().equals("WX/image")) {
                    if (BackupService.isWxPhotoRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("WX/video")) {
                    if (BackupService.isWxVideoRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("WX/other")) {
                    if (BackupService.isWxFileRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("PV/image")) {
                    if (BackupService.isPvImageRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else if (item.getFileId().equals("PV/video")) {
                    if (BackupService.isPvVideoRunning()) {
                        listView.updateMenuTitle(position, "暂停");
                    } else {
                        listView.updateMenuTitle(position, "继续");
                    }
                } else {
                    //上传
                    if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE
                            || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                        listView.updateMenuTitle(position, "继续");
                    } else {
                        listView.updateMenuTitle(position, "暂停");
                    }
                }

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        listView.setOnMenuItemClickListener(new com.swipe.menu.SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, com.swipe.menu.SwipeMenu menu, int index) {
                // position indexes items directly, which assumes the list and the shown rows are
                // in the same order.
                TransferItem item = items.get(position);
                switch (index) {
                    case 0:// 删除
                        Log.i("UploadingFragment", item.toString());

                        // Auto-backup rows are switched off and deleted, with a toast. Ordinary
                        // rows follow the same cancel, delete-or-flag rule as deleteItem.
                        if (item.getFileId().startsWith("WX/") || item.getFileId().startsWith("PV/")) {
                            stopBackup(item, true);
                        } else {
                            item.setIscancel(true);
                            if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE
                                    || item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING
                                    || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                                TransferItemManager.getInstance().deleteById(item.getId());
                            } else {
                                item.setStatus(TransferItem.STATUS_UPLOAD_READY_DELETE);
                                TransferItemManager.getInstance().updateItem(item);
                            }
                        }

                        // The row leaves the list immediately, even when the stored item was only
                        // flagged READY_DELETE.
                        adapter.removeAt(position);
                        adapter.notifyDataSetChanged();
                        updateEmptyView();
                        break;
                    case 1:// 暂停
                        // Mirrors the label logic from onSwipeStart. Auto-backup rows go to
                        // toggleBackup. Paused or failed uploads are started, and any other upload
                        // is paused.
                        if (item.getFileId().startsWith("WX/") || item.getFileId().startsWith("PV/")) {
                            toggleBackup(item, position);
                        } else {
                            //上传
                            if (item.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE
                                    || item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL) {
                                startUpload(position, item);
                            } else {
                                pauseUpload(position, item);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Delegates to TransferWorker once onCreateView has created it.
     */
    public void resumeController() {
        if (uploadController != null) {
            uploadController.startTransfers();
        }
    }

    /**
     * Delegates to TransferWorker once onCreateView has created it.
     */
    public void pauseController() {
        if (uploadController != null) {
            uploadController.pauseTransfers();
        }
    }

    /**
     * Deletes from the store's list of active uploads, not from the displayed rows. The displayed
     * list is cleared later by DELETE_COMPLETE.
     */
    public void deleteAll() {
        deleting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> activeList = TransferItemManager.getInstance().getActiveUploads();
                if (activeList != null && activeList.size() > 0) {
                    sendTextMessage(3, "删除中");
                    for (int i = 0; i < activeList.size(); i++) {
                        // This prefix test uses "WX" and "PV" without the slash that the menu code
                        // checks.
                        if (activeList.get(i).getFileId().startsWith("WX")
                                || activeList.get(i).getFileId().startsWith("PV")) {
                            // Auto-backup rows are posted as case 2 so that stopBackup, which
                            // broadcasts through getActivity, runs on the handler's thread. arg1
                            // carries the index, but case 2 does not read it.
                            sendItemMessage(2, activeList.get(i), i);
                        } else {
                            TransferItem transferItemTarget = activeList.get(i);
                            // Ordinary uploads are cancelled or flagged directly on this worker
                            // thread.
                            deleteItem(transferItemTarget);
                        }
                    }
                    sendWhat(DELETE_COMPLETE);
                } else {
                    // With nothing to delete, the flag is cleared and no message is posted, so the
                    // shown list is not cleared.
                    deleting = false;
                }

                // The upload queue is cleared in both branches, after the messages above have been
                // queued.
                TransferManager.getInstance(context).clearUploadQueue();
            }
        }).start();
    }

    /**
     * Shows the loading indicator, then reads unfinished uploads off the main thread. Handler case
     * 8 installs the rows and hides the indicator.
     */
    public void loadLocalItems() {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> localList = (ArrayList<TransferItem>) TransferItemManager.getInstance().getUnfinishedUploads();
                Log.i("UploadingFragment", "LocalList===" + localList.size());
                sendObjectMessage(8, localList);
            }
        }).start();
    }

    /**
     * Setup order: views first, then uploader observers, the worker, the TransferManager listener
     * and an adapter bound to items. After that the load is started, and the swipe menu is
     * attached to the now-existing listView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.fragment_uploading, null);

        emptyView = v.findViewById(R.id.empty_view);
        TextView emptyText = (TextView) v.findViewById(R.id.empty_error_text);
        emptyText.setText(getString(R.string.empty_content_info));

        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) v.findViewById(R.id.uploading_listView);
        // Pull gestures are disabled, so onRefresh and onLoadMore are not driven by the user here.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(false);
        bindBackupServices();
        uploadController = new TransferWorker(getActivity(), this, 1, handler);
        transferManager = TransferManager.getInstance(getActivity());
        transferManager.addListener(this);
        adapter = new UploadAdapter(getContext(), items, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadLocalItems();
        setupSwipeMenu();
        return v;
    }

    /**
     * Unregisters from TransferManager and all five uploaders. It then drops queued handler
     * messages, so pending redraws or loads do not touch views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("fcr", " uploading removeObserver");
        TransferManager.getInstance(context).removeListener(this);
        BackupService.getWxPhotoUploader().removeObserver(this);
        BackupService.getWxVideoUploader().removeObserver(this);
        BackupService.getWxFileUploader().removeObserver(this);
        BackupService.getPvImageUploader().clearObserver(this);
        BackupService.getPvVideoUploader().clearObserver(this);
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // While a bulk delete is running, the fragment shows progress instead of reloading, so
            // the list is not refilled before DELETE_COMPLETE clears it.
            if (deleting) {
                sendTextMessage(3, "删除中");
            } else {
                loadLocalItems();
            }
        }
    }

    /**
     * Row taps are passed on to BaseFragment unchanged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
    }

}
