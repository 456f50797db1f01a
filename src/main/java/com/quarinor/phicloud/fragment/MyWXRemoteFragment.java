/*
 * Shows a paged, pull-to-refresh list of remote cloud files under a fixed root path, and lets the
 * user open folders and files, download, rename, delete single or selected items, and enter
 * multi-select mode. A stack of FileAttributes holds the folder trail, and its last entry is the
 * current folder that every request, path label and title reads. requestPage fetches one page
 * through ApiManager and, depending on its clear and pulled flags, replaces or appends adapter
 * rows, caches them and finishes the refresh gesture. Renames and deletes go through a
 * FileOperationPresenter that reports back through the FileActionCallback methods, and most UI
 * updates from those results are posted through a Handler keyed on message codes. onCreateView
 * must run before onStart so the stack already holds the root entry when page 1 is requested.
 */
package com.quarinor.phicloud.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.SearchActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.WXBackupSetting;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.FileAttributes;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.browse.SoftInputUtils;
import com.quarinor.phicloud.view.FileActionCallback;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.observer.IntResultListener;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.presenter.FileOperationPresenter;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.EditTextUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.ActionDialog;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.TitleBar;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;

public class MyWXRemoteFragment extends BaseFragment implements ProgressListener, FileActionCallback,
        PullToRefreshLayout.OnRefreshListener {

    /**
     * Built in initViews over fileList. requestPage replaces or appends its rows, and pasteFiles
     * removes rows after a delete.
     */
    public FileListAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private Context context;
    private SearchEditText searchEditText;

    private FrameLayout copyMoveLayout;
    private Button createFolderButton;
    private Button copyMoveButton;
    private ImageView fab;
    private TextView pathText;

    private TitleBar titleBar;

    private FileBrowseTools fileOpener;

    private ImageView lockImage;
    private ActionDialog folderDialog;
    private ActionDialog itemMenuDialog;
    private ImageDeleteReceiver imageDeleteReceiver;

    /**
     * Set to SORT_TIME_DESC in onCreateView and passed unchanged to every page request.
     */
    private String sortOrder;
    private FileOperationPresenter fileOperator;
    /**
     * When true, a successful page load switches to view mode 1 instead of mode 0 or 2.
     */
    private Boolean pasteMode = false;
    /**
     * One-based number of the last requested page. Load-more increments it before the request, and
     * a failed or empty load-more decrements it again. Refresh and onStart reset it to 1.
     */
    private int page = 1;
    /**
     * The last element is the current folder. onCreateView pushes the root, and requestPage pushes
     * folders it navigates into.
     */
    private ArrayList<FileAttributes> folderStack = new ArrayList<>();
    private ArrayList<FileItem> fileList = new ArrayList<>();

    /**
     * Cleared in onDestroyView. Once it is false, setViewMode changes nothing, so results that
     * arrive after the view is gone leave the views alone.
     */
    private boolean active = true;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Code
     * 5 ends a delete: browse mode, white-list mode 1 and a success toast. Code 6 ends a failed
     * delete: browse mode, deselect and a toast of the error text in obj. Code 7 shows the
     * progress text in obj. Codes 0 and 1 switch the transfer icon between its two drawables.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 5:
                    hideMessage();
                    setViewMode(0);
                    adapter.setWhiteListMode(1);
                    ToastUtils.showShortToastText("删除成功");
                    break;
                case 6:
                    hideMessage();
                    setViewMode(0);
                    adapter.deselectAll();
                    String errorInfo = (String) message.obj;
                    ToastUtils.showShortToastText(errorInfo);
                    break;
                case 7:
                    String info = (String) message.obj;
                    showMessage(info);
                    break;
                case 0:
                    titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
                    break;
                case 1:
                    titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
                    break;
            }
        }
    };

    /**
     * Puts the text into obj, where cases 6 and 7 read it back as a String.
     */
    private void sendMessage(int what, String infoStr) {
        Message message = new Message();
        message.what = what;
        message.obj = infoStr;
        handler.sendMessage(message);
    }

    /**
     * Acts only on the "image_delete" action and posts code 5, so the list returns to browse mode
     * as it does after a delete. It is registered in onResume and unregistered before a folder is
     * opened or when the view is destroyed.
     */
    private class ImageDeleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fcr", "onStart mywxremote::::" + intent.getAction());
            switch (intent.getAction()) {
                case "image_delete": {
                    sendMessageCode(5);
                }
                break;
            }
        }
    }

    /**
     * @param title 标题
     * @param type  文件夹 或     文件
     */
    private void showRenameDialog(String title, final int type, final FileItem item) {
        // Closes a folder dialog that is still showing, so two dialogs do not stack.
        if (folderDialog != null && folderDialog.isShowing()) {
            folderDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        View folderView = inflater.inflate(
                R.layout.dialog_create_newfolder, null);
        // The new-folder layout is reused for renaming, and the dialog is shown at once.
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(folderView).show();
        final EditText text = folderView.findViewById(R.id.edit_create_newfolder);
        EditTextUtils.addMaxLengthFilter(text);
        // Prefills the current name, subject to the same length limit as typed input.
        EditTextUtils.setTextWithLimit(text, item.getName());
        SoftInputUtils.showSoftInput2(text);
        TextView dialogTitle = folderView.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);

        final TextView cancelView = folderView.findViewById(R.id.dialog_cancel_tv);
        final TextView okView = folderView.findViewById(R.id.dialog_ok_tv);


        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: empty, illegal file-name characters, invalid XML
                // characters, then length. The first failure shows a toast and returns with the
                // dialog still open. For example, a 51-character plain name passes the first three
                // checks and stops at the fourth.
                String newName = text.getText().toString();
                if (TextUtils.isEmpty(newName)) {
                    ToastUtils.showShortToastText("文件名不能为空");
                    return;
                }
                if (StringValidator.hasIllegalFileNameChar(newName)) {
                    ToastUtils.showShortToastText("文件名不能含有特殊字符");
                    return;
                }
                if (StringValidator.containsInvalidXmlChar(newName)) {
                    ToastUtils.showShortToastText("文件名不能含有表情");
                    return;
                }
                if (newName.length() > 50) {
                    ToastUtils.showShortToastText("字符不能超过50个");
                    return;
                }
                dialog.dismiss();
                // Both paths are built from the current folder. For example, with current path
                // "root/file/微信", item "a.txt" and new name "b.txt", oldName is
                // "root/file/微信/a.txt" and newPath is "root/file/微信/b.txt". The current folder's
                // key is the destination.
                FileAttributes fileAttributes = getCurrentFolder();
                String oldName = fileAttributes.getPath() + "/" + item.getName();
                String newPath = fileAttributes.getPath() + "/" + newName;
                String oldKey = item.getKey();
                String destinationPath = fileAttributes.getKey();
                // Any type other than RENAME_FOLDER is sent as a file rename. The result comes
                // back through onFileRenamed, onFolderRenamed or the rename-failure callbacks.
                if (type == AppConstants.RENAME_FOLDER) {
                    fileOperator.renameFolder(item, newName, oldKey, oldName, newPath, destinationPath);
                } else {
                    fileOperator.renameFile(item, newName, oldKey, oldName, newPath, destinationPath);
                }
            }
        });

    }

    /**
     * The two flags select the mode. Neither flag means an initial or navigation load, clear alone
     * means a pull-down refresh, and pulled alone means load-more. parentKey is both the request
     * key and the cache account name.
     */
    private void requestPage(String parentKey, final String folderPath, final boolean clear, final boolean pulled, final String sortOrder, final String sortField, final int page) {

        Log.i("fcr", "request page:::" + page + "folderPath::::" + folderPath + ",key:::" + parentKey);

        ApiManager.getInstance().listFolder(parentKey, folderPath, sortOrder, sortField, page, new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int requestTimes) {

            }

            @Override
            public void onFailure(String request, MetadataBean metadata, String errorMsg) {
                if (refreshLayout != null) {
                    // Ends whichever gesture started the request with code 1.
                    if (pulled) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                }
                // Rolling the page back makes the next pull retry the same page. For example, page
                // 3 fails, page returns to 2, and the next pull asks for 3 again.
                if (pulled) {
                    MyWXRemoteFragment.this.page--;
                }
                ToastUtils.showShortToastText(errorMsg);
            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String msg) {
                if (folderPath.equals("root/file/微信")) {
                    titleBar.rightImage2.setVisibility(View.GONE);
                } else {
                    titleBar.rightImage2.setVisibility(View.GONE);
                }
                // Restores the view mode after every load: mode 1 in paste mode, mode 2 while the
                // adapter is selecting, and mode 0 otherwise.
                if (pasteMode) {
                    setViewMode(1);
                } else if (adapter != null) {
                    if (adapter.isSelectMode()) {
                        setViewMode(2);
                    } else {
                        setViewMode(0);
                    }
                }
                if (response != null) {
                    // The response body is parsed as a JSON list of FileItem.
                    ArrayList<FileItem> fileItems = (ArrayList<FileItem>) JsonUtils.fromJsonList(FileItem.class, response);
                    if (!pulled && !clear) {
                        // A plain load of a folder that is neither "root/file" nor the current
                        // folder pushes that folder, making it current. The onStart reload of the
                        // root matches the existing root entry, so nothing is pushed.
                        if (!folderPath.equals("root/file") && !folderPath.equals(getCurrentFolder().getPath())) {
                            pushFolder(parentKey, folderPath);
                        }
                        cacheFileList(fileItems, parentKey, folderPath);
                        // Rows are replaced only if the requested folder is still current, so a
                        // late response for another folder cannot overwrite the list.
                        if (getCurrentFolder().getPath().equals(folderPath)) {
                            adapter.replaceItems(fileItems);
                        }
                    } else if (!pulled && clear) {
                        //下拉刷新
                        cacheFileList(fileItems, parentKey, folderPath);
                        if (getCurrentFolder().getPath().equals(folderPath)) {
                            adapter.replaceItems(fileItems);
                        }
                        refreshLayout.refreshFinish(0);

                    } else if (pulled && !clear) {
                        //上拉加载
                        if (fileItems != null && fileItems.size() > 0) {
                            // adapter.loading is set by the select-all button in mode 2. While it
                            // is set, appended rows are selected too, so the selection keeps
                            // covering the whole list.
                            adapter.addItems(fileItems);
                            //防止数据不全
                            if (adapter.loading) {
                                adapter.selectAll();
                            }
                            refreshLayout.finishLoading(0);

                        } else {
                            // finishLoading takes 0 when a page came back, 1 on request failure
                            // and 2 when a load-more returned nothing.
                            refreshLayout.finishLoading(2);
                        }
                    }
                } else {
                    if (pulled) {
                        //加载不到数据，页数退回到上一页
                        MyWXRemoteFragment.this.page--;
                        refreshLayout.finishLoading(2);
                    } else {
                        // A non-pulled load with no body still ends its gesture as a success.
                        refreshLayout.refreshFinish(0);
                    }
                }
                // Runs after every successful response, so the path label and title follow the
                // current folder.
                updateTitle();
            }
        }));
    }

    /**
     * 文件列表的缓存
     *
     * @param items
     * @param folderPath
     */
    private void cacheFileList(final ArrayList<FileItem> items, final String accountName, final String folderPath) {
        try {
            // Hands the rows to FileItemManager for asynchronous storage, keyed by account name
            // and folder path. An exception thrown by this call is logged and swallowed, so a
            // cache failure never blocks the list update.
            FileItemManager.getInstance().updateParentAndPathAsync(items, accountName, folderPath);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("fcr", "eeee::" + e.toString());
        }

    }

    /**
     * Leaves obj null, so it is used only for codes whose handler case does not read obj (0, 1 and
     * 5).
     */
    private void sendMessageCode(int code) {
        Message message = new Message();
        message.what = code;
        handler.sendMessage(message);
    }

    /**
     * 删除成功后从列表中移除已删除的文件
     *
     * @param newFileItems
     * @param selectMode
     */
    private void pasteFiles(final ArrayList<MoveFileBean> newFileItems, String selectMode, final String accountName, final String destinationFolderPath) {


        // Mode "0" removes the adapter's checked rows and clears them through deleteBlackList. Any
        // other value removes one row per key in newFileItems and uses deleteWhiteList. For
        // example, deleteSingleFile passes "1" with one key, so removeItemByKey runs once.
        if (selectMode.equals("0")) {
            ArrayList<FileItem> checkedItems = adapter.getCheckedItems();
            adapter.removeCheckedItems();
            FileItemManager.getInstance().deleteBlackList(checkedItems, accountName);
            // Only this branch notifies here. The key branch's rows are redrawn when handler code
            // 5 calls setViewMode(0), which notifies while active.
            adapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < newFileItems.size(); i++) {
                adapter.removeItemByKey(newFileItems.get(i).getKey());
            }
            FileItemManager.getInstance().deleteWhiteList(newFileItems, accountName);
        }
        // Both branches leave the adapter in white-list mode 1.
        adapter.setWhiteListMode(1);
    }

    /**
     * 删除单个文件
     *
     * @param key
     */
    private void deleteSingleFile(String key) {
        // A single-element key list lets one file go through the same batch delete call as a
        // multi-selection.
        final ArrayList<MoveFileBean> fileKeys = new ArrayList<>();
        fileKeys.add(new MoveFileBean(key));
        Log.i("fcr", "deleteSingleFile ----" + key);
        // Mode "1" is passed, so onFilesDeleted removes the item by key rather than through the
        // checked rows.
        fileOperator.deleteFiles(getCurrentFolder().getKey(), getCurrentFolder().getPath(), "1", fileKeys);
    }

    /**
     * 广播动态注册，获取删除图片消息
     */
    private void registerImageReceiver() {
        // Registers at most once while the field is non-null. openItem nulls the field when it
        // unregisters, so the next onResume registers a fresh receiver. Priority 999 only affects
        // ordered broadcasts.
        if (imageDeleteReceiver == null) {
            imageDeleteReceiver = new ImageDeleteReceiver();
            IntentFilter filter = new IntentFilter("image_delete");
            filter.setPriority(999);
            getActivity().registerReceiver(imageDeleteReceiver, filter);
        }
    }

    /**
     * 设置不同状态
     *
     * @param mode 0 ： 浏览模式 1：粘贴模式 2：多选模式
     */

    public void setViewMode(int mode) {
        switch (mode) {
            case 0:
                // Browse mode casts the host to MyWXActivity to hide its popup menu, so the host
                // must be that activity.
                if (active) {
                    ((MyWXActivity) getActivity()).hidePopupMenu();
                    adapter.setShowArrow(true);
                    pathText.setVisibility(View.GONE);
                    adapter.setSelectMode(false);
                    titleBar.rightImage2.setVisibility(View.GONE);
                    //设置listView监听
                    listView.setOnItemClickListener(new ItemClickListener((ArrayList<FileItem>) adapter.getItems()));
                    //设置title
                    searchEditText.setVisibility(View.VISIBLE);
                    copyMoveLayout.setVisibility(View.GONE);
                    titleBar.rightText.setVisibility(View.GONE);
                    titleBar.rightImage.setVisibility(View.VISIBLE);
                    titleBar.leftImage.setVisibility(View.VISIBLE);
                    titleBar.leftText.setVisibility(View.GONE);
                    //更新title
                    titleBar.leftImage.setImageResource(R.mipmap.back);
                    // The flag set by downloadFile picks which transfer icon is shown.
                    if (AppSettings.isTransferImg()) {
                        titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
                    } else {
                        titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
                    }
                    pathText.setText(getCurrentFolder().getPath());
                    // The title is my_file for "root/file" and wx_file for every other path, the
                    // same rule as updateTitle.
                    if (getCurrentFolder().getPath().equals("root/file")) {
                        titleBar.setCenterText(getString(R.string.my_file));
                    } else {
                        titleBar.setCenterText(getString(R.string.wx_file));
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1:
                //粘贴模式
                if (active) {
                    adapter.setShowArrow(false);
                    pathText.setVisibility(View.VISIBLE);
                    pathText.setText(getCurrentFolder().getPath());
                    //设置title
                    searchEditText.setVisibility(View.GONE);
                    copyMoveLayout.setVisibility(View.VISIBLE);
                    fab.setVisibility(View.GONE);
                    titleBar.setCenterText("选择粘贴目录");
                    titleBar.setRightImag(View.GONE);
                    titleBar.setRightText("取消");
                    pathText.setText(getCurrentFolder().getPath());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                // Select mode swaps the title-bar buttons for cancel and select-all text.
                if (active) {
                    titleBar.rightImage.setVisibility(View.GONE);
                    //设置title
                    titleBar.rightText.setVisibility(View.VISIBLE);
                    titleBar.rightText.setText("取消");
                    titleBar.leftImage.setVisibility(View.GONE);
                    titleBar.leftText.setVisibility(View.VISIBLE);
                    titleBar.leftText.setText("全选");
                    titleBar.rightImage2.setVisibility(View.GONE);
                    // Setting adapter.loading before selectAll makes requestPage also select rows
                    // appended by later load-more pages.
                    titleBar.leftText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            adapter.loading = true;
                            adapter.selectAll();
                        }
                    });

                    adapter.setShowArrow(false);
                    adapter.setSelectMode(true);
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;

        }
    }

    /**
     * titleBar must be set through setTitleBar and context captured before this runs, because a
     * listener is attached to titleBar.rightText. Every click listener here routes to this
     * fragment's onClick.
     */
    public void initViews(View view) {
        searchEditText = view.findViewById(R.id.et_serch);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) view.findViewById(R.id.myfile_listView);
        adapter = new FileListAdapter(context, fileList);
        listView.setAdapter(adapter);
        adapter.setShowArrow(false);
        adapter.setListPosition(FileListAdapter.MODE_WHITE_LIST);

        adapter.setItemListener(this);
        fab = (ImageView) view.findViewById(R.id.fab);
        lockImage = (ImageView) view.findViewById(R.id.img_lock);
        view.findViewById(R.id.rl_wxtip).setOnClickListener(this);
        fab.setOnClickListener(this);
        fab.setVisibility(View.GONE);
        pathText = (TextView) view.findViewById(R.id.tv_path);
        pathText.setVisibility(View.GONE);
        copyMoveLayout = (FrameLayout) view.findViewById(R.id.copy_move_layout);
        createFolderButton = (Button) view.findViewById(R.id.pop_create_newfolder);
        copyMoveButton = (Button) view.findViewById(R.id.copy_move);
        createFolderButton.setOnClickListener(this);
        copyMoveButton.setOnClickListener(this);
        searchEditText.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
    }

    /**
     * Opens the item at the clicked position from the list captured when the listener was built.
     * Clicks are ignored while that list is null or empty.
     */
    public class ItemClickListener implements AdapterView.OnItemClickListener {

        ArrayList<FileItem> items;

        ItemClickListener(ArrayList<FileItem> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (items != null && items.size() > 0) {
                final FileItem selectedItem = items.get(position);
                openItem(selectedItem);
            }
        }

    }

    /**
     * 下载文件
     */

    public void downloadFile(FileItem item) {
        // Sets the transfer flag and posts code 0 so the title icon switches before the task is
        // queued.
        AppSettings.setTransferImg(true);
        String downloadPath = getCurrentFolder().getPath() + "/" + item.getName();
        Log.i("download", "downloadPath----" + downloadPath);
        sendMessageCode(0);
        // The remote path is the current folder path plus the item name. The key, size, thumbnail
        // and mime go with it, and the queue is started afterwards.
        TransferManager.getInstance(context).addDownloadTask(downloadPath, item.getKey(),
                item.getSize(), item.getThumbnail(), item.getMime());
        if (AppSettings.isTransferImg()) {
            sendMessageCode(0);
        }
        TransferManager.getInstance(context).startDownloadQueue();
    }

    @Override
    public void onFileRenamed(FileItem fileLink, String errorMessage) {
        // Updates the renamed row in place rather than reloading the folder. The toast text comes
        // from the presenter.
        adapter.refreshItemName(fileLink, listView);
        ToastUtils.showShortToastText(errorMessage);
        hideMessage();
    }

    @Override
    public void onFolderRenamed(FileItem fileLink, String oldName, String message) {
        ToastUtils.showShortToastText(message);
        adapter.refreshItemName(fileLink, listView);
        hideMessage();
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Does nothing while the stack is empty. In select mode the refresh ends at once without a
        // request, so the selection survives. Otherwise page resets to 1 and requestPage runs with
        // clear set.
        if (folderStack.size() > 0) {
            if (adapter.isSelectMode()) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                page = 1;
                FileAttributes fileAttributes = getCurrentFolder();
                requestPage(fileAttributes.getKey(), fileAttributes.getPath(), true, false, sortOrder, AppConstants.SORT_ORDER, page);
            }
        }
    }

    @Override
    public void onProgress(Object itemObject, int clickPosition, int actionId) {
        // Item callback from the adapter. actionId 0 is a tap, and it opens only folders. Any
        // other id opens an action menu: type 3 for folders and type 4 for files.
        final FileItem fileItem = (FileItem) itemObject;
        String path;
        if (actionId == 0) {
            path = getCurrentFolder().getPath() + "/" + fileItem.getName();
            String key = fileItem.getKey();
            // An empty mime marks a folder throughout this class.
            if (fileItem.getMime().equals("")) {
                openItem(fileItem);
            }
        } else {
            if (fileItem.getMime().equals("")) {
                itemMenuDialog = new ActionDialog(context, 3);
            } else {
                itemMenuDialog = new ActionDialog(context, 4);
            }
            itemMenuDialog.setResultListener(new IntResultListener() {
                @Override
                public void onIntResult(int action) {
                    itemMenuDialog.dismiss();
                    // Actions: 1 downloads, for files only; 2 renames, with the dialog title and
                    // type chosen by folder or file; 3 deletes the single item; 5 checks the item
                    // and enters select mode.
                    switch (action) {
                        case 1:
                            if (!fileItem.getMime().equals("")) {
                                Log.i("fcr", "download mime:::" + fileItem.getMime());
                                downloadFile(fileItem);
                            }
                            break;
                        case 2:
                            if (fileItem.getMime().equals("")) {
                                showRenameDialog("重命名文件夹", AppConstants.RENAME_FOLDER, fileItem);
                            } else {
                                showRenameDialog("重命名文件", AppConstants.RENAME_FILE, fileItem);
                            }
                            break;
                        case 3:
                            deleteSingleFile(fileItem.getKey());
                            break;
                        case 5:
                            ((FileItem) itemObject).setChecked(true);
                            setViewMode(2);
                            ((MyWXActivity) (getActivity())).showPopupMenu();
                            break;

                    }
                }
            });
            itemMenuDialog.show();
        }
    }

    /**
     * 操作进行中的提示
     */
    @Override
    public void onProgress(String res) {
        // Goes through code 7 so showMessage runs on the handler's thread.
        sendMessage(7, res);
    }

    public void pushFolder(String parentKey, String path) {
        // The folder name is the last path segment. For example, "root/file/微信" gives "微信".
        FileAttributes attributes = new FileAttributes(parentKey, path);
        File f = new File(path);
        attributes.setFolderName(f.getName());
        folderStack.add(attributes);
    }

    /**
     * 删除文件成功
     *
     * @param newFileItems
     * @param selectMode
     * @param accountName
     * @param destinationFolderPath
     */
    @Override
    public void onFilesDeleted(ArrayList<MoveFileBean> newFileItems, String selectMode, String accountName, String destinationFolderPath) {
        // Rows are removed first. Code 5 then resets the view mode and shows the success toast.
        pasteFiles(newFileItems, selectMode, accountName, destinationFolderPath);
        Log.i("fcr", "deleteFilesSuccess");
        sendMessageCode(5);
    }

    /**
     * 删除接口请求失败
     */
    @Override
    public void onDeleteFailed(String errorInfo) {
        // Deselects immediately. Code 6 deselects again on the handler's thread before showing the
        // error toast.
        adapter.deselectAll();
        Log.i("fcr", "deleteFilesFail" + errorInfo);
        sendMessage(6, errorInfo);
    }

    /**
     * 重命名请求失败
     *
     * @param message
     */
    @Override
    public void onRenameFailed(String message) {
        ToastUtils.showShortToastText(message);
        hideMessage();
    }

    /**
     * 打开文件夹或打开文件
     *
     * @param fileItem
     */
    public void openItem(FileItem fileItem) {
        // Ignored in select mode. Otherwise the view returns to browse mode before anything is
        // opened.
        if (!adapter.isSelectMode()) {
            setViewMode(0);  //设置非多选模式
            FileAttributes fileAttributes = getCurrentFolder();
            final String path, fileKey;
            // Folders open in MyFileActivity with their key, full path and white-list origin. The
            // receiver is unregistered and nulled first, so onResume registers it again on return.
            if (fileItem.getMime().equals("")) {
                Intent intent = new Intent();
                fileKey = fileItem.getKey();
                path = getCurrentFolder().getPath() + "/" + fileItem.getName();
                intent.putExtra("key", fileKey);
                intent.putExtra("path", path);
                intent.putExtra("from", FileListAdapter.MODE_WHITE_LIST);
                intent.setClass(getContext(), MyFileActivity.class);
                if (imageDeleteReceiver != null) {
                    getActivity().unregisterReceiver(imageDeleteReceiver);
                    imageDeleteReceiver = null;
                }
                startActivity(intent);
            } else {
                //浏览图片
                if (fileItem.getMime().contains("image/")) {
                    // Collects every image row so the viewer can page through them. For example,
                    // rows a.jpg, notes.txt and b.png give a.jpg and b.png, starting at the tapped
                    // key.
                    ArrayList dateArrayList = new ArrayList();
                    ArrayList<FileItem> items = (ArrayList<FileItem>) adapter.getItems();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).getMime().contains("image/")) {
                            dateArrayList.add(items.get(i));
                        }
                    }
                    fileOpener.browseImages(fileItem.getKey(), fileAttributes.getPath(), dateArrayList);
                } else {
                    fileOpener.browseFile(getCurrentFolder().getPath(), fileItem);
                }
            }
        }
    }

    /**
     * 上拉加载
     *
     * @param pullToRefreshLayout
     */

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // page is raised before the request, and requestPage lowers it again if the load fails or
        // returns nothing.
        if (folderStack.size() > 0) {

            page++;
            FileAttributes fileAttributes = getCurrentFolder();
            requestPage(fileAttributes.getKey(), fileAttributes.getPath(), false, true, sortOrder, AppConstants.SORT_ORDER, page);
        }
    }


    /**
     * 标题栏更新
     */
    public void updateTitle() {
        // Same title rule as browse mode, without changing any visibility.
        pathText.setText(getCurrentFolder().getPath());
        if (getCurrentFolder().getPath().equals("root/file")) {
            titleBar.setCenterText(getString(R.string.my_file));
        } else {
            titleBar.setCenterText(getString(R.string.wx_file));
        }
    }

    @Override
    public void onFileRenameFailed(String errorInfo) {
        ToastUtils.showShortToastText(errorInfo);
        hideMessage();
    }

    /**
     * Returns the top of the stack without removing it. An empty stack yields a new
     * FileAttributes, and the fallback is logged.
     */
    public FileAttributes getCurrentFolder() {
        FileAttributes folder;
        if (folderStack.size() > 0) {
            folder = folderStack.get(folderStack.size() - 1);
        } else {
            folder = new FileAttributes();
            Log.i("MyWXRemoteFragment", "current fileAttribute is null");
        }
        return folder;
    }


    /**
     * 删除选中文件
     */
    public void moveSelectedFiles() {
        // An empty selection is rejected only while the adapter is in white-list mode 1.
        ArrayList<FileItem> selected = adapter.getSelectedItems();
        final ArrayList<MoveFileBean> moveList = new ArrayList<>();
        if (adapter.getWhiteListMode() == 1
                && selected.size() == 0) {
            ToastUtils.showShortToastText("请选择文件");
            return;
        }
        // Keys are collected and deleteFiles is called on a worker thread. The results come back
        // through onFilesDeleted or onDeleteFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < selected.size(); i++) {
                    FileItem fileItem = selected.get(i);
                    moveList.add(new MoveFileBean(fileItem.getKey()));
                }
                // The white-list mode is sent as text. For example, mode 1 becomes "1", so
                // pasteFiles removes rows by key.
                fileOperator.deleteFiles(getCurrentFolder().getKey(), getCurrentFolder().getPath(), adapter.getWhiteListMode() + "", moveList);
            }
        }).start();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_img:
                break;
            case R.id.pop_create_newfolder:
                break;
            //点击取消按钮
            case R.id.title_right_text:
                adapter.deselectAll();
                setViewMode(0);
                break;
            case R.id.title_right_img: {
                startActivity(new Intent(context, TransferListActivity.class));
            }
            break;
            case R.id.title_right_img2: {
                startActivity(new Intent(context, WXBackupSetting.class));
            }
            break;
            // Opens the backup screen with type "wx".
            case R.id.rl_wxtip:
                startActivity(new Intent(context, MobileBackupActivity.class).putExtra("type", "wx"));
                break;
            // Search starts from the current folder's path.
            case R.id.et_serch:
                Intent intent = new Intent();
                intent.putExtra("path", (getCurrentFolder().getPath()));
                intent.setClass(context, SearchActivity.class);
                startActivity(intent);

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        if (getArguments() != null) {
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("fcr", "onCreateView ffgff");
        // Context is captured before initViews, which needs it to build the adapter. The root
        // entry is pushed last, so the stack is non-empty before onStart requests.
        context = getContext();
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_my_wx_remote, null);
        fileOperator = new FileOperationPresenter(this);
        initViews(view);
        sortOrder = AppConstants.SORT_TIME_DESC;
        String accountName = CloudPaths.getWeChatPath();
        fileOpener = new FileBrowseTools(getActivity());
        pushFolder(accountName, "root/file/微信");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing active stops setViewMode from touching views after this point. The receiver is
        // unregistered if it is still held.
        active = false;
        if (imageDeleteReceiver != null) {
            getActivity().unregisterReceiver(imageDeleteReceiver);
        }
    }

    @Override
    public void onResume() {
        // Registers before super.onResume, so image-delete broadcasts are received while the
        // fragment is resumed.
        registerImageReceiver();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key comes from CloudPaths, and the path is the same root pushed in onCreateView.
        // With both flags false and the path already current, the rows are replaced without
        // pushing a new stack entry.
        String accountName = CloudPaths.getWeChatPath();
        // Every start reloads the WeChat root from page 1.
        page = 1;
        requestPage(accountName, "root/file/微信", false, false, sortOrder, AppConstants.SORT_ORDER, page);
    }
}
