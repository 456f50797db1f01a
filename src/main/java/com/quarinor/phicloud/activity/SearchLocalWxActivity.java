/*
 * Runs a file search in one of two modes picked by the "search_type" intent extra: mode 0 matches
 * items from WXFileItemDataManager by name, and mode 1 scans local files through FileScanner for
 * the type index held in MyDownloadFragment.currentIndex. A text watcher flips the single button
 * between "确定" (confirm) and "取消" (cancel), and onClick reads that label to decide whether to
 * search or close the screen. Each search refills wxFileItems or fileItems, which back adapters
 * created on first use. onItemClick reads the same list by position to open an image viewer, a
 * video player or a general file opener. onCreate must call initViews before the watcher and click
 * binding, since both use the views it finds.
 */
package com.quarinor.phicloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoInfoBean;
import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.BaseFileAdapter;
import com.quarinor.phicloud.adapter.LocalFileAdapter;
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.browse.FileScanner;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.fragment.MyDownloadFragment;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SearchLocalWxActivity extends BaseActivity implements AdapterView.OnItemClickListener,
                                                                   PullToRefreshLayout.OnRefreshListener {

    /**
     * Results of a mode 0 search, sorted by name; onItemClick reads it by the clicked position, so
     * it has to stay in step with the rows shown.
     */
    private ArrayList<WXFileItem> wxFileItems = new ArrayList<>();
    /**
     * Results of a mode 1 search; sortFiles reorders this list in place and onItemClick reads it
     * by position.
     */
    private ArrayList<FileBean> fileItems = new ArrayList<>();
    private PullToRefreshLayout refreshLayout;
    private PullableListView fileListView;
    private MyEditText searchEditText;
    private TextView cancelButton;
    private WxFileAdapter wxAdapter;
    private LocalFileAdapter fileAdapter;
    /**
     * 0 searches WX items and 1 searches local files; any other value makes both the confirm
     * button and item clicks do nothing, although the delete broadcast still deletes the file.
     */
    int searchType;
    private View emptyView;
    private LocalFileReceiver fileReceiver;
    private FileBrowseTools fileActionHelper;

    private void loadSearchType() {
        // Falls back to mode 0 when the extra is missing.
        searchType = getIntent().getIntExtra("search_type", 0);
    }

    private void initViews() {
        searchEditText = (MyEditText) findViewById(R.id.et_serch_myfile);
        cancelButton = (TextView) findViewById(R.id.searchfile_tv_cancel);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        // Pull-down is switched off below, so in practice only a pull-up reaches this listener,
        // and both callbacks end at once without loading anything.
        refreshLayout.setOnRefreshListener(this);
        fileListView = (PullableListView) findViewById(R.id.myfile_search_listView);
        emptyView = findViewById(R.id.empty_view);
        TextView emptyTextView = (TextView) findViewById(R.id.empty_error_text);
        emptyTextView.setText(getString(R.string.empty_content_info));
        fileListView.setOnItemClickListener(this);
        // 去掉下拉刷新
        fileListView.setEnablePullDown(false);

        fileActionHelper = new FileBrowseTools(this);
    }

    private void addSearchTextWatcher() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label is the only state that tells onClick whether to search, so any
                // non-empty text, even a single space, turns the button into confirm; typing "a"
                // shows 确定 and deleting it shows 取消 again.
                String str = s.toString();
                if (str.length() > 0) {
                    cancelButton.setText("确定");
                } else {
                    cancelButton.setText("取消");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Replaces the WX results with a fresh name search and hides the keyboard first; an empty
     * result shows the empty view and also hands the emptied list to an existing adapter.
     */
    private void searchWxFiles() {
        // Cleared before searching so that neither branch below can keep rows from the previous
        // query.
        wxFileItems.clear();
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager.isActive()) {
            imeManager.hideSoftInputFromWindow(refreshLayout.getRootView().getApplicationWindowToken(), 0);
        }
        List<WXFileItem> result = WXFileItemDataManager.getInstance().searchByName(searchEditText.getText().toString());
        if (result.size() > 0) {
            emptyView.setVisibility(View.GONE);
            wxFileItems.addAll(result);
            // String.compareTo orders by character code, so upper-case names sort before
            // lower-case ones: "Zoo" comes before "apple".
            Collections.sort(wxFileItems, new Comparator<WXFileItem>() {
                @Override
                public int compare(WXFileItem o1, WXFileItem o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });
            try {
                // The adapter is created and bound once; later searches pass it the refilled list
                // through setItems2 instead of binding a new adapter.
                if (wxAdapter == null) {
                    wxAdapter = new WxFileAdapter(this, wxFileItems);
                    fileListView.setAdapter(wxAdapter);
                } else {
                    wxAdapter.setItems2(wxFileItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            // The earlier result's rows go too, so none is left to tap.
            if (wxAdapter != null) {
                wxAdapter.setItems2(wxFileItems);
            }
        }
        // Setting the label here does not fire the watcher, which listens on the edit text, so the
        // next tap closes the screen unless the query is edited again.
        cancelButton.setText("取消");
    }

    private void registerFileReceiver() {
        fileReceiver = new LocalFileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("local_image_delete");
        filter.addAction("image_closed");
        // Not exported, so another app cannot make this screen delete a file.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(fileReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fileReceiver, filter);
        }
    }

    /**
     * Handles two broadcasts that carry a "file_url" extra; only the delete action changes
     * anything.
     */
    class LocalFileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "local_image_delete":
                    // 直接删除该文件
                    Log.i("fcr", "SearchLocalWxActivity IMAGE_LOCAL_OPERATE_DELETE::::");
                    String fileUrl_delete = intent.getStringExtra("file_url");
                    // The file is deleted in every mode, but only mode 1 drops its row; in mode 0
                    // the WX list keeps showing the entry.
                    FileUtil.deleteFile(fileUrl_delete);
                    switch (searchType) {
                        case 1:
                            fileAdapter.removeByPath(fileUrl_delete);
                            // Binding the adapter again makes the list view rebuild its rows from
                            // the adapter's updated data.
                            fileListView.setAdapter(fileAdapter);
                            break;
                        default:
                            break;
                    }
                    break;
                case "image_closed":
                    String fileUrl_close = intent.getStringExtra("file_url");
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.refreshFinish(0);
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more just ends the loading state; nothing more is fetched, because each search
        // already adds its whole result list.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.finishLoading(2);
        }
    }

    public void bindCancelClick() {
        // The activity itself is the click listener, so taps on the button arrive in onClick
        // below.
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.searchfile_tv_cancel:
                // 确定 means the query is non-empty and not yet searched; any other label closes the
                // screen.
                if (cancelButton.getText().toString().equals("确定")) {
                    switch (searchType) {
                        case 0:
                            searchWxFiles();
                            break;
                        case 1:
                            searchLocalFiles();
                            break;
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Blocks the caller while the scan runs between showLoading and hideLoading, then fills
     * fileItems and sorts it newest first.
     */
    public void searchLocalFiles() {
        fileItems.clear();
        showLoading();
        final List<FileBean> searchFiles = FileScanner.
                getFilesByTypeInDir(searchEditText.getText().toString(), MyDownloadFragment.currentIndex);
        hideLoading();
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager.isActive()) {
            imeManager.hideSoftInputFromWindow(refreshLayout.getRootView().getApplicationWindowToken(), 0);
        }
        if (searchFiles.size() > 0) {
            emptyView.setVisibility(View.GONE);
            fileItems.addAll(searchFiles);
            try {
                if (fileAdapter == null) {
                    fileAdapter = new LocalFileAdapter(this, fileItems);
                    fileListView.setAdapter(fileAdapter);
                } else {
                    fileAdapter.setFiles(fileItems);
                }
                // Runs after the adapter has been given fileItems, ordering by modification time
                // with the newest first through TimeComparator.
                sortFiles(AppConstants.SORT_TIME_DESC);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // No match shows the empty view and passes the cleared list to an adapter left from an
            // earlier search.
            emptyView.setVisibility(View.VISIBLE);
            if (fileAdapter != null) {
                fileAdapter.setFiles(fileItems);
            }
        }
        cancelButton.setText("取消");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The search box takes the place of the title bar inherited from BaseActivity.
        titleBar.setVisibility(View.GONE);
        loadSearchType();
        initViews();
        registerFileReceiver();
        addSearchTextWatcher();
        bindCancelClick();
    }

    @Override
    protected void onDestroy() {
        // Guarded because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (fileReceiver != null) {
            unregisterReceiver(fileReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PhotoInfoBean photoInfoBean = null;
        ArrayList<String> list = new ArrayList<String>();
        switch (searchType) {
            case 0:
                // WX items count as images only when the mime is exactly "image"; local items in
                // mode 1 use BaseFileAdapter.isImageMime instead.
                if (wxFileItems.get(position).getMime().equals("image")) {
                    list.add(wxFileItems.get(position).getPath());
                    // If parsing size or time throws NumberFormatException, photoInfoBean stays
                    // null and the pager config is built without file info.
                    try {
                        photoInfoBean = new
                                PhotoInfoBean(wxFileItems.get(position).getName(),
                                              FileUtil.formatSize(Long.valueOf(wxFileItems.get(position).getSize())),
                                              wxFileItems.get(position).getMime(),
                                              DateUtils.formatMinute(Long.valueOf(wxFileItems.get(position).getmTime())));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Only the tapped image is in the list, so position 0 is always that image.
                    PhotoPagerConfig config = new PhotoPagerConfig.Builder(this)
                            .setBigImageUrls(list)
                            .setSavaImage(false)
                            .setPhotoInfoBean(photoInfoBean)
                            .setPosition(0)
                            .build();
                } else if (wxFileItems.get(position).getMime().equals("video")) {
                    Intent intent = new Intent(this, VideoPlayActivity.class);
                    intent.putExtra("video_path", wxFileItems.get(position).getPath());
                    intent.putExtra("video_name", wxFileItems.get(position).getName());
                    intent.putExtra("video_size", wxFileItems.get(position).getSize());
                    intent.putExtra("video_time",
                                    DateUtils.formatDate(wxFileItems.get(position).getMTime(), "yyyy-MM-dd HH:mm"));
                    startActivityForResult(intent, 1001);
                } else {
                    fileActionHelper.openLocalFile(wxFileItems.get(position).getPath(),
                                                   fileActionHelper.toFileItem(wxFileItems.get(position)));
                }
                break;
            case 1:
                File file = new File(fileItems.get(position).getDir());
                // A file removed since the scan is dropped from the list instead of opened, and
                // the toast reads "文件不存在" (file does not exist).
                if (!file.exists()) {
                    fileItems.remove(position);
                    fileAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToastText("文件不存在");
                } else {
                    if (BaseFileAdapter.isImageMime(fileItems.get(position).getMime())) {
                        list.add(fileItems.get(position).getDir());
                        try {
                            photoInfoBean = new PhotoInfoBean(fileItems.get(position).getName(),
                                                              FileUtil.formatSize(Long.valueOf(fileItems.get(position)
                                                                                                .getSize())),
                                                              fileItems.get(position).getMime(),
                                                              DateUtils.formatMinute(Long.valueOf(fileItems.get(position)
                                                                                                          .getTime())));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        PhotoPagerConfig config = new PhotoPagerConfig.Builder(this)
                                .setBigImageUrls(list)
                                .setSavaImage(false)
                                .setPhotoInfoBean(photoInfoBean)
                                .setPosition(0)
                                .build();
                    } else if (fileItems.get(position).getMime().equals("video")) {
                        Intent intent = new Intent(this, VideoPlayActivity.class);
                        intent.putExtra("video_path", fileItems.get(position).getDir());
                        intent.putExtra("video_name", fileItems.get(position).getName());
                        intent.putExtra("video_size", fileItems.get(position).getSize());
                        intent.putExtra("video_time", DateUtils.formatDate(fileItems.get(position).getTime(),
                                                                           "yyyy-MM-dd HH:mm"));
                        startActivityForResult(intent, 1001);
                    } else {
                        // Files that are neither image nor video are opened through a FileItem
                        // with only name and mime set.
                        FileItem item = new FileItem();
                        item.setName(fileItems.get(position).getName());
                        item.setMime(fileItems.get(position).getMime());
                        fileActionHelper.openLocalFile(fileItems.get(position).getDir(), item);
                    }
                }
                break;
        }
    }

    /**
     * Reorders fileItems in place by modification time; AppConstants.SORT_TIME_ASC and
     * SORT_TIME_DESC are the two values TimeComparator acts on.
     */
    public void sortFiles(String sortType) {
        showLoading();
        Collections.sort(fileItems, new TimeComparator(sortType));
        if (wxAdapter != null) {
            wxAdapter.notifyDataSetChanged();
        }
        hideLoading();
    }

    /**
     * Compares two FileBean entries by getTime(): with ASC, times 100 and 200 give -1 so 100 comes
     * first; with DESC the same pair gives 1 so 200 comes first; equal times give 0. An
     * unrecognised sortType, or an exception such as a failed cast, leaves the default result of
     * 1.
     */
    public
    class TimeComparator implements Comparator {

        private String sortType;

        public TimeComparator(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Object o1, Object o2) {
            int result = 1;
            try {
                FileBean file1 = (FileBean) o1;
                FileBean file2 = (FileBean) o2;
                long file1LastModifyTime = file1.getTime();
                long file2LastModifyTime = file2.getTime();
                if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    result = file1LastModifyTime > file2LastModifyTime ? 1 : file1LastModifyTime == file2LastModifyTime ? 0
                                                                                                                        : -1;
                } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    result = file1LastModifyTime > file2LastModifyTime ? -1 : file1LastModifyTime == file2LastModifyTime ? 0
                                                                                                                         : 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
