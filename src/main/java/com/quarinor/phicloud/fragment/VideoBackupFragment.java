/*
 * Shows the cloud video list one page at a time, grouped by calendar day into rows of at most
 * three files for BackupGroupAdapter. A refresh reloads the first page, and a background
 * LoadFilesTask regroups it into fresh collections that are then copied into the adapter's lists
 * on the UI thread. Load-more appends pages straight to fileItems and the adapter, stepping
 * pageNumber back when a page is empty or fails. Tapping a video plays a local copy whose size
 * matches, or else asks the API for a download URL. Results from the player (1002) and the file
 * manager (1003) come back through onActivityResult.
 */
package com.quarinor.phicloud.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.FileManagerActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.adapter.BackupGroupAdapter;
import com.quarinor.phicloud.adapter.FileThumbAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.DisplayBackupItem;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateSortFactory;
import com.quarinor.phicloud.util.DateUtils;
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
import java.util.List;

import okhttp3.Request;

public class VideoBackupFragment extends BaseFragment implements
        FileThumbAdapter.OnItemClickListener, ItemReadyListener, PullToRefreshLayout.OnRefreshListener {

    private PullableListView listView;

    private BackupGroupAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private ImageView fab;
    private View emptyView;
    /**
     * Request code for the file manager opened by the fab; onActivityResult handles it in case
     * 1003.
     */
    public final int fileManagerRequestCode = 1003;

    /**
     * The videos loaded so far, refreshed pages and appended pages together; onActivityResult
     * searches it by key to drop deleted files.
     */
    private List<FileItem> fileItems = new ArrayList<>();

    TransferManager transferManager;
    private int itemCount = 0;
    private int uploadableCount = 0;
    private int pendingCount = 0;
    private int checkedCount = 0;
    /**
     * One-based page sent to searchFiles: onRefresh resets it to 1, onLoadMore raises it before
     * the request, and an empty or failed load-more lowers it again.
     */
    private int pageNumber = 1;

    /**
     * Working collections that LoadFilesTask replaces and fills on a background thread.
     */
    private List<DisplayBackupItem> displayItems = new ArrayList<>();
    private HashSet<String> dateSet = new HashSet<>();
    /**
     * Final lists handed to adapter.restoreState; updateUi refills them on the UI thread so the
     * adapter never sees the background collections.
     */
    private final List<DisplayBackupItem> shownItems = new ArrayList<>();
    private final HashSet<String> shownDates = new HashSet<>();

    private void openVideoPlayer(String path, FileItem fileItem, String filePath) {
        Intent intent = new Intent();
        intent.setClass(context, VideoPlayActivity.class);
        intent.putExtra("video_path", path);
        // For a local file this extra is a fixed marker string; downloadAndPlay puts the real URL
        // here and in video_path instead.
        intent.putExtra("video_download_url", "video_request_download_url");
        intent.putExtra("video_name", fileItem.getName());
        intent.putExtra("video_size", fileItem.getSize());
        intent.putExtra("video_time", DateUtils.formatDate(fileItem.getCtime(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("video_remote_path", filePath);
        intent.putExtra("video_file_key", fileItem.getKey());
        // Request code 1002 brings the player's result back to onActivityResult, which removes the
        // file whose key it returns.
        startActivityForResult(intent, 1002);
    }

    /**
     * Rebuilds dateSet and displayItems from scratch, and updateUi copies both into the lists the
     * adapter shows.
     * Dates are compared as "yyyy-MM-dd", so items are grouped by calendar day, and the day order
     * comes from DateSortFactory's comparator. Every date rescans the whole list. An empty list
     * yields no rows.
     */
    private void groupItemsByDate(List<FileItem> fileItems) {
        dateSet.clear();
        displayItems.clear();
        for (int i = 0; i < fileItems.size(); i++) {
            dateSet.add(DateUtils.formatDate(fileItems.get(i).getCtime(), "yyyy-MM-dd"));
        }
        List<String> dateList = new ArrayList<>();
        // The set removes duplicate days, and their order is fixed only by the sort below.
        for (String s : dateSet) {
            dateList.add(s);
        }
        Collections.sort(dateList, DateSortFactory.getInstance().createComparator());
        // itemsPerDate is reused for every day and cleared after each flush, so each row gets its
        // own copy.
        List<FileItem> itemsPerDate = new ArrayList<FileItem>();
        for (String date : dateList) {
            for (int i = 0; i < fileItems.size(); i++) {
                if (DateUtils.formatDate(fileItems.get(i).getCtime(), "yyyy-MM-dd").equals(date)) {
                    itemsPerDate.add(fileItems.get(i));
                }
                // A row is flushed at three items or at the last index of the scan, whichever
                // comes first. For example, with items on days [A, A, B, A, A], day A flushes [A,
                // A, A] at index 3 and then [A] at index 4, and day B flushes [B] at index 4.
                if (itemsPerDate.size() == 3 || i == fileItems.size() - 1) {
                    List<FileItem> list = new ArrayList<>();
                    for (FileItem item : itemsPerDate) {
                        list.add(item);
                    }
                    // Reaching the last index with nothing collected would give an empty row, so
                    // it is skipped.
                    if (list.size() > 0) {
                        displayItems.add(new DisplayBackupItem(date, list));
                    }
                    itemsPerDate.clear();
                }
            }
        }
    }

    class LoadFilesTask extends AsyncTask {
        ArrayList<FileItem> files;
        List<DisplayBackupItem> rows;
        HashSet<String> dates;

        public LoadFilesTask(ArrayList<FileItem> files) {
            super();
            this.files = files;
        }

        /**
         * Runs on the AsyncTask worker thread. It creates the adapter if none exists yet, because
         * initData can start a load from onCreate before onCreateView.
         */
        protected Integer loadFileList(String... params) {
            if (adapter == null) {
                adapter = new BackupGroupAdapter(getActivity());
            }

            synchronized (VideoBackupFragment.this) {
                // New collections are assigned to both the fragment fields and this task, so
                // groupItemsByDate fills collections owned by this task. A later task replaces the
                // fields without touching these rows and dates.
                displayItems = rows = new ArrayList<>();
                dateSet = dates = new HashSet<>();
                groupItemsByDate(files);
            }

            // The result is always null, and updateUi takes it only to pass it on.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object o) {
            updateUi((Integer) o);
        }

        protected void updateUi(Integer result) {
            super.onPostExecute(result);
            // fileItems is replaced by this page, because a refresh starts again from page 1.
            fileItems.clear();
            fileItems.addAll(files);
            shownItems.clear();
            shownItems.addAll(rows);
            shownDates.clear();
            shownDates.addAll(dates);
            adapter.restoreState(shownItems, shownDates);
            adapter.notifyDataSetChanged();
            hideLoading();
            // The views may not exist yet when the first load from onCreate finishes, so the
            // finish call, the scroll to top and the empty view are skipped then.
            if (refreshLayout != null) {
                refreshLayout.refreshFinish(0);
                listView.setSelection(0);
                if (files.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
            // Touch on the host was turned off in onBefore and is turned back on only here on this
            // path.
            setTouchEnabled(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFileList((String[]) params);
        }

    }

    /**
     * Loads one page of the cloud video list; the second flag marks a load-more request.
     */
    private void loadFiles(final boolean bLoadMore, final boolean push_up, final boolean needProgress) {
        ApiManager.getInstance().searchFiles("root/file", CloudPaths.getRootPath(), "2", AppConstants.DEFAULT_LIMIT,
                pageNumber + "", "1", new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onBefore(Request request, int showtype) {
                        if (needProgress) {
                            // Only the first load asks for the dialog; pull actions already show
                            // their own indicator.
                            showLoading();
                        }
                        // While a request runs, the host activity blocks touches so another
                        // refresh or load-more cannot start.
                        setTouchEnabled(false);
                    }

                    @Override
                    public void onSuccess(String jsonData, MetadataBean basicBean, String metaJson) {
                        if (jsonData != null) {
                            ArrayList<FileItem> files = (ArrayList<FileItem>) JsonUtils.fromJsonList(FileItem.class,
                                    jsonData);
                            if (!push_up) {
                                // A refreshed page is regrouped from scratch in the background,
                                // and LoadFilesTask re-enables touch and closes the dialog when it
                                // finishes.
                                new LoadFilesTask(files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                        new String[0]);
                            } else {
                                if (files != null && files.size() > 0) {
                                    fileItems.addAll(files);
                                    adapter.appendFiles(files);
                                    // finishLoading takes 0 after a normal load, 1 on error, and 2
                                    // when a push-up returns an empty page or no body.
                                    refreshLayout.finishLoading(0);
                                    // After 300 ms the list scrolls by the refresh layout's height
                                    // over 1000 ms, bringing the appended rows into view.
                                    listView.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            listView.smoothScrollBy(refreshLayout.getHeight(), 1000);
                                        }
                                    }, 300);
                                } else {
                                    // Undoes the increment from onLoadMore so the same page is
                                    // asked for next time.
                                    pageNumber--;
                                    refreshLayout.finishLoading(2);
                                }
                                setTouchEnabled(true);
                                hideLoading();
                            }
                        } else {
                            setTouchEnabled(true);
                            hideLoading();
                            if (push_up) {
                                pageNumber--;
                                refreshLayout.finishLoading(2);
                            } else {
                                // A refresh with no body ends as a normal finish (0), not as an
                                // error.
                                refreshLayout.refreshFinish(0);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String strResponse, MetadataBean metadataBean, String errorMsg) {
                        setTouchEnabled(true);
                        if (push_up) pageNumber--;
                        if (refreshLayout != null) {
                            // Failure passes code 1 to whichever indicator is active and shows the
                            // server's error text.
                            if (push_up) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                        }
                        hideLoading();
                        ToastUtils.showShortToastText(errorMsg);
                    }
                }));
    }

    @Override
    public void initData() {
        // Called from BaseFragment.onCreate, so the first page loads with the loading dialog
        // before the view exists.
        loadFiles(true, false, true);
    }

    @Override
    public void onItemClick2(FileItem fileItem) {
        String strCacheFile = AppSettings.glideCacheDir + fileItem.getName();
        String saveFileName = AppSettings.downloadDir + fileItem.getName();
        File cacheFile = new File(strCacheFile);
        File saveFile = new File(saveFileName);
        // A local copy counts only if its byte length, written as a decimal string, equals
        // getSize. For example, a size of "1048576" matches a 1048576-byte file. The download
        // folder is checked before the cache folder, and with no match the video is streamed.
        if (saveFile.exists()
                && String.valueOf(saveFile.length()).equals(fileItem.getSize())) {
            Log.i("fcr", "download 文件存在");
            openVideoPlayer(saveFile.getAbsolutePath(), fileItem, fileItem.getPath() + "/" + fileItem.getName());
        } else if (cacheFile.exists()
                && String.valueOf(cacheFile.length()).equals(fileItem.getSize())) {
            Log.i("fcr", "缓存 文件存在");
            openVideoPlayer(cacheFile.getAbsolutePath(), fileItem, fileItem.getPath() + "/" + fileItem.getName());
        } else {
            downloadAndPlay(fileItem);
        }
    }

    public void downloadAndPlay(FileItem item) {
        ApiManager.getInstance().getDownloadAddress(item.getKey(), item.getPath() + "/" + item.getName(), null,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onBefore(Request request, int showtype) {

                    }

                    @Override
                    public void onSuccess(String jsonData, MetadataBean basicBean, String metaJson) {
                        // With a null body nothing opens; on success the download URL is used both
                        // as the playback path and as the download URL.
                        if (jsonData != null) {
                            String download_url;
                            DownloadUrlBean downloadUrlBean = JsonUtils.fromJson(DownloadUrlBean.class, jsonData);
                            download_url = downloadUrlBean.getDownloadUrl();
                            Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                            intent.putExtra("video_path", download_url);
                            intent.putExtra("video_download_url", download_url);
                            intent.putExtra("video_name", item.getName());
                            intent.putExtra("video_size", item.getSize());
                            intent.putExtra("video_time", DateUtils.formatDate(item.getCtime(), "yyyy-MM-dd HH:mm"));
                            intent.putExtra("video_remote_path", item.getPath() + "/" + item.getName());
                            intent.putExtra("video_file_key", item.getKey());
                            intent.putExtra("video_file_key", item.getKey());
                            startActivityForResult(intent, 1002);
                        }
                    }

                    @Override
                    public void onFailure(String strResponse, MetadataBean metadataBean, String errorMsg) {
                        ToastUtils.showShortToastText("错误");
                    }
                }));
    }

    @Override
    public void onItemReady(TransferItem transferItem, String status) {
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh starts again from page 1 without the loading dialog.
        pageNumber = 1;
        loadFiles(true, false, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The page is raised before the request, and loadFiles lowers it again if the page comes
        // back empty or fails.
        pageNumber++;
        loadFiles(false, true, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case 1002:
                    if (data != null) {
                        // The player returns the key of a deleted file. The scan keeps the last
                        // index with that key, and if no index matches only the list is redrawn;
                        // resultCode is not checked.
                        String deleteFileKey = data.getStringExtra("video_file_key");
                        int pos = -1;
                        for (int i = 0; i < fileItems.size(); i++) {
                            if (fileItems.get(i).getKey().equals(deleteFileKey)) {
                                pos = i;
                            }
                        }
                        if (pos >= 0) {
                            fileItems.remove(pos);
                            adapter.setFiles(fileItems);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 1003:
                    // After the file manager closes, the upload queue is started.
                    TransferManager.getInstance(context).startUploadQueue();
                    // The host is cast to BackupMainActivity here and in setTouchEnabled, so
                    // this fragment only works inside that activity.
                    if (AppSettings.isTransferImg() && getActivity() != null) {
                        ((BackupMainActivity) getActivity()).sendHandlerMessage(0);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startUpload() {
    }

    private void setTouchEnabled(boolean enabled) {
        if (getActivity() != null) {
            ((BackupMainActivity) getActivity()).setTouchEnabled(enabled);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_upload) {
            // Uploading needs a backup path saved under BACKUP_VIDEO_FOLDER_PATH_KEY, uploadableCount above
            // zero and a usable network, checked in that order.
            if (TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""))) {
                ToastUtils.showShortToastText("请指定备份路径");
                return;
            }
            if (uploadableCount > 0) {
                if (NetworkUtils.isNetworkUsable(getActivity())) {
                    startUpload();
                } else {
                    ToastUtils.showShortToastText("请检查网络");
                }
            } else {
                ToastUtils.showShortToastText("没有需要备份的视频");
            }

        } else if (id == R.id.fab) {
            Intent intent = new Intent();
            intent.setClass(context, FileManagerActivity.class);
            intent.putExtra("type", 1);
            // The fab opens the file manager on the cloud video folder, and its result comes back
            // under fileManagerRequestCode.
            intent.putExtra("remote_folder_path", "root/file/相册/视频");
            intent.putExtra("remote_folder_key", CloudPaths.getVideoPath());
            startActivityForResult(intent, fileManagerRequestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the context stored in onAttach; the layout is the same one DownloadingFragment
        // inflates.
        View root = LayoutInflater.from(context).inflate(R.layout.fragment_uploading, null);

        listView = (PullableListView) root.findViewById(R.id.uploading_listView);

        refreshLayout = (PullToRefreshLayout) root.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        emptyView = root.findViewById(R.id.empty_view);
        ((TextView) root.findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));

        fab = (ImageView) root.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(this);
        adapter = new BackupGroupAdapter(getActivity());
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        transferManager = TransferManager.getInstance(context);
        // Registered so transfer events reach onItemReady, which ignores them here; onDestroy
        // removes the listener.
        transferManager.addListener(this);
        return root;
    }

    @Override
    public void onDestroy() {
        // The listener and refresh layout are released before the base class dismisses the
        // dialogs.
        if (transferManager != null) {
            transferManager.removeListener(this);
        }
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        super.onDestroy();
    }

}
