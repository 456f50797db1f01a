/*
 * Lists locally stored files of one kind, chosen by the "type" extra ("image", "video" or
 * "other"), lets the user open one or select several for upload, and reorders them with a sort
 * dialog. initData prunes the WXFileItemDataManager store, loads the bucket, sorts it and
 * registers a receiver, and initViews then builds the title bar, list and adapter, so initData
 * must run first. Pull-to-refresh, a return from the video player and the "update_wx_db_action"
 * broadcast all load a fresh list from the store and pass it through refreshList. refreshList
 * re-sorts by the shared sortType field, updates the empty view and hands the list to the adapter.
 * Select mode is toggled from the title bar, and the selected paths are queued for upload on a
 * background thread.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoInfoBean;
import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Item clicks open a preview chosen by fileType, and the adapter's selection callback restyles the
 * upload bar.
 */
public class MyLocalWxActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        WxFileAdapter.SelectionListener {

    /**
     * Registered in initData and unregistered in onDestroy; a null value means registration never
     * happened.
     */
    private DbUpdateReceiver dbReceiver;
    private Dialog sortDialog;
    private View emptyView;
    private PullToRefreshLayout refreshLayout;
    /**
     * The "image" default is overwritten in initData by the intent's "type" extra, so the
     * launching intent must carry that extra.
     */
    private String fileType = "image";

    private WxFileAdapter adapter;
    private PullableListView listView;
    private LinearLayout bottomLayout;
    private TextView uploadText;

    /**
     * Holds one of the four AppConstants sort keys. It starts as time-descending and is read by
     * refreshList, bindSortDialog and each new WxFileComparator.
     */
    private String sortType;
    private FileBrowseTools shareHelper;
    /**
     * The list currently shown. Reloads replace the reference, and refreshList passes each new
     * list to the adapter.
     */
    private List<WXFileItem> fileItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_local_wx);
        // initViews switches on fileType and builds the adapter from fileItems, so both must be
        // set by initData first.
        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (dbReceiver != null) {
            unregisterReceiver(dbReceiver);
        }
        // refreshLayout is only assigned in initViews, hence the null check before release.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1001 is the request code used when the video player is started, so any return from
            // it reloads the list, whatever resultCode says.
            case 1001:
                reloadFiles();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // In select mode, Back only leaves select mode and does not close the screen. The steps
        // below match the exit branch of toggleSelectMode.
        if (adapter.isSelectMode()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            listView.setEnablePullDown(true);
            adapter.setSelectMode(false);
            titleBar.rightText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
            // Zero removes the 40dp space that toggleSelectMode reserves for the bottom upload
            // bar.
            layoutParams.bottomMargin = 0;

            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_left_img || id == R.id.title_left_text) {
            finish();
        } else if (id == R.id.title_right_img2) {
            showSortDialog();
        } else if (id == R.id.title_right_img || id == R.id.title_right_text) {
            toggleSelectMode();
        } else if (id == R.id.tv_upload) {
            // The paths are read once, before toggleSelectMode below leaves select mode, and are
            // final so the worker thread can read them.
            final List<String> selectedPaths = adapter.getSelectedPaths();
            if (selectedPaths.size() > 0) {
                if (NetworkUtils.isNetworkAvailable(MyLocalWxActivity.this)) {
                    // Each path is queued through uploadToCloud, and the upload queue is started
                    // once, after all of them are added. This runs off the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                uploadToCloud(selectedPaths.get(i));
                            }
                            TransferManager.getInstance(context).startUploadQueue();
                        }
                    }).start();
                    // The screen leaves select mode and shows the toast at once, without waiting
                    // for the worker thread to finish queuing.
                    toggleSelectMode();
                    ToastUtils.showShortToastText("已添加到上传列表");
                } else {
                    ToastUtils.showShortToastText("请检查网络");
                }
            } else {
                ToastUtils.showShortToastText("请选择文件上传");
            }
        } else if (id == R.id.lt_time_asc) {
            // Picking the sort that is already active does nothing and leaves the dialog open.
            // Otherwise the new key is stored and the list is re-sorted.
            if (!sortType.equals(AppConstants.SORT_TIME_ASC)) {
                sortType = AppConstants.SORT_TIME_ASC;
                refreshList();
                sortDialog.dismiss();
            }
        } else if (id == R.id.lt_time_desc) {
            if (!sortType.equals(AppConstants.SORT_TIME_DESC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_TIME_DESC;
                refreshList();
            }
        } else if (id == R.id.lt_letter_asc) {
            if (!sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_LETTER_ASC;
                refreshList();
            }
        } else if (id == R.id.lt_letter_desc) {
            if (!sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_LETTER_DESC;
                refreshList();
            }
        } else if (id == R.id.tv_cancel) {
            sortDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An image opens the photo pager with that one file, a video opens the player for a
        // result, and any other type goes to FileBrowseTools.
        if (fileType.equals("image")) {
            ArrayList<String> imgs = new ArrayList<>();
            imgs.add(fileItems.get(position).getPath());
            PhotoInfoBean photoInfoBean = null;
            // If size or time cannot be parsed as a long, photoInfoBean stays null and the pager
            // still opens, just without the info.
            try {
                photoInfoBean = new PhotoInfoBean(fileItems.get(position).getName(),
                        FileUtil.formatSize(Long.valueOf(
                                fileItems.get(position).getSize())), fileItems.get(position).getMime(),
                        DateUtils.formatMinute(Long.valueOf(fileItems.get(position).getmTime())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The URL list holds a single image, so position 0 is the only valid index.
            new PhotoPagerConfig.Builder(MyLocalWxActivity.this)
                    .setBigImageUrls(imgs).setSavaImage(false).setPhotoInfoBean(
                    photoInfoBean).setPosition(0).build();
        } else if (fileType.equals("video")) {
            Intent videoIntent = new Intent(this, VideoPlayActivity.class);
            videoIntent.putExtra("video_path", fileItems.get(position).getPath());
            videoIntent.putExtra("video_name", fileItems.get(position).getName());
            videoIntent.putExtra("video_size", fileItems.get(position).getSize());
            videoIntent.putExtra("video_time",
                    DateUtils.formatDate(fileItems.get(position).getMTime(), "yyyy-MM-dd HH:mm"));
            // This request code matches the 1001 case in onActivityResult, so the list reloads
            // after the player returns.
            startActivityForResult(videoIntent, 1001);
        } else {
            shareHelper.openLocalFile(fileItems.get(position).getPath(),
                    shareHelper.toFileItem(fileItems.get(position)));
        }
    }

    @Override
    public void onSelectionChanged() {
        // With at least one path selected, the bar turns blue and the label shows the count; for
        // example, three selected paths give "上传到云盘(3)". With none selected, the grey style comes
        // back.
        if (adapter.getSelectedPaths().size() > 0) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.blue_light));
            uploadText.setTextColor(getResources().getColor(R.color.white));
            uploadText.setText("上传到云盘(" + adapter.getSelectedPaths().size() + ")");
        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");
        }

    }

    /**
     * Wires the five dialog rows to onClick and marks the row for the current sortType with its
     * selected icon and text state.
     */
    private void bindSortDialog(View mView) {
        mView.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        mView.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        mView.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        mView.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView tvTimeAsc = (TextView) mView.findViewById(R.id.tv_time_asc);
        TextView tvTimeDesc = (TextView) mView.findViewById(R.id.tv_time_desc);
        TextView tvLetterAsc = (TextView) mView.findViewById(R.id.tv_letter_asc);
        TextView tvLetterDesc = (TextView) mView.findViewById(R.id.tv_letter_desc);
        ImageView imgTimeAsc = (ImageView) mView.findViewById(R.id.img_time_asc);
        ImageView imgTimeDesc = (ImageView) mView.findViewById(R.id.img_time_desc);
        ImageView imgLetterAsc = (ImageView) mView.findViewById(R.id.img_letter_asc);
        ImageView imgLetterDesc = (ImageView) mView.findViewById(R.id.img_letter_desc);

        if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
            imgTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_selected);
            imgTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            tvTimeAsc.setSelected(true);
            tvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(false);
            tvLetterDesc.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
            imgTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_selected);
            imgLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            tvTimeAsc.setSelected(false);
            tvTimeDesc.setSelected(true);
            tvLetterAsc.setSelected(false);
            tvLetterDesc.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
            imgTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_selected);
            imgLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            tvTimeAsc.setSelected(false);
            tvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(true);
            tvLetterDesc.setSelected(false);
        } else {
            imgTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imgTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imgLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imgLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_selected);
            tvTimeAsc.setSelected(false);
            tvTimeDesc.setSelected(false);
            tvLetterAsc.setSelected(false);
            tvLetterDesc.setSelected(true);
        }
    }

    private void initData() {
        // This value picks the store bucket, the title, the preview path in onItemClick and the
        // cloud folder in uploadToCloud.
        fileType = getIntent().getStringExtra("type");
        sortType = AppConstants.SORT_TIME_DESC;
        // The store is pruned with removeMissingFiles before the bucket is listed, the same order
        // reloadFiles uses.
        WXFileItemDataManager.getInstance().removeMissingFiles();
        fileItems = WXFileItemDataManager.getInstance().listByBucket(fileType);
        // The first sort uses the default time-descending key; refreshList in initViews sorts
        // again with the same key.
        Collections.sort(fileItems, new WxFileComparator(sortType));
        dbReceiver = new DbUpdateReceiver();
        IntentFilter filter = new IntentFilter();
        // This is the action MyLocalWxImageActivity broadcasts after it deletes a file.
        filter.addAction("update_wx_db_action");
        registerReceiver(dbReceiver, filter);
        shareHelper = new FileBrowseTools(this);
    }

    private void initViews() {
        // A switch on a String needs fileType to be non-null. An unknown type leaves the centre
        // title unset.
        switch (fileType) {
            case "image":
                titleBar.setCenterText(getString(R.string.photo));
                break;
            case "video":
                titleBar.setCenterText(getString(R.string.video));
                break;
            case "other":
                titleBar.setCenterText(getString(R.string.document));
                break;
            default:
                break;
        }

        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.ic_sort);
        titleBar.setRightImag(R.mipmap.ic_choose);
        titleBar.setLeftText("返回");
        titleBar.rightImage2.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        titleBar.leftText.setOnClickListener(this);
        titleBar.leftImage.setOnClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        ((TextView) findViewById(R.id.empty_error_text)).setText(getString(R.string.empty_content_info));
        emptyView.setVisibility(View.GONE);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (PullableListView) findViewById(R.id.myfile_listView);
        bottomLayout = (LinearLayout) findViewById(R.id.rl_bottom);
        uploadText = (TextView) findViewById(R.id.tv_upload);
        // Only pull-down refresh is used, so the onLoadMore callback below is empty.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(true);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                reloadFiles();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        uploadText.setOnClickListener(this);
        // The adapter starts with the initial list; later lists reach it through setItems2 in
        // refreshList.
        adapter = new WxFileAdapter(this, fileItems);
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        // Sorts the list and shows the empty view when the bucket has no files.
        refreshList();
    }

    private void reloadFiles() {
        // The previous list is emptied, then the field is pointed at a fresh query result that
        // refreshList sorts and passes to the adapter.
        fileItems.clear();
        WXFileItemDataManager.getInstance().removeMissingFiles();
        fileItems = WXFileItemDataManager.getInstance().listByBucket(fileType);
        refreshList();
        // Ends the pull indicator. This is also reached when the reload comes from
        // onActivityResult rather than a pull.
        refreshLayout.refreshFinish(0);
    }

    private void toggleSelectMode() {
        // Entering select mode disables pull-down, swaps the sort and select icons for a cancel
        // text and shows the upload bar. Leaving reverses this and resets the bar to its grey,
        // unselected look.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
        if (adapter.isSelectMode()) {
            listView.setEnablePullDown(true);
            adapter.setSelectMode(false);
            titleBar.rightText.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
            layoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(layoutParams);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");
        } else {
            listView.setEnablePullDown(false);
            adapter.setSelectMode(true);
            titleBar.setRightText(getString(R.string.cancel));
            titleBar.rightImage.setVisibility(View.GONE);
            titleBar.rightImage2.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // 40dp is converted to pixels so the list is not covered by the upload bar; at a
            // density of 3.0 this gives 120px.
            layoutParams.bottomMargin = (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                            getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(layoutParams);
        }
    }

    private void showSortDialog() {
        // A new dialog is built on every open so that bindSortDialog reflects the current
        // sortType. The field keeps the latest dialog so onClick can dismiss it.
        sortDialog = new Dialog(context, R.style.my_dialog);
        View mView = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        bindSortDialog(mView);
        Window window = sortDialog.getWindow();
        // 设置显示位置和动画
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(mView);
        // 获得window窗口的属性
        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        // 设置窗口宽度为充满全屏
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        // 设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 将属性设置给窗体
        sortDialog.getWindow().setAttributes(lp);
        sortDialog.setCanceledOnTouchOutside(true);// 设置外部点击后关闭
        sortDialog.show();
    }

    private void refreshList() {
        // Sorting on every refresh keeps reloads and broadcast updates in the order the user
        // chose.
        Collections.sort(fileItems, new WxFileComparator(sortType));
        if (fileItems.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        if (adapter != null) {
            adapter.setItems2(fileItems);
        }
    }

    /**
     * Picks a cloud folder from CloudPaths and a display path by fileType and adds the file to the
     * TransferManager queue. An unknown type queues nothing. This is called from the worker thread
     * in onClick.
     */
    private void uploadToCloud(String path) {
        switch (fileType) {
            case "image":
                TransferManager.getInstance(MyLocalWxActivity.this).addUploadFile(CloudPaths.getWeChatImagePath(), path,
                        "root/file/微信/图片");
                break;
            case "video":
                TransferManager.getInstance(MyLocalWxActivity.this).addUploadFile(CloudPaths.getWeChatVideoPath(), path,
                        "root/file/微信/视频");
                break;
            case "other":
                TransferManager.getInstance(MyLocalWxActivity.this).addUploadFile(CloudPaths.getWeChatFilePath(), path,
                        "root/file/微信/文件");
                break;
            default:
                break;
        }
    }

    /**
     * Orders items by modification time or by name, according to the key given at construction.
     */
    private class WxFileComparator implements Comparator<Object> {

        private String sortType;

        public WxFileComparator(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Object obj1, Object obj2) {
            // Stays 1 when the key matches none of the four branches or an exception is caught.
            int ret = 1;
            try {
                WXFileItem file1 = (WXFileItem) obj1;
                WXFileItem file2 = (WXFileItem) obj2;
                long time1 = file1.getmTime();
                long time2 = file2.getmTime();
                if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    // Ascending by time: with time1 = 200 and time2 = 100 this returns 1, so file1
                    // sorts after file2. Equal times return 0.
                    if (time1 > time2) {
                        ret = 1;
                    } else if (time1 == time2) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    if (time1 > time2) {
                        ret = -1;
                    } else if (time1 == time2) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                    String name1 = file1.getName();
                    String main1 = name1;
                    String name2 = file2.getName();
                    String main2 = name2;
                    // String.compareTo compares UTF-16 code units, so case matters; for example,
                    // "B.jpg" (66) sorts before "a.jpg" (97).
                    ret = main1.compareTo(main2);
                } else if (sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                    String name1 = file1.getName();
                    String main1 = name1;
                    String name2 = file2.getName();
                    String main2 = name2;
                    // The arguments are swapped to reverse the name order.
                    ret = main2.compareTo(main1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

    /**
     * Reloads the bucket when the database-update broadcast arrives. Unlike reloadFiles, it
     * neither calls removeMissingFiles nor ends the pull indicator.
     */
    class DbUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The reload is skipped until initViews has created the adapter.
                if (adapter != null) {
                    fileItems.clear();
                    fileItems = WXFileItemDataManager.getInstance().listByBucket(fileType);
                    refreshList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
