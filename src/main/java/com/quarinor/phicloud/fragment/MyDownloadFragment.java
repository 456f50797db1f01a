/*
 * Lists locally stored files of one category, lets the user open, sort, swipe-delete or
 * batch-delete them, and keeps an empty-state view in step with the list. onResume calls
 * loadFileList, which scans on a worker thread, replaces fileList and then sends message 0, so the
 * handler refreshes, sorts and leaves edit mode on its looper. fileList is the one list shared by
 * the adapter, the sort, the delete paths and the click handlers, so changes to it are followed by
 * adapter.setFiles. Batch delete goes through the confirmation dialog and deleteFiles, and ends
 * with message 1, which also notifies the RefreshListener given to setCallback.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoInfoBean;
import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.adapter.BaseFileAdapter;
import com.quarinor.phicloud.adapter.MyFileAdapter;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.browse.FileNameComparator;
import com.quarinor.phicloud.browse.FileScanner;
import com.quarinor.phicloud.observer.RefreshListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout.OnRefreshListener;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MyDownloadFragment extends BaseFragment implements OnClickListener, OnRefreshListener {
    private MyFileAdapter adapter;
    /**
     * Static, so the last loaded category is shared by every instance of this fragment;
     * onCreateView resets it to 1 and onResume reloads with whatever it holds.
     */
    public static int currentIndex;
    private ArrayList<FileBean> fileList = new ArrayList<FileBean>();
    private FileBrowseTools downloadHelper;
    private PullableListView listView;
    private LinearLayout bottomLayout;
    private TextView uploadText;
    private RefreshListener callback;
    private PullToRefreshLayout refreshLayout;
    private View emptyView;
    /**
     * Applies list updates on the looper it was created on. Message 0 follows a scan in
     * loadFileList; message 1 follows a batch delete in deleteFiles and calls callback, so
     * setCallback must have been called before any batch delete.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                hideLoading();
                refreshView();
                setEditMode(false);
                break;
            case 1:
                callback.onRefresh();
                adapter.deselectAll();
                adapter.setFiles(fileList);
                hideLoading();
                break;
            default:
                break;

            }

        }
    };

    /**
     * Queues a fresh message carrying only its what code; handleMessage chooses the action from
     * that code alone.
     */
    private void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Opens the image pager on the images in fileList, in list order, starting at the one whose
     * path equals dir. If several entries match, the last one wins; if none match, the pager
     * starts at the first image.
     */
    private void openImagePreview(String dir) {
        ArrayList<String> bigUrlList = new ArrayList<String>();
        ArrayList<FileBean> tempList=new ArrayList<FileBean>();
        for (int i = 0; i < fileList.size(); i++) {
            if (BaseFileAdapter.isImageMime(fileList.get(i).getMime())) {
                tempList.add(fileList.get(i));
            }
        }
        int currentPosition=0;
        if(tempList.size()>0){
            for(int j=0;j<tempList.size();j++){
                if(tempList.get(j).getDir().equals(dir)){
                    currentPosition=j;
                }
            }
        }
        // For 600 or more images only a window of at most 600 paths is passed. With 1000 images
        // and the tap at 750, startIndex is 450, and since 1000 - 750 = 250 is not over 300,
        // endIndex is 1000, so 550 paths go to the pager.
        int startIndex=0;
        int endIndex=0;
        if(tempList.size()<600){
            for (int i = 0; i < tempList.size(); i++) {
                    bigUrlList.add(tempList.get(i).getDir());
            }
        }else{
            // large lists only pass up to 300 images on each side of the tapped one
            if(currentPosition<300){
                startIndex=0;
            }else{
                startIndex=currentPosition-300;
            }
            if(tempList.size()-currentPosition<=300){
                endIndex=tempList.size();
            }else{
                endIndex=currentPosition+300;
            }
            Log.i("nova", "end:"+endIndex);
            for (int i = startIndex; i < endIndex; i++) {
                bigUrlList.add(tempList.get(i).getDir());
            }
        }
        // Name, formatted size, type and minute-formatted time of the tapped image for the pager's
        // info panel; if size or time fails to parse, pinfo stays null and the pager still opens.
        PhotoInfoBean pinfo = null;
        try {
            pinfo = new PhotoInfoBean(tempList.get(currentPosition).getName(),
                    FileUtil.formatSize(Long.valueOf(tempList.get(currentPosition).getSize())),
                    tempList.get(currentPosition).getMime(),
                    DateUtils.formatMinute(Long.valueOf(tempList.get(currentPosition).getTime())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The start position must be relative to the passed list, not to tempList: in the example
        // above it is 750 - 450 = 300.
        int pst=currentPosition;
        if(tempList.size()>=600){
            pst=currentPosition-startIndex;
        }
        new PhotoPagerConfig.Builder(getActivity())
                .setBigImageUrls(bigUrlList).setSavaImage(false).setPhotoInfoBean(pinfo).setPosition(pst).build();
    }

    /**
     * Records the category, then scans it off the main thread. The new list is assigned before
     * message 0 is sent, so the handler sees it when it refreshes the view.
     */
    public void loadFileList(final int index) {
        currentIndex = index;
        showLoading();
        new Thread(new Runnable() {
            public void run() {
                fileList = (ArrayList<FileBean>) FileScanner.getFilesByType(index);
                sendMessageWhat(0);
            }
        }).start();
    }

    /**
     * Binds the views and wires the pull layout, list clicks, bottom delete bar and swipe menu to
     * this fragment. It must run before any method that touches adapter, listView, refreshLayout
     * or emptyView.
     */
    public void initView(View rootView) {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) rootView.findViewById(R.id.myfile_listView);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.rl_bottom);
        uploadText = (TextView) rootView.findViewById(R.id.tv_upload);
        bottomLayout.setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        adapter = new MyFileAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        downloadHelper = new FileBrowseTools(getActivity());
        initMenu();
    }

    /**
     * Deletes one file on the calling thread. The entry leaves fileList only when the file system
     * delete reports success; the adapter is handed the list either way.
     */
    public void deleteFile(FileBean fileBean) {
        showLoading();
        boolean isDelete = FileUtil.deleteFile(fileBean.getDir());
        Log.i("orin", "path ::" + fileBean.getDir() + ",isDelete::" + isDelete);
        if (isDelete == true) {
            fileList.remove(fileBean);
        }
        adapter.setFiles(fileList);
        hideLoading();
    }

    public void setCallback(RefreshListener callback) {
        this.callback = callback;
    }

    /**
     * Pulling down triggers no reload here; it only ends the refresh state, passing 0.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.refreshFinish(0);
    }

    /**
     * Orders entries by getTime for the two time sort types: ascending puts smaller times first,
     * descending larger times first, and equal times compare as 0. An exception while comparing is
     * printed and that comparison returns 1.
     */
    public class TimeComparator implements Comparator<FileBean> {
        private String sortType;

        public TimeComparator(String sortType) {
            this.sortType = sortType;
        }

        @Override
        public int compare(FileBean arg0, FileBean arg1) {
            int resultFlag = 1;
            try {
                FileBean occ1 = (FileBean) arg0;
                FileBean occ2 = (FileBean) arg1;
                long time1 = occ1.getTime();
                long time2 = occ2.getTime();
                if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    if (time1 > time2) {
                        resultFlag = 1;
                    } else if (time1 == time2) {
                        resultFlag = 0;
                    } else {
                        resultFlag = -1;
                    }
                } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    if (time1 > time2) {
                        resultFlag = -1;
                    } else if (time1 == time2) {
                        resultFlag = 0;
                    } else {
                        resultFlag = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultFlag;
        }
    }

    /**
     * Sorts fileList in place, hands it to the adapter when one exists and shows the empty view
     * only when the list is empty. The two time sort constants use TimeComparator; any other value
     * goes to FileNameComparator.
     */
    public void sortFiles(String sortType) {
        showLoading();
        if (sortType == AppConstants.SORT_TIME_ASC || sortType == AppConstants.SORT_TIME_DESC) {
            Collections.sort(fileList, new TimeComparator(sortType));
        } else {
            Collections.sort(fileList, new FileNameComparator(sortType));
        }
        if (adapter != null) {
            adapter.setFiles(fileList);
        }
        if (fileList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        hideLoading();
    }

    /**
     * Deletes the given files on a worker thread and collects only those whose delete succeeded;
     * entries whose delete failed stay in fileList.
     */
    public void deleteFiles(final ArrayList<FileBean> files) {
        showLoading();
        final ArrayList<FileBean> deleted = new ArrayList<FileBean>();
        new Thread(new Runnable() {
            public void run() {
                if (files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        FileBean fileBean = files.get(i);
                        boolean isDelete = FileUtil.deleteFile(fileBean.getDir());
                        Log.i("orin", "path ::" + fileBean.getDir() + ",isDelete::" + isDelete);
                        if (isDelete == true) {
                            deleted.add(fileBean);
                        }
                    }
                }
                // Removal from fileList is posted to the handler so the shared list is changed
                // only on its looper; message 1 is queued after the removals and then refreshes
                // the adapter and clears the selection.
                handler.post(new Runnable() {
                    public void run() {
                        for (FileBean fileBean : deleted) {
                            fileList.remove(fileBean);
                        }
                        sendMessageWhat(1);
                    }
                });
            }
        }).start();
    }

    /**
     * Entering edit mode shows the red delete bar, raises the list's bottom edge by 40dp, turns
     * off pull-down and clears the selection; leaving it hides the bar, resets the margin to 0 and
     * turns pull-down back on.
     */
    public void setEditMode(boolean isEditMode) {
        if (isEditMode == true) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            // 40dp converted to pixels for the current screen density, so the bottom margin keeps
            // the same physical size on every screen.
            int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                    .getDisplayMetrics());
            params.bottomMargin = bottomMargin;
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.list_view_delete));
            uploadText.setTextColor(getResources().getColor(R.color.white));
            refreshLayout.setLayoutParams(params);
            listView.setEnablePullDown(false);
            uploadText.setText("删除");
            adapter.setEditMode(true);
            adapter.deselectAll();
            adapter.notifyDataSetChanged();
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            int bottomMargin = 0;
            params.bottomMargin = bottomMargin;
            bottomLayout.setVisibility(View.GONE);
            refreshLayout.setLayoutParams(params);
            listView.setEnablePullDown(true);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loading more is not supported; the pull-up state is ended at once with 0.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        pullToRefreshLayout.finishLoading(0);
    }

    /**
     * Finds the last entry whose path equals path, removes that row from the adapter, reattaches
     * the adapter and scrolls to the same index. Nothing happens when no entry matches.
     */
    public void highlightFile(String path) {
        int selectedIndex = -1;
        for (int i = 0; i < fileList.size(); i++) {
            FileBean fileBean = fileList.get(i);
            if (fileBean.getDir().equals(path)) {
                selectedIndex = i;
            }
        }
        if (selectedIndex >= 0) {
            adapter.removeItem(selectedIndex);
            listView.setAdapter(adapter);
            listView.setSelection(selectedIndex);
        }
    }

    /**
     * Scrolls to the first entry whose path matches; unlike highlightFile it changes no data and
     * leaves the adapter as it is.
     */
    public void scrollToFile(String path) {
        int selectedIndex = -1;
        for (int i = 0; i < fileList.size(); i++) {
            FileBean fileBean = fileList.get(i);
            if (fileBean.getDir().equals(path)) {
                selectedIndex = i;
                break;
            }
        }
        if (selectedIndex >= 0) {
            listView.setSelection(selectedIndex);
        }
    }

    public MyFileAdapter getAdapter() {
        return adapter;
    }

    /**
     * Syncs the empty view, then sorts with the sort type held by MyDownloadActivity; sortFiles
     * also hands fileList to the adapter and sets the empty view again.
     */
    public void refreshView() {
        Log.i("orin", "currentIndex:::" + currentIndex);
        if (fileList != null && fileList.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        sortFiles(MyDownloadActivity.sortType);
        adapter.setFiles(fileList);
    }

    /**
     * Gives each list row one swipe action, a 100dp delete button with a white title, handled by
     * MenuItemClickListener.
     */
    public void initMenu() {
        com.swipe.menu.SwipeMenuCreator creator = new com.swipe.menu.SwipeMenuCreator() {
            @Override
            public void create(com.swipe.menu.SwipeMenu menu) {
                com.swipe.menu.SwipeMenuItem deleteItem = new com.swipe.menu.SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.list_view_delete);
                deleteItem.setWidth(FileUtil.dpToPx(context, 100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(0xffffffff);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new MenuItemClickListener());
    }

    /**
     * Swipe delete removes the row's file at once, with no confirmation. Position indexes fileList
     * directly, which relies on the adapter showing fileList in the same order.
     */
    private class MenuItemClickListener implements com.swipe.menu.SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(int position, com.swipe.menu.SwipeMenu menu, int index) {
            if (fileList != null) {
                FileBean fileBean = fileList.get(position);
                Log.i("orin", "fileList:::" + fileBean);
                deleteFile(fileBean);
            }
            return false;
        }
    }

    /**
     * Asks for confirmation, then deletes the files selected in the adapter and leaves edit mode.
     * deleteFiles works on a worker thread, so the adapter is refreshed again when its message 1
     * arrives.
     */
    public void showDeleteDialog() {
        View dialogContentView = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.my_dialog);
        dialog.setContentView(dialogContentView);
        TextView cancelText = (TextView) dialogContentView.findViewById(R.id.dialog_cancel_tv);
        TextView okText = (TextView) dialogContentView.findViewById(R.id.dialog_ok_tv);
        TextView titlteText = (TextView) dialogContentView.findViewById(R.id.dialog_title);
        titlteText.setText("确认删除？");
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        okText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (adapter != null) {
                    ArrayList<FileBean> files = adapter.getSelectedFiles();
                    deleteFiles(files);
                    adapter.setFiles(fileList);
                }
                setEditMode(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Only the bottom bar is handled here; it is visible only in edit mode, where it acts as the
     * delete button and opens the confirmation dialog.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        switch (id) {
        case R.id.rl_bottom:
            showDeleteDialog();
            break;
        default:
            break;
        }

    }

    /**
     * Inflates with the fragment's context and no parent, builds the views and sets category 1,
     * which onResume then loads.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.fragment_mydownload_content, null);
        initView(rootView);
        currentIndex = 1;
        return rootView;
    }

    /**
     * Clears pending messages and posted runnables, so a scan or delete that finishes later does
     * not reach the views of a destroyed fragment.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Images open in the in-app pager, and videos open in VideoPlayActivity with path, name, size
     * and formatted time as extras and request code 1001. Any other type is opened through
     * FileBrowseTools as a local file.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (fileList != null && fileList.size() > 0) {
            if (BaseFileAdapter.isImageMime(fileList.get(position).getMime())) {
                openImagePreview(fileList.get(position).getDir());
            } else if (BaseFileAdapter.isVideoMime(fileList.get(position).getMime())) {
                Intent intent = new Intent(getContext(), VideoPlayActivity.class);
                intent.putExtra("video_path", fileList.get(position).getDir());
                intent.putExtra("video_name", fileList.get(position).getName());
                intent.putExtra("video_size", String.valueOf(fileList.get(position).getSize()));
                intent.putExtra("video_time",
                        DateUtils.formatDate(fileList.get(position).getTime(), "yyyy-MM-dd HH:mm"));
                startActivityForResult(intent, 1001);
            } else {
                FileItem item = new FileItem();
                item.setName(fileList.get(position).getName());
                item.setMime(fileList.get(position).getMime());
                downloadHelper.openLocalFile(fileList.get(position).getDir(), item);
            }
        }
    }

    /**
     * Reloads the current category on every resume, so files added or removed elsewhere appear on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFileList(currentIndex);
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
