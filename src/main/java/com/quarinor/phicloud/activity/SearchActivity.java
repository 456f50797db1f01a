/*
 * Searches file names under the folder path handed in by the launching intent and shows the
 * matches page by page in a pull-to-refresh list. The text watcher switches the button label
 * between "确定" and "取消", and the click handler reads that label to either start a search from page
 * 1 or close the screen. Refresh, load-more and the request callbacks share pageIndex: load-more
 * advances it before the request, and failed load-mores step it back. Tapped results open by mime
 * type, and results are dropped by key when a delete broadcast or an activity result (request
 * 1002) reports a removal.
 */
package com.quarinor.phicloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.adapter.SearchFileAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

import okhttp3.Request;

public class SearchActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ProgressListener,
        PullToRefreshLayout.OnRefreshListener{
    /**
     * Set to this activity in onCreate before initViews, because the result adapter is built with
     * it there.
     */
    private Context context;
    private MyEditText et_search;
    private TextView tv_cancel;
    private SearchFileAdapter resultAdapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView resultListView;
    /**
     * The list first given to the adapter; onItemClick and onProgress later replace it with
     * whatever the adapter currently holds.
     */
    private ArrayList<SearchFileItem> items;
    /**
     * Read from the "path" extra and passed to every search; a missing extra stays null and
     * reaches the request as the text "null" through string concatenation.
     */
    private String filePath;
    private View empty;

    /**
     * One-based number of the last page requested. Confirm and pull-down reset it to 1, and
     * load-more raises it before sending. A failed load-more lowers it again, so with pages 1 and
     * 2 shown, a failed load of page 3 leaves it at 2 and the next pull asks for page 3 again.
     */
    private int pageIndex = 1;
    private FileBrowseTools fileHandler;

    /**
     * Registered in onCreate and unregistered in onDestroy when not null.
     */
    private ImageDeleteReceiver mImageDeleteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        titleBar.setVisibility(View.GONE);
        context = this;

        // The views must be looked up first, since the watcher, the click listener and the
        // receiver all use et_search, tv_cancel or resultAdapter.
        initViews();
        readIntentPath();
        setupSearchWatcher();
        setupCancelButton();
        registerImageReceiver();
    }

    public void readIntentPath() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra("path");
        Log.i("fcr", "search folderPath ----" + filePath);

    }

    public void initViews() {
        et_search = (MyEditText) findViewById(R.id.et_serch_myfile);
        tv_cancel = (TextView) findViewById(R.id.searchfile_tv_cancel);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        resultListView = (PullableListView) findViewById(R.id.myfile_search_listView);
        empty = findViewById(R.id.empty_view);
        TextView tv_empty = (TextView) findViewById(R.id.empty_error_text);
        tv_empty.setText(getString(R.string.empty_content_info));

        // 搜索的文件列表
        items = new ArrayList<SearchFileItem>();
        resultAdapter = new SearchFileAdapter(context, items);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(this);
        // Used by onItemClick to open images and other typed files.
        fileHandler = new FileBrowseTools(this);
    }

    private void registerImageReceiver() {
        mImageDeleteReceiver = new ImageDeleteReceiver();
        // Listens for "image_delete" and "image_closed"; the priority only affects ordered
        // broadcasts.
        IntentFilter intentFilter = new IntentFilter("image_delete");
        intentFilter.addAction("image_closed");
        intentFilter.setPriority(999);
        registerReceiver(mImageDeleteReceiver, intentFilter);
    }

    /**
     * The label set here is the state onClick depends on: any text means "确定" (search), empty text
     * means "取消" (close).
     */
    private void setupSearchWatcher() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SearchActivity", " onTextChanged  s=" + s.toString());
                if (s.toString().length() > 0) {
                    tv_cancel.setText("确定");
                } else {
                    tv_cancel.setText("取消");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("SearchActivity", " afterTextChanged 调用了 s=" + s.toString());
            }
        });
    }

    public void setupCancelButton() {
        // Clicks come back to this activity's onClick, which tells the actions apart by the label
        // text.
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchfile_tv_cancel:
                // Typing "a" sets the label to "确定", so a click searches page 1; with the field
                // cleared the label is "取消" and the click finishes the activity.
                if (tv_cancel.getText().toString().equals("确定")) {
                    // A new search starts from its first page, like a pull-down refresh.
                    pageIndex = 1;
                    searchFiles(filePath, pageIndex, false);
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * Takes the query from the edit text at call time, sends path, query and page as strings plus
     * a constant "1", and routes the JSON response through the callbacks below. isLoadMore decides
     * whether results append or replace, and which refresh-layout finish method is called.
     */
    public void searchFiles(String path, int page, final boolean isLoadMore) {
        String queryName = et_search.getText().toString();

        Log.i("fcr", "search keyname:::" + queryName);
        // The page number is sent as text, so page 3 becomes "3".
        ApiManager.getInstance().searchFilenames("" + path, queryName, "" + page, "1",
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String result, MetadataBean bean, String error_msg) {
                        // Every success resets the label to "取消", so a second click closes the
                        // screen unless the user edits the text again.
                        tv_cancel.setText("取消");
                        ArrayList<SearchFileItem> result_items = (ArrayList<SearchFileItem>) JsonUtils.fromJsonList(SearchFileItem.class, result);
                        hideLoading();
                        if (result != null) {
                            Log.i("fcr", "search result:::" + result_items);
                            if (result_items != null) {
                                // A non-empty page either appends (load-more) or replaces the list
                                // (new search), then hides the empty view.
                                if (result_items.size() > 0) {
                                    // 0: loading finished, 2: loading failed / nothing more
                                    if (isLoadMore) {
                                        resultAdapter.addItems(result_items);
                                        refreshLayout.finishLoading(0);
                                    } else {
                                        resultAdapter.setItems(result_items);
                                        items.clear();
                                        refreshLayout.refreshFinish(0);
                                    }
                                    resultAdapter.notifyDataSetChanged();
                                    empty.setVisibility(View.GONE);
                                } else {
                                    // An empty page during load-more only ends loading with code 2
                                    // and leaves the list as it is. On a new search it replaces
                                    // the list with the empty result and shows the empty view.
                                    if (isLoadMore) {
                                        refreshLayout.finishLoading(2);
                                    } else {
                                        resultAdapter.setItems(result_items);
                                        resultAdapter.notifyDataSetChanged();
                                        empty.setVisibility(View.VISIBLE);
                                        refreshLayout.refreshFinish(0);
                                    }
                                }
                            } else {
                                // The response could not be parsed into a list: the list's load
                                // state is reset, the pull ends with code 2, and a load-more gives
                                // back its page number.
                                resultListView.resetLoadState();
                                if (isLoadMore) refreshLayout.finishLoading(2); else refreshLayout.refreshFinish(2);
                                if (isLoadMore) {
                                    pageIndex--;
                                }
                                ToastUtils.showShortToastText("没有搜索到相关文件");
                            }
                        } else {
                            // A null response body is handled like a failure: the label is reset,
                            // a load-more gives back its page, and a "no results" toast is shown.
                            tv_cancel.setText("取消");
                            if (isLoadMore) {
                                pageIndex--;
                                refreshLayout.finishLoading(2);
                            } else {
                                refreshLayout.refreshFinish(2);
                            }
                            ToastUtils.showShortToastText("没有搜索到相关文件");
                        }
                    }

                    @Override
                    public void onBefore(Request request, int percent) {
                        // Shows the loading indicator before the request; the success and failure
                        // paths both hide it.
                        showLoading();
                    }

                    @Override
                    public void onFailure(String result, MetadataBean bean, String error_msg) {
                        // The server message is shown only when one is present; the page rollback
                        // and finish code 2 mirror the null-result path.
                        if (error_msg != null) {
                            ToastUtils.showShortToastText(error_msg);
                        }
                        hideLoading();
                        if (isLoadMore) {
                            pageIndex--;
                            refreshLayout.finishLoading(2);
                        } else {
                            refreshLayout.refreshFinish(2);
                        }
                    }

                }));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int which, long arg3) {
        if (resultAdapter != null) {
            items = (ArrayList<SearchFileItem>) resultAdapter.getItems();
            SearchFileItem selectedFileItem = items.get(which);
            String path = selectedFileItem.getPath();
            String fileType = selectedFileItem.getMime();
            if (fileType.equals("")) {
                String fileKey = selectedFileItem.getKey();
                openFile(path + "/" + selectedFileItem.getName(), fileKey);
            } else {
                if (fileType.contains("image/")) {
                    ArrayList<FileItem> tempItems = new ArrayList<FileItem>();
                    tempItems.add(selectedFileItem);
                    String key = selectedFileItem.getKey();
                    fileHandler.browseImages(key, path, tempItems);
                } else {
                    fileHandler.browseFile(path, selectedFileItem);
                }
            }
        }

    }

    /**
     * Starts MyFileActivity with the key, the path and the normal list mode in the "from" extra.
     */
    public void openFile(String path, String key) {
        Log.i("fcr", "path::::" + path + ",key:::::" + key);
        Intent intent = new Intent();
        intent.putExtra("key", key);
        intent.putExtra("path", path);
        intent.putExtra("from", FileListAdapter.MODE_NORMAL);
        intent.setClass(SearchActivity.this, MyFileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onProgress(Object handler, int delyid, int progress) {
        switch (progress) {
            case 0:
                if (resultAdapter != null) {
                    items = (ArrayList<SearchFileItem>) resultAdapter.getItems();
                    // Guards against indexing into a null or empty list.
                    if (items != null && items.size() > 0) {
                        SearchFileItem selectFileItem = items.get(delyid);
                        String path = selectFileItem.getPath();
                        String fileName = selectFileItem.getName();
                        String fileType = selectFileItem.getMime();
                        String fileKey = selectFileItem.getKey();
                        if (fileType.equals("")) {
                            String file_path = path + "/" + fileName;
                            openFile(file_path, fileKey);
                        }
                    }
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                case 1002:
                    if (data != null) {
                        String videoFileKey = data.getStringExtra("video_file_key");
                        resultAdapter.removeByKey(videoFileKey);
                        resultAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * "image_delete" removes the entry whose key matches "file_key", refreshes the list and shows
     * a success toast. "image_closed" matches no case, so it has no effect here.
     */
    public class ImageDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fcr", "onStart myfile::::" + intent.getAction());
            switch (intent.getAction()) {
                case "image_delete":
                    String fileKey = intent.getStringExtra("file_key");
                    Log.i("fcr", "delete -searchActivtiy---" + fileKey);
                    resultAdapter.removeByKey(fileKey);
                    resultAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToastText("删除成功");
                    break;
                case "image_share":

                    break;
            }

        }

    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, matching the registration in onCreate.
        if (mImageDeleteReceiver != null)
            unregisterReceiver(mImageDeleteReceiver);
        super.onDestroy();
    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
         // A pull-down starts again from page 1 and replaces the list.
         pageIndex = 1;
         searchFiles(filePath, pageIndex, false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
          // The page is advanced before the request; the callbacks step it back if the load fails.
          pageIndex++;
          searchFiles(filePath, pageIndex, true);

    }
}
