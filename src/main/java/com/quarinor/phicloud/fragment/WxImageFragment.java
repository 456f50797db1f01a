/*
 * Shows the locally cached WeChat image records in a pull-down list. The user can select records
 * and queue them for cloud upload, re-sort them by time or name from a bottom dialog, and open a
 * photo pager at a tapped record. Loading runs in LoadCacheTask, which goes through four steps on
 * a worker thread. It drops records whose files are gone, waits while AppConstants.isScanning is
 * true, reads and sorts every record into cacheList, and starts a rescan. The UI thread then
 * builds or refreshes the adapter. cacheList and sortType are shared state. List positions used by
 * onItemClick, selectItem and scrollToItem are indices into cacheList.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.quarinor.phicloud.adapter.WxCacheAdapter;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.data.WxCacheManager;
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
 * Adapter selection changes arrive through OnSelectListener. The fragment is also the click
 * listener for the upload button and the sort dialog rows, and the item-click listener for the
 * list.
 */
public class WxImageFragment extends BaseFragment implements WxCacheAdapter.OnSelectListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * The upload bar is shown and hidden only through setUploadBarVisible, and recoloured by
     * onSelectionChanged.
     */
    private LinearLayout bottomBar;
    private TextView uploadButton;
    private View emptyView;

    /**
     * Stays null until the first LoadCacheTask reaches onPostExecute, so callers of getAdapter or
     * onSelectionChanged must not run before that.
     */
    private WxCacheAdapter cacheAdapter;

    /**
     * initCacheData replaces this whole list from a worker thread. Afterwards it is only sorted in
     * place.
     */
    private List<WxCacheBean> cacheList = new ArrayList<WxCacheBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates through the fragment's context rather than the inflater argument, and with no
        // parent view.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_my_local_wx, null);
        initViews(view);
        // The thread pool executor keeps this load from waiting behind other AsyncTasks on the
        // default serial executor.
        new LoadCacheTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    private void initViews(View view) {
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (PullableListView) view.findViewById(R.id.myfile_listView);
        bottomBar = (LinearLayout) view.findViewById(R.id.rl_bottom);
        uploadButton = (TextView) view.findViewById(R.id.tv_upload);
        emptyView = view.findViewById(R.id.empty_view);
        ((TextView) view.findViewById(R.id.empty_error_text))
                .setText(context.getString(R.string.empty_content_info));

        // Only pull-down is possible. setUploadBarVisible turns that off while the upload bar is
        // showing and back on when it hides.
        listView.setEnablePullUp(false);
        listView.setEnablePullDown(true);
        listView.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout refreshView) {
                // Only the default branch exists, so every pageType ends the refresh at once with
                // result 0. The gesture itself reloads no data.
                switch (pageType) {
                    default:
                        refreshView.refreshFinish(0);
                        break;
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout refreshView) {

            }
        });

        // Taps on the button land in onClick under R.id.tv_upload.
        uploadButton.setOnClickListener(this);
    }

    /**
     * 初始化排序对话框上个控件
     */
    private void initSortDialogViews(View view) {
        // The row containers are what receive clicks. The TextView and ImageView pairs below only
        // display which sort is active.
        view.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView timeAsc = (TextView) view.findViewById(R.id.tv_time_asc);
        TextView timeDesc = (TextView) view.findViewById(R.id.tv_time_desc);
        TextView letterAsc = (TextView) view.findViewById(R.id.tv_letter_asc);
        TextView letterDesc = (TextView) view.findViewById(R.id.tv_letter_desc);

        ImageView timeAscImg = (ImageView) view.findViewById(R.id.img_time_asc);
        ImageView timeDescImg = (ImageView) view.findViewById(R.id.img_time_desc);
        ImageView letterAscImg = (ImageView) view.findViewById(R.id.img_letter_asc);
        ImageView letterDescImg = (ImageView) view.findViewById(R.id.img_letter_desc);

        // Exactly one of the four rows ends up marked selected. sortType is first set in
        // initCacheData, so this expects a completed load before the dialog opens.
        if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_selected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);

            timeAsc.setSelected(true);
            timeDesc.setSelected(false);
            letterAsc.setSelected(false);
            letterDesc.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_selected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);

            timeAsc.setSelected(false);
            timeDesc.setSelected(true);
            letterAsc.setSelected(false);
            letterDesc.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_selected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);

            timeAsc.setSelected(false);
            timeDesc.setSelected(false);
            letterAsc.setSelected(true);
            letterDesc.setSelected(false);
        } else {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_selected);

            timeAsc.setSelected(false);
            timeDesc.setSelected(false);
            letterAsc.setSelected(false);
            letterDesc.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Finishes the host activity.
            case R.id.title_left_img:
                getActivity().finish();
                break;
            case R.id.tv_upload:
                // An upload needs at least one selected path and an available network. Otherwise a
                // short toast explains why nothing happened.
                List<String> paths = cacheAdapter.getSelectedPaths();
                if (paths.size() > 0) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ToastUtils.showShortToastText("已添加到上传列表");
                        // Each path gets its own upload thread through uploadToCloud.
                        for (int i = 0; i < paths.size(); i++) {
                            uploadToCloud(paths.get(i));
                        }
                        ((MyLocalWxImageActivity) (getActivity())).toggleVideoEditMode(this);
                    } else {
                        ToastUtils.showShortToastText("请检查网络");
                    }
                } else {
                    ToastUtils.showShortToastText("请选择文件上传");
                }
                break;
            // Tapping the sort already in use does nothing and leaves the dialog open. Any other
            // choice updates sortType, re-sorts cacheList, and dismisses the dialog.
            case R.id.lt_time_asc:
                if (!sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    sortType = AppConstants.SORT_TIME_ASC;
                    sortAndRefresh();
                    sortDialog.dismiss();
                }
                break;
            case R.id.lt_time_desc:
                if (!sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_TIME_DESC;
                    sortAndRefresh();
                }
                break;
            case R.id.lt_letter_asc:
                if (!sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_LETTER_ASC;
                    sortAndRefresh();
                }
                break;
            case R.id.lt_letter_desc:
                if (!sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_LETTER_DESC;
                    sortAndRefresh();
                }
                break;
            // Closes the dialog without changing sortType.
            case R.id.tv_cancel:
                sortDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * 排序某种类型
     */
    private String sortType;

    /**
     * Overwritten by the "type" argument in initCacheData. Bundle.getInt yields 0 when that key is
     * absent.
     */
    private int pageType = AppConstants.TYPE_WX_IMAGE;

    /**
     * 上传到云盘
     */
    private void uploadToCloud(final String path) {
        // The worker thread keeps the TransferManager calls off the UI thread. Each call adds one
        // file under the fixed cloud folder and then starts the upload queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TransferManager.getInstance(context).addUploadFile(CloudPaths.getWeChatImagePath(), path,
                        "root/file/微信/图片");
                TransferManager.getInstance(context).startUploadQueue();
            }
        }).start();
    }

    /**
     * Runs on LoadCacheTask's worker thread. Every load resets sortType to newest-first, so a sort
     * picked in the dialog does not survive a reload.
     */
    private void initCacheData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("type");
        }

        sortType = AppConstants.SORT_TIME_DESC;
        cacheList = WxCacheManager.getInstance().getAll();
        // The comparator captures sortType at construction, so later sortType changes need a new
        // comparator, as sortAndRefresh creates.
        Collections.sort(cacheList, new WxSortComparator(sortType));
    }

    /**
     * Sorts in place. Before the first load finishes the adapter is null, so only the list order
     * and the empty view change.
     */
    private void sortAndRefresh() {
        Collections.sort(cacheList, new WxSortComparator(sortType));
        if (cacheAdapter != null) {
            cacheAdapter.setItems3(cacheList);
        }
        if (cacheList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the whole list, so if two records share a path the last one wins. The match is
     * scrolled to, removed from the adapter, and deleted from WxCacheManager by path.
     */
    public void selectItem(String path) {
        int pos = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            if (cacheList.get(i).getPath().equals(path)) {
                pos = i;
            }
        }
        // A path that is not in cacheList leaves the list, the adapter and the stored records
        // untouched.
        if (pos >= 0) {
            listView.setSelection(pos);
            cacheAdapter.removeItem(pos);
            WxCacheManager.getInstance().deleteByPath(path);
        }
    }

    /**
     * 设置底部栏接口控件是否可见
     */
    public void setUploadBarVisible(boolean visible) {
        // Adds a 40 dp bottom margin so the bar does not cover the last rows. On a density of 2.0
        // that is 80 px. Pull-down is disabled while the bar shows.
        if (visible) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            bottomBar.setVisibility(View.VISIBLE);
            lp.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics());
            refreshLayout.setLayoutParams(lp);
            listView.setEnablePullDown(false);
        } else {
            // Removes the margin and restores the button to the same unselected look that
            // onSelectionChanged uses for zero selections.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            lp.bottomMargin = 0;
            bottomBar.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(lp);
            bottomBar.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadButton.setText("上传到云盘");
            listView.setEnablePullDown(true);
        }
    }

    @Override
    public void onSelectionChanged() {
        // With 3 selected paths, the bar turns blue and the label gets "(3)" appended. With none,
        // it returns to the grey plain label.
        if (cacheAdapter.getSelectedPaths().size() > 0) {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.blue_light));
            uploadButton.setTextColor(getResources().getColor(R.color.white));
            uploadButton.setText("上传到云盘(" + cacheAdapter.getSelectedPaths().size() + ")");
        } else {
            bottomBar.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadButton.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadButton.setText("上传到云盘");
        }
    }

    /**
     * Unlike selectItem, this stops at the first matching path and only scrolls, with no removal.
     */
    public void scrollToItem(String path) {
        int pos = -1;
        for (int i = 0; i < cacheList.size(); i++) {
            if (cacheList.get(i).getPath().equals(path)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            listView.setSelection(pos);
        }
    }

    /**
     * Returns null until the first load completes.
     */
    public WxCacheAdapter getAdapter() {
        return cacheAdapter;
    }

    /**
     * Runs after cacheList is filled. This thread does not touch the list already loaded, so its
     * effects appear only on a later load.
     */
    private void refreshCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WxCacheManager.getInstance().removeMissingFiles();
                FileUtil.scanWeChatCache();
            }
        }).start();
    }

    /**
     * Created anew by each showSortDialog. The sort cases in onClick dismiss it, so they rely on
     * the dialog having been shown.
     */
    private Dialog sortDialog;

    /**
     * 显示排序对话框
     */
    public void showSortDialog() {
        // Builds a fresh dialog and inflates fresh views on every call, so row state always
        // reflects the current sortType.
        sortDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        initSortDialogViews(view);

        Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style); // 修改动画
        sortDialog.setContentView(view);

        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        // Bottom gravity, full screen width and wrapped height make the dialog appear as a sheet
        // along the bottom edge.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(lp);

        // A touch outside the sheet closes it, just as the cancel row does.
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * The parameter and result types go unused. It takes no arguments, and doInBackground always
     * returns null.
     */
    class LoadCacheTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the activity's bottom bar while loading. The cast requires the host to be
            // MyLocalWxImageActivity.
            showLoading();
            ((MyLocalWxImageActivity) (getActivity())).setBottomBarVisible(false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // Missing-file records are dropped before waiting, so the list read afterwards
                // excludes them even if a scan was running.
                WxCacheManager.getInstance().removeMissingFiles();
                // wait until the running scan has finished
                while (AppConstants.isScanning) {
                    // Polls every 2 seconds for as long as the flag stays true. An interrupt lands
                    // in the catch below and skips initCacheData.
                    Thread.sleep(2000);
                }
                // The data is read and sorted first. The rescan starts only after that and runs on
                // its own thread.
                initCacheData();
                refreshCache();
            } catch (Exception e) {
                // Any failure, including an interrupt during the wait, leaves cacheList unchanged.
                // onPostExecute still runs and shows whatever the list then holds.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The adapter is created only after the first load. Until then sortAndRefresh skips
            // setItems3 because cacheAdapter is null.
            if (cacheAdapter == null) {
                // The first load creates the adapter over cacheList and registers the fragment for
                // selection callbacks. Later loads only push the new list.
                cacheAdapter = new WxCacheAdapter(context, cacheList);
                cacheAdapter.setOnSelectListener(WxImageFragment.this);
                listView.setAdapter(cacheAdapter);
            } else {
                cacheAdapter.setItems3(cacheList);
            }
            emptyView.setVisibility(cacheList.size() == 0 ? View.VISIBLE : View.GONE);
            // The fragment may already be detached when the task ends, so the activity is checked
            // before use.
            if (getActivity() != null) {
                ((MyLocalWxImageActivity) (getActivity())).setBottomBarVisible(true);
            }
            hideLoading();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // With fewer than 600 records, every path goes to the pager. Otherwise the window spans up
        // to 300 records on each side of the tapped one. For example, with 1000 records and index
        // 700, start is 400 and end is 1000 because 1000 - 700 is within 300. That gives 600 paths
        // with the tapped image at 300. With index 100, the window is 0 to 400.
        ArrayList<String> list = new ArrayList<>();
        int start = 0;
        if (cacheList.size() < 600) {
            for (int i = 0; i < cacheList.size(); i++) {
                list.add(cacheList.get(i).getPath());
            }
        } else {
            // large lists: only pass up to 300 items on each side of the clicked one
            if (index < 300) {
                start = 0;
            } else {
                start = (index - 300);
            }
            int end;
            if ((cacheList.size() - index) <= 300) {
                end = cacheList.size();
            } else {
                end = index + 300;
            }
            Log.i("dev", "end:" + end);
            for (int i = start; i < end; i++) {
                list.add(cacheList.get(i).getPath());
            }
        }

        // Stays null if size or time conversion throws NumberFormatException. The pager then opens
        // without the info bean.
        PhotoInfoBean photoInfoBean = null;
        try {
            photoInfoBean = new PhotoInfoBean(cacheList.get(index).getName(),
                    FileUtil.formatSize(Long.valueOf(cacheList.get(index).getSize())),
                    cacheList.get(index).getMime(),
                    DateUtils.formatMinute(Long.valueOf(cacheList.get(index).getmTime())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Converts the tapped index to its position inside the window. In the first example above,
        // 700 - 400 gives 300.
        int position = (cacheList.size() >= 600) ? (index - start) : index;
        new PhotoPagerConfig.Builder(getActivity()).setBigImageUrls(list).setSavaImage(false)
                .setPhotoInfoBean(photoInfoBean).setPosition(position).build();
    }

    /**
     * Message code 0 pushes cacheList into the adapter and re-enables the list. Every other code
     * is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    cacheAdapter.setItems3(cacheList);
                    listView.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Raw Comparator, so each argument is cast to WxCacheBean inside compare.
     */
    private class WxSortComparator implements Comparator {

        private String sortType;

        public WxSortComparator(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // The default result of 1 is returned when sortType matches none of the four
            // constants, or when an exception is caught.
            int ret = 1;
            try {
                WxCacheBean lb = (WxCacheBean) lhs;
                WxCacheBean rb = (WxCacheBean) rhs;
                long lt = lb.getmTime();
                long rt = rb.getmTime();
                // Times are compared with explicit branches rather than subtraction, so two long
                // values far apart cannot overflow an int result.
                if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    if (lt > rt) {
                        ret = 1;
                    } else if (lt == rt) {
                        ret = 0;
                    } else {
                        ret = -1;
                    }
                } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    if (lt > rt) {
                        ret = -1;
                    } else if (lt == rt) {
                        ret = 0;
                    } else {
                        ret = 1;
                    }
                } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                    // String.compareTo orders by UTF-16 code units, so uppercase names sort before
                    // lowercase ones.
                    ret = lb.getName().compareTo(rb.getName());
                } else if (sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                    // Swapping the operands reverses the name order for the descending sort.
                    ret = rb.getName().compareTo(lb.getName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }
    }

}
