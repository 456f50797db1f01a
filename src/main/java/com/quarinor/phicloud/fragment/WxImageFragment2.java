/*
 * Lists local image files from the "image" bucket of WXFileItemDataManager, sorted by time or
 * name, with pull-down refresh and a bottom-sheet sort dialog. Loading runs in LoadFilesTask:
 * loadData fills wxFiles on a pool thread, then applyResult creates or updates the adapter on the
 * main thread. In upload mode the adapter's selection drives the bottom bar's label. Each selected
 * path is queued for upload to the cloud image directory on its own thread. Tapping an item
 * gathers a window of up to 600 image paths plus file details into a photo-pager configuration.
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
import com.quarinor.phicloud.adapter.WxFileAdapter;
import com.quarinor.phicloud.activity.MyLocalWxImageActivity;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.FileItem;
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
 * The host activity must be MyLocalWxImageActivity, because the upload click casts getActivity()
 * to it. The adapter reports checkbox changes back through SelectionListener.
 */
public class WxImageFragment2 extends BaseFragment implements WxFileAdapter.SelectionListener {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private WxFileAdapter adapter;
    /**
     * The list is replaced rather than cleared whenever it is reloaded. Code that keeps a
     * reference must take the new list from this field again.
     */
    private List<WXFileItem> wxFiles = new ArrayList<>();
    /**
     * Filled once per loadData with one converted entry for each wxFiles item, in the same sorted
     * order. Refreshes do not rebuild it.
     */
    ArrayList<FileItem> fileItems=new ArrayList<FileItem>();
    private LinearLayout bottomLayout;
    private TextView uploadText;
    private View emptyView;

    private Dialog sortDialog;
    /**
     * Stays null until loadData runs. initSortViews and the sort clicks call equals on it, so the
     * sort dialog must only open after loading.
     */
    private String sortType;

    private FileBrowseTools converter;
    /**
     * The type comes from the "type" argument. Only value 0 loads the image bucket; any other type
     * leaves wxFiles empty.
     */
    private int type = AppConstants.DEFAULT_WX_TYPE;

    /**
     * Created on the thread that builds the fragment. Message 0 pushes the current wxFiles into
     * the adapter and re-enables the list.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    adapter.setItems2(wxFiles);
                    listView.setEnabled(true);
                    break;
            }
        }
    };


    private void initViews(View v) {
        refreshLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_layout);
        listView = (PullableListView) v.findViewById(R.id.myfile_listView);
        bottomLayout = (LinearLayout) v.findViewById(R.id.rl_bottom);
        uploadText = (TextView) v.findViewById(R.id.tv_upload);
        // This view is shown by refreshList whenever wxFiles has no entries.
        emptyView=v.findViewById(R.id.empty_view);
        ((TextView) v.findViewById(R.id.empty_error_text)).setText(context.getString(R.string.empty_content_info));


        listView.setEnablePullUp(false);
        listView.setEnablePullDown(true);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Files that no longer exist are dropped from the store before listing again.
                // refreshFinish is called even for types that reload nothing, so the pull spinner
                // always stops.
                switch (type) {
                    case 0:
                        wxFiles.clear();
                        WXFileItemDataManager.getInstance().removeMissingFiles();
                        wxFiles = WXFileItemDataManager.getInstance().listByBucket("image");
                        refreshList();
                        break;
                }
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

        uploadText.setOnClickListener(this);
    }

    /**
     * Exactly one of the four options gets the selected icon and text state. Any sortType that is
     * not one of the first three falls through to highlighting letter-descending.
     */
    private void initSortViews(View v) {
        v.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        v.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        v.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        v.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        v.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView timeAscText = (TextView) v.findViewById(R.id.tv_time_asc);
        TextView timeDescText = (TextView) v.findViewById(R.id.tv_time_desc);
        TextView letterAscText = (TextView) v.findViewById(R.id.tv_letter_asc);
        TextView letterDescText = (TextView) v.findViewById(R.id.tv_letter_desc);

        ImageView timeAscImage = (ImageView) v.findViewById(R.id.img_time_asc);
        ImageView timeDescImage = (ImageView) v.findViewById(R.id.img_time_desc);
        ImageView letterAscImage = (ImageView) v.findViewById(R.id.img_letter_asc);
        ImageView letterDescImage = (ImageView) v.findViewById(R.id.img_letter_desc);

        if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
            timeAscImage.setImageResource(R.mipmap.ic_sort_time_asc_selected);
            timeDescImage.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImage.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImage.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAscText.setSelected(true);
            timeDescText.setSelected(false);
            letterAscText.setSelected(false);
            letterDescText.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
            timeAscImage.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImage.setImageResource(R.mipmap.ic_sort_time_desc_selected);
            letterAscImage.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImage.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAscText.setSelected(false);
            timeDescText.setSelected(true);
            letterAscText.setSelected(false);
            letterDescText.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
            timeAscImage.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImage.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImage.setImageResource(R.mipmap.ic_sort_letter_asc_selected);
            letterDescImage.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAscText.setSelected(false);
            timeDescText.setSelected(false);
            letterAscText.setSelected(true);
            letterDescText.setSelected(false);
        } else {
            timeAscImage.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImage.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImage.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImage.setImageResource(R.mipmap.ic_sort_letter_desc_selected);
            timeAscText.setSelected(false);
            timeDescText.setSelected(false);
            letterAscText.setSelected(false);
            letterDescText.setSelected(true);
        }
    }

    /**
     * Every call starts its own thread. Selecting 5 files therefore spawns 5 threads, each queuing
     * one file under the cloud image key and then calling startUploadQueue.
     */
    private void uploadFile(final String filePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                TransferManager.getInstance(context)
                        .addUploadFile(CloudPaths.getWeChatImagePath(),filePath,"root/file/微信/图片");
                TransferManager.getInstance(context).startUploadQueue();
            }
        }).start();
    }

    /*
     * 加载数据
     * */
    private void loadData(){
        // Runs on the AsyncTask worker thread, not the main thread. Each load resets the sort to
        // newest first, whatever the user last picked.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("type");
        }
        sortType = AppConstants.SORT_TIME_DESC;
        switch (type) {
            case 0:
                WXFileItemDataManager.getInstance().removeMissingFiles();
                wxFiles = WXFileItemDataManager.getInstance().listByBucket("image");
                break;
        }
        // Sorting happens before conversion so fileItems lines up index for index with wxFiles.
        Collections.sort(wxFiles, new WxFileSortComparator(sortType));
        converter=new FileBrowseTools(getActivity());
        for(int i=0;i<wxFiles.size();i++){
            FileItem fileItem=converter.toFileItem(wxFiles.get(i));
            fileItems.add(fileItem);
        }
    }

    private void refreshList() {
        // Sorting is done in place on the shared list. Changing only sortType and calling this
        // method reorders the view without reloading from the store.
        Collections.sort(wxFiles, new WxFileSortComparator(sortType));
        if (adapter != null) {
            adapter.setItems2(wxFiles);
        }
        if(wxFiles.size()==0){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    /**
     * 微信文件比较器
     */
    private class WxFileSortComparator implements Comparator {

        private String sortKey;

        public WxFileSortComparator(String sortKey) {
            this.sortKey = sortKey;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // Returned unchanged when sortKey matches none of the four modes, or when a cast or
            // getter throws.
            int value = 1;
            try {
                WXFileItem dt1 = (WXFileItem) lhs;
                WXFileItem dt2 = (WXFileItem) rhs;
                long mt1 = dt1.getmTime();
                long mt2 = dt2.getmTime();
                if (sortKey.equals(AppConstants.SORT_TIME_ASC)) {
                    // Explicit comparisons are used instead of subtracting the two longs. A large
                    // gap in mTime therefore cannot overflow into the int result.
                    if (mt1 > mt2) {
                        value = 1;
                    } else if (mt1 == mt2) {
                        value = 0;
                    } else {
                        value = -1;
                    }
                } else if (sortKey.equals(AppConstants.SORT_TIME_DESC)) {
                    if (mt1 > mt2) {
                        value = -1;
                    } else if (mt1 == mt2) {
                        value = 0;
                    } else {
                        value = 1;
                    }
                } else if (sortKey.equals(AppConstants.SORT_LETTER_ASC)) {
                    // String.compareTo orders by UTF-16 code unit, so the order is case-sensitive:
                    // "B.jpg" sorts before "a.jpg".
                    value = dt1.getName()
                            .compareTo(dt2.getName());
                } else if (sortKey.equals(AppConstants.SORT_LETTER_DESC)) {
                    value = dt2.getName()
                            .compareTo(dt1.getName());
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return value;
        }
    }

    /**
     * 用来跳转的采用上次浏览位置
     *
     * @param lastPath
     */
    public void scrollToLastPath(String lastPath) {
        int position = -1;
        // The loop does not break, so if several items share the path, the last one wins.
        for(int i=0;i<wxFiles.size();i++){
            if(wxFiles.get(i).getPath().equals(lastPath)){
                position = i;
            }
        }
        if (position >= 0) {
            listView.setSelection(position);
            // After scrolling to the match, the item at that position is removed from the adapter.
            adapter.removeItem(position);
        }
    }

    // 切换上传模式
    public void setUploadMode(boolean isUpload) {
        if (isUpload) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            bottomLayout.setVisibility(View.VISIBLE);
            // The list gets a 40dp bottom margin so the upload bar does not cover its last rows.
            // At density 2.0 this is 80 pixels.
            int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            layoutParams.bottomMargin = bottomMargin;
            refreshLayout.setLayoutParams(layoutParams);

            /*
            * 禁止下拉刷新
            * */
            listView.setEnablePullDown(false);
            
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.bottomMargin = 0;
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(layoutParams);
            // Leaving upload mode resets the bar to the same unselected look that
            // onSelectionChanged uses when the count is zero.
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.progressbar_bg1));
            uploadText.setTextColor(getResources().getColor(R.color.font_gray4));
            uploadText.setText("上传到云盘");

            /*
            * 设置下拉刷新
            * */
            listView.setEnablePullDown(true);
        }
    }

    /**
     * 用来跳转的采用上次浏览位置
     *
     * @param firstPath
     */
    public void scrollToFirstPath(String firstPath) {
        int position = -1;
        // Unlike scrollToLastPath, this loop stops at the first matching path and does not remove
        // anything.
        for(int i=0;i<wxFiles.size();i++){
            if(wxFiles.get(i).getPath().equals(firstPath)){
                position = i;
                break;
            }
        }
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    @Override
    public void onSelectionChanged() {
        // With 3 paths selected, the bar turns blue and the label shows the base text followed by
        // "(3)". With none selected, it returns to gray.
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

    public WxFileAdapter getAdapter() {
        return adapter;
    }

    // 加载数据
    class LoadFilesTask extends AsyncTask<String, Integer, Integer> {
        protected void applyResult(Integer result) {
            super.onPostExecute(result);
            // The adapter is built on the first completed load and bound to the list. Later loads
            // only hand it the new list.
            if (adapter == null) {
                adapter = new WxFileAdapter(context, wxFiles);
                adapter.setSelectionListener(WxImageFragment2.this);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems2(wxFiles);
            }
            refreshList();
            hideLoading();
        }

        protected Integer runLoad(String... params) {
            // Catching everything here means applyResult still runs, so the loading indicator is
            // hidden even when loading fails.
            try {
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Integer doInBackground(String... params) {
            return runLoad(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            applyResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background work starts, paired with hideLoading
            // in applyResult.
            showLoading();
        }
    }

    public void showSortDialog() {
        // A new Dialog is built on every call and replaces the stored one. initSortViews runs
        // before setContentView, so the highlight reflects the current sortType.
        sortDialog = new Dialog(context, R.style.my_dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        initSortViews(v);
        Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(v);
        WindowManager.LayoutParams lp = sortDialog.getWindow().getAttributes();
        // The width is forced to the full screen width in pixels and the height wraps the options,
        // giving a bottom sheet that slides in from the window animation style.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(lp);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_left_img) {
            getActivity().finish();

        }  else if (i == R.id.tv_upload) {
            List<String> path=adapter.getSelectedPaths();
            // Nothing is queued unless at least one file is selected and the network is available.
            // After queuing, the host activity leaves edit mode.
            if(path.size()>0){
                if(NetworkUtils.isNetworkAvailable(context)) {
                    for(int j=0;j<path.size();j++){
                        uploadFile(path.get(j));
                    }
                    ((MyLocalWxImageActivity) getActivity()).togglePhotoEditMode(this);
                }else{
                    ToastUtils.showShortToastText("请检查网络");
                }

            }else{
                ToastUtils.showShortToastText("请选择文件上传");
            }

        } else if (i == R.id.lt_time_asc) {
            // Choosing the mode already in use does nothing and leaves the dialog open. Otherwise
            // the list is re-sorted and the dialog closes.
            if (!sortType.equals(AppConstants.SORT_TIME_ASC)) {
                sortType = AppConstants.SORT_TIME_ASC;
                refreshList();
                sortDialog.dismiss();
            }

        } else if (i == R.id.lt_time_desc) {
            if (!sortType.equals(AppConstants.SORT_TIME_DESC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_TIME_DESC;
                refreshList();
            }

        } else if (i == R.id.lt_letter_asc) {
            if (!sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_LETTER_ASC;
                refreshList();
            }

        } else if (i == R.id.lt_letter_desc) {
            if (!sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                sortDialog.dismiss();
                sortType = AppConstants.SORT_LETTER_DESC;
                refreshList();
            }

        } else if (i == R.id.tv_cancel) {
            sortDialog.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent. Loading is then started on THREAD_POOL_EXECUTOR
        // so it runs in parallel rather than on the serial default executor.
        View v = LayoutInflater.from(context).inflate(R.layout.activity_my_local_wx, null);
        initViews(v);

        LoadFilesTask lft = new LoadFilesTask();
        lft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList<String> paths=new ArrayList<>();
         int start=0;
       // Lists under 600 items are passed whole. Longer lists pass up to 300 paths before and 300
       // after the tapped index. For example, with 1000 items and position 850, start becomes 550,
       // the end becomes 1000 because only 150 items remain, and 450 paths are passed.
       if(wxFiles.size()<600){
           for(int i=0;i<wxFiles.size();i++){
               paths.add(wxFiles.get(i).getPath());
           }
       }else{
           // 只取当前位置前后各300张
           if(position<300){
               start=0;
           }else{
               start=position-300;
           }
           int end;
           if((wxFiles.size()-position)<=300){
               end=wxFiles.size();
           }else{
               end=position+300;
           }
           Log.i("WxImage","end:"+end);
           for(int i=start;i<end;i++){
               paths.add(wxFiles.get(i).getPath());
           }
       }

        PhotoInfoBean bean=null;
        try {
            // The size and time are converted with Long.valueOf. If that parse fails, the
            // exception is caught and bean stays null.
            bean = new PhotoInfoBean(wxFiles.get(position).getName(), FileUtil.formatSize(Long.valueOf(wxFiles.get(position).getSize()))
                    ,wxFiles.get(position).getMime(), DateUtils.formatMinute(Long.valueOf(wxFiles.get(position).getmTime())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if(wxFiles.size()>=600) {
            // The tapped index is rebased into the window. In the 1000-item example, 850 minus 550
            // gives 300. Below 600 items the index is used as it is.
            position=position-start;
        }
        // The pager is configured with the windowed paths, the rebased position, the file details,
        // and image saving turned off.
        PhotoPagerConfig photoPagerConfig = new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(paths)
                .setSavaImage(false)
                .setPhotoInfoBean(bean)
                .setPosition(position).build();
    }
}
