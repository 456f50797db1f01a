/*
 * Lists files fetched through searchFiles in groups by creation day, with pull-down refresh and
 * pull-up paging, and queues images picked on the device for upload. A full load runs
 * requestFileList, then displayFiles groups the page on a worker thread and posts it to handler,
 * which copies it into the lists the adapter shows. Load-more instead appends the page straight to
 * fileItems and the adapter. Refresh resets pageNumber, pull-up raises it before its request and a
 * failed pull-up lowers it again. Touch on the host activity is turned off while a request runs
 * and back on when it ends.
 */
package com.quarinor.phicloud.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.awen.photo.photopick.controller.PhotoPickConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.adapter.BackupGroupAdapter;
import com.quarinor.phicloud.adapter.FileThumbAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateSortFactory;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import okhttp3.Request;

public class BackupPhotoFragment extends BaseFragment
        implements
        FileThumbAdapter.OnItemClickListener,
        ItemReadyListener,
        PullToRefreshLayout.OnRefreshListener {

    private final String tag = "BackupPhotoFragment";
    private Dialog loadingDialog2;
    private ImageView fabButton;
    /**
     * Receiver for the image broadcasts; set in registerImageReceiver and unregistered in
     * onDestroyView only when non-null.
     */
    ImageActionReceiver imageUploadTarget;
    /**
     * Shared transfer manager; this fragment adds itself as a listener in onCreateView and removes
     * itself in onDestroyView.
     */
    TransferManager uploadManager;
    private PullableListView listView;
    private BackupGroupAdapter adapter;
    private FileBrowseTools imagePreviewer;
    private AlphaAnimation fadeAnimation;
    private PullToRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Flat list of every loaded file in server order; full loads replace it in handler, load-more
     * appends to it, and clicks and deletes search it.
     */
    private List<FileItem> fileItems = new ArrayList<>();
    private int pageCount = 0;
    private int selectedCount = 0;
    private int loadedCount = 0;
    private int lastPosition = 0;
    /**
     * Page sent with the next request, starting at 1.
     */
    private int pageNumber = 1;
    private boolean isLoading = false;
    /**
     * Time of the last accepted item click, used by the one-second guard in onItemClick2.
     */
    private long lastClickTime = 0;
    /**
     * displayItems and dateSet are written by the grouping thread, and each full load replaces
     * them with new objects.
     */
    private List<DisplayBackupItem> displayItems = new ArrayList<>();
    private HashSet<String> dateSet = new HashSet<>();
    /**
     * Main-thread copies handed to the adapter in handler, so the adapter is given lists that
     * change only on the main thread.
     */
    private final List<DisplayBackupItem> shownItems = new ArrayList<>();
    private final HashSet<String> shownDates = new HashSet<>();

    /**
     * Groups files off the main thread; the lock on the fragment keeps two overlapping full loads
     * from rebuilding displayItems and dateSet at the same time.
     */
    private void displayFiles(final ArrayList<FileItem> files) {

        // Creates an adapter only if onCreateView has not already set one.
        if (adapter == null) {
            adapter = new BackupGroupAdapter(getActivity());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (BackupPhotoFragment.this) {
                    // New objects on each run, so a message already queued by an earlier run keeps
                    // its own lists even when a later run starts rebuilding.
                    displayItems = new ArrayList<>();
                    dateSet = new HashSet<>();
                    groupFilesByDate(files);
                    // The array order files, groups, dates is the order handler unpacks.
                    handler.obtainMessage(0, new Object[]{files, displayItems, dateSet}).sendToTarget();
                }
            }
        }).start();

    }


    /**
     * 分组
     */
    private void groupFilesByDate(List<FileItem> list) {
        // Both collections are rebuilt from scratch on each full load; handleMessage copies them
        // into the lists the adapter shows.
        dateSet.clear();
        displayItems.clear();
        for (int i = 0; i < list.size(); i++) {
            String str = DateUtils.formatDate(list.get(i).getCtime(), "yyyy-MM-dd");
            dateSet.add(str);
        }
        //对集合进行排序
        List<String> itemsTemp = new ArrayList<>();
        // The distinct days are copied into a list so they can be sorted; the order comes from the
        // DateSortFactory comparator.
        Iterator<String> iterator = dateSet.iterator();
        while (iterator.hasNext()) {
            itemsTemp.add(iterator.next());
        }
        Collections.sort(itemsTemp, DateSortFactory.getInstance().createComparator());
        //分组赋值
        List<FileItem> itemsTemp2 = new ArrayList<>();
        // For each day the whole list is scanned and matching files are collected into rows of at
        // most three; a row is flushed when it holds three or the scan reaches the last file.
        // Example: a day with five files yields rows of three and two, each a DisplayBackupItem
        // labelled with that day.
        for (String date : itemsTemp) {
            for (int i = 0; i < list.size(); i++) {
                if (DateUtils.formatDate(list.get(i).getCtime(), "yyyy-MM-dd").equals(date)) {
                    itemsTemp2.add(list.get(i));
                }
                if (itemsTemp2.size() == 3 || i == list.size() - 1) {
                    // Copied because itemsTemp2 is cleared and reused for the next row.
                    List<FileItem> itemsTemp3 = new ArrayList<>();
                    for (FileItem item : itemsTemp2) {
                        itemsTemp3.add(item);
                    }
                    // Skips the empty row produced when the scan ends with nothing pending.
                    if (itemsTemp3.size() > 0) {
                        displayItems.add(new DisplayBackupItem(date, itemsTemp3));
                    }
                    itemsTemp2.clear();
                }
            }
        }

    }

    /**
     * No-argument Handler, so messages run on the looper of the thread that builds the fragment;
     * case 0 finishes a full load.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Object[] result = (Object[]) msg.obj;
                    // A full load replaces fileItems and the shown groups wholesale, discarding
                    // any pages added by load-more.
                    fileItems.clear();
                    fileItems.addAll((List<FileItem>) result[0]);
                    shownItems.clear();
                    shownItems.addAll((List<DisplayBackupItem>) result[1]);
                    shownDates.clear();
                    shownDates.addAll((HashSet<String>) result[2]);
                    adapter.restoreState(shownItems, shownDates);
                    adapter.notifyDataSetChanged();
                    // For a successful full load the dialog, the refresh indicator and the touch
                    // block are closed here rather than in onSuccess, once the grouped data is on
                    // screen.
                    hideLoading();
                    refreshLayout.refreshFinish(0);
                    listView.setSelection(0);
                    if (fileItems.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    setTouchEnabled(true);
                    break;
            }
        }
    };


    private void setTouchEnabled(boolean enabled) {
        // Skipped when getActivity returns null, so callbacks arriving after detach do not touch
        // the activity.
        if (getActivity() != null) {
            ((BackupMainActivity) getActivity()).setTouchEnabled(enabled);
        }
    }

    /**
     * isLoadMore true appends the requested page to the current list, which is the load-more path;
     * false replaces everything through displayFiles.
     */
    private void requestFileList(boolean isFirst, boolean isLoadMore, boolean showProgress) {

        // Asks for page pageNumber, sent as a string, with AppConstants.DEFAULT_LIMIT per page;
        // the callbacks read isLoadMore and showProgress to decide which indicator to close.
        ApiManager.getInstance().searchFiles("root/file",
                CloudPaths.getRootPath(),
                "1",
                AppConstants.DEFAULT_LIMIT,
                "" + pageNumber,
                "1",
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onBefore(Request request, int statusCode) {
                        // Only loadFirstPage asks for the dialog; refresh and load-more rely on
                        // the refresh layout's own indicators.
                        if (showProgress) {
                            showLoading();
                        }
                        setTouchEnabled(false);
                    }

                    @Override
                    public void onSuccess(String data, MetadataBean metadata, String message) {
                        if (data != null) {
                            ArrayList<FileItem> files = (ArrayList<FileItem>) JsonUtils.fromJsonList(FileItem.class, data);
                            if (!isLoadMore) {
                                // Full load: the indicators and touch are closed later in handler,
                                // after grouping.
                                displayFiles(files);
                            } else {
                                // A null or empty page adds nothing and ends the load with
                                // finishLoading(2).
                                if (files != null && files.size() > 0) {
                                    fileItems.addAll(files);
                                    adapter.appendFiles(files);
                                    refreshLayout.finishLoading(0);
                                    // After 300 ms, scrolls down by the layout's height over one
                                    // second so the appended rows move into view.
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.smoothScrollBy(refreshLayout.getHeight(), 1000);
                                        }
                                    }, 300);
                                } else {
                                    refreshLayout.finishLoading(2);
                                }
                                setTouchEnabled(true);
                                hideLoading();
                            }
                        } else {
                            // No data: closes whichever indicator is running, and a full load
                            // keeps the list already shown.
                            hideLoading();
                            if (isLoadMore) {
                                refreshLayout.finishLoading(2);
                            } else {
                                refreshLayout.refreshFinish(0);
                            }
                            setTouchEnabled(true);
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, MetadataBean metadata, String message) {
                        if (isLoadMore) {
                            // Undoes the increment from onLoadMore so the next pull-up asks for
                            // the same page; on page 3 a pull-up sends 4 and a failure returns to
                            // 3.
                            pageNumber = pageNumber - 1;
                        }
                        setTouchEnabled(true);
                        if (refreshLayout != null) {
                            // Status 1 marks failure, where the success paths pass 0 and an empty
                            // page passes 2.
                            if (isLoadMore) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                        }
                        hideLoading();
                        ToastUtils.showShortToastText(message);
                    }


                })
        );
    }

    /**
     * Listens for three actions; registered on each onCreateView and removed in onDestroyView.
     */
    private void registerImageReceiver() {
        imageUploadTarget = new ImageActionReceiver();
        IntentFilter intentFilter = new IntentFilter("image_delete");
        intentFilter.addAction("image_share");
        intentFilter.addAction("image_closed");
        getActivity().registerReceiver(imageUploadTarget, intentFilter);
    }

    private class ImageActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(tag, "BackupPhotoFragment :::" + intent.getAction());
            switch (intent.getAction()) {
                case "image_share":
                    break;
                // Moves the list to the deleted file's group, then removes that file from
                // fileItems and hands the shortened list to the adapter.
                case "image_delete":
                    String targetKey = intent.getStringExtra("file_key");
                    listView.setSelection(adapter.findGroupIndex(targetKey));
                    int targetIndex = -1;
                    // No break, so with duplicate keys the last match is removed; an unknown key
                    // leaves fileItems unchanged, but the adapter is still refreshed.
                    for (int i = 0; i < fileItems.size(); i++) {
                        if (fileItems.get(i).getKey().equals(targetKey)) {
                            targetIndex = i;
                        }
                    }
                    if (targetIndex >= 0) {
                        fileItems.remove(targetIndex);
                        adapter.setFiles(fileItems);
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case "image_closed":
                    // Scrolls to the group holding the file named in the broadcast.
                    String key = intent.getStringExtra("file_key");
                    listView.setSelection(adapter.findGroupIndex(key));
                    break;
            }
        }

    }


    private void startBackup() {

    }


    @Override
    public void onItemClick2(FileItem fileItem) {
        long now = System.currentTimeMillis();

        // Clicks within one second of the last accepted click are ignored, and lastClickTime only
        // moves on accepted clicks.
        if (now - lastClickTime > 1000) {
            ArrayList<FileItem> targets = new ArrayList<>();
            // Only files whose MIME type contains image/ go to the previewer, in fileItems order,
            // starting at the clicked key.
            for (int i = 0; i < fileItems.size(); i++) {
                if (fileItems.get(i).getMime().contains("image/")) {
                    targets.add(fileItems.get(i));
                }
            }
            lastClickTime = now;
            imagePreviewer.browseImages(fileItem.getKey(), "default", targets);
        }

    }

    @Override
    public void onItemReady(TransferItem uploadItem, String operation) {
        Log.i("dev", "observerUpData operation:" + operation);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh always starts again from page 1 and replaces the list, with no dialog because
        // the pull-down indicator shows progress.
        pageNumber = 1;
        requestFileList(true, false, false);
    }


    public void uploadFile(String filePath) {
        // Runs on the picker's worker thread; any exception is logged and swallowed so one bad
        // path does not stop the rest of the batch.
        try {
            String targetRoot = CloudPaths.getPhotoPath();
            // Only queues the file; onActivityResult starts the queue once, after the whole batch.
            TransferManager.getInstance(context).addUploadFile(targetRoot, filePath, "root/file/相册/图片");

        } catch (Exception e) {
            Log.e(tag, "e----" + e.toString());
        }
    }


    public void loadFirstPage() {
        // Called from onCreateView, and the only load that shows the dialog.
        requestFileList(true, false, true);
    }


    @Override
    public void showLoading() {
        // The dialog is created once and reused by later calls.
        if (loadingDialog2 == null) {
            loadingDialog2 = DialogUtils.createLoadingDialog(getActivity());
        }
        loadingDialog2.show();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        // The page is raised before the request, and onFailure lowers it again.
        pageNumber = pageNumber + 1;
        requestFileList(false, true, false);


    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden, so every end path can
        // call it.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case 10507:
                // Picked paths arrive under extra_string_array_list; nothing happens on cancel or
                // an empty pick.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final ArrayList<String> paths = data.getStringArrayListExtra("extra_string_array_list");
                    if (paths != null && !paths.isEmpty()) {
                        // File checks and queueing run on a worker thread, and paths whose file no
                        // longer exists are skipped.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < paths.size(); i++) {
                                    File file = new File(paths.get(i));
                                    if (file.exists()) {
                                        String path = file.getPath();
                                        uploadFile(path);
                                    }
                                }
                                // Starts the queue once, after every picked file is queued.
                                TransferManager.getInstance(context).startUploadQueue();
                            }
                        }).start();

                    }

                }
                break;

            default:
                break;
        }


    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab:
                // Builds the picker config: multi-pick mode, at most 15 photos, no camera, no
                // cropping, three columns.
                new PhotoPickConfig.Builder(getActivity())
                        .pickMode(PhotoPickConfig.MODE_MULTIP_PICK)
                        .maxPickSize(15)
                        .showCamera(false)
                        .clipPhoto(false)
                        .spanCount(3)
                        .build();
                break;
            case R.id.file_icon:
                break;
            case R.id.img_upload:
                // Upload needs a backup folder set, a non-zero selectedCount and a usable network,
                // checked in that order; each failed check returns early.
                if (TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""))) {
                    ToastUtils.showShortToastText("请指定备份路径");
                    return;
                }
                if (selectedCount <= 0) {
                    ToastUtils.showShortToastText("没有需要备份的图片");
                    return;
                }

                if (!NetworkUtils.isNetworkUsable(getActivity())) {
                    return;
                }

                startBackup();
                break;
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);
        listView = (PullableListView) view.findViewById(R.id.uploading_listView);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        emptyView = view.findViewById(R.id.empty_view);
        ((TextView) view.findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
        refreshLayout.setOnRefreshListener(this);
        fabButton = (ImageView) view.findViewById(R.id.fab);
        fabButton.setVisibility(View.VISIBLE);

        fabButton.setOnClickListener(this);
        // A fresh adapter each time the view is built; displayFiles creates one only if this has
        // not run.
        adapter = new BackupGroupAdapter(getActivity());
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                switch (i) {
                    case SCROLL_STATE_IDLE:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Registers for transfer events; onDestroyView removes this listener.
        uploadManager = TransferManager.getInstance(context);
        uploadManager.addListener(this);
        imagePreviewer = new FileBrowseTools(getActivity());
        registerImageReceiver();
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeAnimation.setDuration(800);
        // Each new view starts its own receiver registration and a first-page load.
        loadFirstPage();
        return view;

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView registered.
        uploadManager.removeListener(this);
        if (imageUploadTarget != null) {
            getActivity().unregisterReceiver(imageUploadTarget);
        }
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        // Drops a queued grouping result so handler does not touch views that were just released.
        handler.removeCallbacksAndMessages(null);
    }

}
