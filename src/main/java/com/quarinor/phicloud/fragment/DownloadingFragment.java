/*
 * Lists the downloads that have not finished and lets the user pause, resume or delete each one
 * from a swipe menu, or delete all of them at once. Loading and bulk deletion run on plain threads
 * that post numbered messages to the handler, and the handler updates the shared transferItems
 * list, the adapter and the dialogs. The fragment registers with TransferManager so progress,
 * completion and network-change events reach onItemReady, and it unregisters in onDestroy. The
 * deleting flag is shared between deleteAll, message 1 and onHiddenChanged, so a screen shown
 * again during a bulk delete shows progress instead of reloading.
 */
package com.quarinor.phicloud.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.UploadAdapter;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.view.BackupObserver;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.presenter.TransferController;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.NetworkHelper;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class DownloadingFragment extends BaseFragment implements
        ItemReadyListener, BackupObserver, PullToRefreshLayout.OnRefreshListener {
    private PullableListView listView;
    private UploadAdapter adapter;
    private TransferManager transferManager;
    private PullToRefreshLayout refreshLayout;
    private View emptyView;
    private TransferController downloadPresenter;
    /**
     * Backing list handed to the adapter in onCreateView; it is replaced in place (clear plus
     * addAll) and never reassigned, so the adapter keeps seeing it.
     */
    private ArrayList<TransferItem> transferItems = new ArrayList<>();
    /**
     * True from the start of deleteAll until message 1 finishes, or until the thread finds nothing
     * to delete.
     */
    private boolean deleting = false;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * worker threads in deleteAll and loadDownloadingList post here so list and dialog work
     * happens on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String showMsg = ((String) msg.obj);
                    showMessage(showMsg);
                    break;
                case 1:
                    // Message 1 is the last step of deleteAll: the records and files are already
                    // gone, so this stops any running transfer, empties the list and clears the
                    // deleting flag.
                    transferManager.cancelAllDownloads();
                    hideMessage();
                    transferItems.clear();
                    ToastUtils.showShortToastText("删除完成");
                    deleting = false;
                    adapter.notifyDataSetChanged();
                    updateEmptyView();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    ToastUtils.showLongToast("当前没有开启移动网络，请前去设置开启");
                    break;

                case 4:
                    // Message 4 carries the list read by loadDownloadingList. If the adapter or
                    // the list is null the old rows stay, but the empty view and loading dialog
                    // are still updated.
                    ArrayList<TransferItem> downloadingList = (ArrayList<TransferItem>) msg.obj;
                    if (adapter != null && downloadingList != null) {
                        transferItems.clear();
                        transferItems.addAll(downloadingList);
                        Log.i("DownloadingFragment", "downloadingList:::" + transferItems.size());
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyView();
                    hideLoading();
                    break;
            }
        }
    };

    private int dpToPx(int dp) {
        // Converts dp to pixels with the screen density, for example 100 dp at density 2.0 gives
        // 200 px; the fraction is truncated by the int cast.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void sendObjectMessage(int what, Object object) {
        Message message = new Message();
        message.what = what;
        message.obj = object;
        handler.sendMessage(message);
    }

    private void sendStringMessage(int what, String showMsg) {
        Message message = new Message();
        message.what = what;
        message.obj = showMsg;
        handler.sendMessage(message);
    }

    private void sendWhatMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    private void pauseDownload(int position, TransferItem transferItem) {
        Log.i("DownloadingFragment", "暂停下载");
        // The pause state and the cancel flag are saved and the row repainted before the network
        // call is cancelled. getIscancel is the flag the swipe menu later reads to choose resume
        // over pause.
        transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
        transferItem.setIscancel(true);
        TransferItemManager.getInstance().updateUnlessDeleted(transferItem);
        adapter.updateProgress(transferItem, listView);
        transferManager.cancelDownloadCall(transferItem);
    }

    private void updateEmptyView() {
        if (adapter != null) {
            // Visibility follows the adapter's item count; before onCreateView creates the adapter
            // nothing changes.
            if (adapter.getItems().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull actions only close the indicator: 0 ends a refresh normally, and 2 is the code
        // VideoBackupFragment passes when a push-up finds no more data.
        pullToRefreshLayout.refreshFinish(0);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(2);
    }

    @Override
    public void onBackupStateChanged(int delPostion, int positon) {
        // The positions are ignored; the whole list is redrawn and any message dialog is closed.
        adapter.notifyDataSetChanged();
        hideMessage();
    }

    @Override
    public void onBackupMessage(String status) {
        // The status text is ignored and a fixed wait message is shown.
        showMessage("请等待");
    }


    public void startDownload(int position, TransferItem transferItem) {
        Log.i("DownloadingFragment", "开始下载");

        // An item already downloading is left alone. Otherwise it resumes only when
        // isNetworkAllowed() returns true; when it returns false, message 3 shows a toast
        // instead.
        if (transferItem.getStatus() != TransferItem.STATUS_DOWNLOADING) {
            if (!NetworkHelper.isNetworkAllowed()) {
                sendWhatMessage(3);

            } else {
                transferManager.resumeDownloadItem(transferItem);
            }
        }
    }

    @Override
    public void onItemReady(TransferItem transferItem, String status) {
        // A network change only triggers a redraw, posted through the handler as message 2.
        if (status == "net_change") {
            sendWhatMessage(2);
        } else if (status == "download") {
            // Items are matched by file id. A completed download leaves the list, and any other
            // download event copies its percent into the listed item, saves it and repaints only
            // that row.
            if (transferItem.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                for (int i = 0; i < transferItems.size(); i++) {
                    if (transferItems.get(i).getFileId().equals(transferItem.getFileId())) {
                        if (adapter != null) {
                            adapter.removeItem(transferItems.get(i));
                        }
                    }
                }
                updateEmptyView();
            } else {
                for (int i = 0; i < transferItems.size(); i++) {
                    if (transferItems.get(i).getFileId().equals(transferItem.getFileId())) {
                        TransferItem item = transferItems.get(i);
                        item.setPercent(transferItem.getPercent());
                        TransferItemManager.getInstance().updateUnlessDeleted(item);
                        if (adapter != null) {
                            adapter.updateProgress(item, listView);
                        }
                    }
                }
            }
        }
    }

    public void initSwipeMenu() {
        // The first menu item (index 0) deletes and the second (index 1) toggles pause and resume;
        // onMenuItemClick switches on these indexes.
        com.swipe.menu.SwipeMenuCreator creator = new com.swipe.menu.SwipeMenuCreator() {
            @Override
            public void create(com.swipe.menu.SwipeMenu menu) {
                com.swipe.menu.SwipeMenuItem openItem = new com.swipe.menu.SwipeMenuItem(
                        BaseApplication.getContext());
                openItem.setBackground(R.color.list_view_delete);
                openItem.setWidth(dpToPx(100));
                openItem.setTitle("删除");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                com.swipe.menu.SwipeMenuItem deleteItem = new com.swipe.menu.SwipeMenuItem(
                        BaseApplication.getContext());
                deleteItem.setBackground(R.color.bule_1);
                deleteItem.setWidth(dpToPx(100));
                deleteItem.setTitle("暂停");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };

        listView.setMenuCreator(creator);
        listView.setOnSwipeListener(new com.swipe.menu.SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // Paused and failed rows get the resume title on their second button, and all
                // other states get the pause title.
                TransferItem item = transferItems.get(position);
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE ||
                        item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL) {
                    listView.updateMenuTitle(position,
                            "继续");
                } else {
                    listView.updateMenuTitle(position,
                            "暂停");
                }
            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        listView.setOnMenuItemClickListener(new com.swipe.menu.SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, com.swipe.menu.SwipeMenu menu,
                             int index) {
                try {
                    TransferItem transferItem = transferItems
                            .get(position);
                    switch (index) {
                        case 0:
                            // Delete removes the local file, then cancels and deletes the
                            // transfer, then drops the row and updates the empty view.
                            FileUtil.deleteFile(transferItem.getLocalpath());
                            transferManager.cancelAndDeleteDownload(transferItem);
                            adapter.removeItem(transferItem);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();

                            break;
                        case 1:
                            // The action is chosen by getIscancel, not by the status that chose
                            // the button title in onSwipeStart.
                            if (transferItem.getIscancel()) {
                                startDownload(position, transferItem);
                            } else {
                                pauseDownload(position, transferItem);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }
        });
    }

    public void pauseTasks() {
        // Both bulk actions do nothing before onCreateView has created the controller.
        if (downloadPresenter != null)
            downloadPresenter.pauseAll();
    }

    public void resumeTasks() {
        if (downloadPresenter != null)
            downloadPresenter.startAll();
    }


    public void deleteAll() {
        // The flag is set before the thread starts, so onHiddenChanged already sees a delete in
        // progress.
        deleting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> downloadingList = TransferItemManager.getInstance().getUnfinishedDownloads();
                if (downloadingList != null && downloadingList.size() > 0) {
                    sendStringMessage(0, "删除中");
                    TransferItem item;
                    for (int i = 0; i < downloadingList.size(); i++) {
                        item = downloadingList.get(i);
                        // Each record is marked for deletion, its local file removed and the
                        // record deleted, all on this worker thread; message 1 then cancels
                        // transfers and clears the list on the handler's thread.
                        item.setStatus(TransferItem.STATUS_DOWNLOAD_READY_DELETE);
                        FileUtil.deleteFile(item.getLocalpath());
                        TransferItemManager.getInstance().deleteItem(item);
                    }
                    sendWhatMessage(1);
                } else {
                    // With nothing to delete no message is sent, so only the flag is reset here.
                    deleting = false;
                }
            }
        }).start();
    }


    public void loadDownloadingList() {
        // The dialog opened here is closed by message 4 after the worker thread has read the
        // incomplete downloads.
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<TransferItem> downloadingList = (ArrayList<TransferItem>) TransferItemManager.getInstance().getIncompleteDownloads();
                Log.i("DownloadingFragment", "downloadingList---" + downloadingList.size());
                sendObjectMessage(4, downloadingList);
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container's context replaces the one stored by onAttach.
        context = container.getContext();
        transferManager = TransferManager.getInstance(getActivity());
        // Registered here and removed in onDestroy; it delivers the events handled in onItemReady
        // and onBackupStateChanged.
        transferManager.addListener(this);
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        downloadPresenter = new TransferController(context, this);

        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        listView = (PullableListView) root.findViewById(R.id.uploading_listView);

        emptyView = root.findViewById(R.id.empty_view);
        ((TextView) root.findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));

        // Both pull directions are turned off, so the list is filled only by loadDownloadingList.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(false);
        adapter = new UploadAdapter(getContext(), transferItems, 0);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadDownloadingList();

        // 创建滑动菜单
        initSwipeMenu();
        return root;
    }

    @Override
    public void onDestroy() {
        // The base class dismisses both dialogs first; then the listener is removed and queued
        // handler messages are dropped so none runs against a destroyed view.
        super.onDestroy();
        TransferManager.getInstance(context).removeListener(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again it shows the deleting message if a bulk delete
        // is still running, and otherwise reloads the list.
        if (!hidden) {
            if (deleting) {
                sendStringMessage(0, "删除中");
            } else {
                loadDownloadingList();
            }
        }
    }
}
