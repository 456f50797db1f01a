/*
 * Controls the download list as a whole: pausing every download, resuming them when the network
 * allows it, and cancelling the items reported as retryable. Each action updates item state
 * through TransferItemManager, acts on running transfers through TransferManager, and reports to
 * the BackupObserver with a first argument of 1. The second argument is 0 after a pause or cancel
 * and 1 after a start.
 */
package com.quarinor.phicloud.presenter;

import android.content.Context;
import android.util.Log;

import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.util.NetworkHelper;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.BackupObserver;

import java.util.ArrayList;

public class TransferController {

    public BackupObserver view;
    private Context context;

    public TransferController(Context context, BackupObserver view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Marks all items paused, then cancels the running transfers. The observer is notified every
     * time, even if nothing was downloading.
     */
    public void pauseAll() {

        TransferItemManager.getInstance().pauseAllDownloads();
        TransferManager.getInstance(context).cancelAllDownloads();
        view.onBackupStateChanged(1, 0);
    }

    /**
     * The network checks come first. With no network, or a network the settings do not allow, only
     * a toast is shown and no state changes. Otherwise items are resumed, and startNextDownload
     * runs only when hasDownloading reports nothing in progress, so a second download is not
     * started alongside a running one.
     */
    public void startAll() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showShortToastText("请检查网络");
        } else if (!NetworkHelper.isNetworkAllowed()) {
            ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
        } else {
            TransferItemManager.getInstance().resumeAllDownloads();

            if (TransferItemManager.getInstance().hasDownloading()) {
                Log.i("fcr", "列表中存在正在下载的");
            } else {
                TransferManager.getInstance(context).startNextDownload();
            }
            view.onBackupStateChanged(1, 1);
        }
    }

    /**
     * Running downloads are always cancelled first. The retryable items are then cancelled, and
     * the observer hears about it only when that list is non-empty.
     */
    public void retryFailed() {

        TransferManager.getInstance(context).cancelAllDownloads();
        ArrayList<TransferItem> downloadList = TransferItemManager.getInstance().getRetryableDownloads();
        if (downloadList != null && downloadList.size() > 0) {
            TransferItemManager.getInstance().cancelDownloads(downloadList);
            view.onBackupStateChanged(1, 0);
        }
    }

}
