/*
 * Shows a browsable list of one cloud folder at a time and runs folder, upload, download, rename,
 * delete and move actions on it. Each folder opened is pushed as a FileAttributes entry onto
 * pathStack, and the top entry supplies the key and path that most actions use. Opening a folder
 * goes through loadFileList, which fetches the folder's server stamp, compares it with the cached
 * stamp in checkFolderUpdate, and then loadLocalFiles either shows cached items or calls
 * fetchFileList for a page from the server. The notes path takes a separate route through
 * loadWxNotes and wxNoteAdapter, which switchMode(2) puts on the list. Presenter, transfer and
 * upload callbacks come back through the implemented listener interfaces, and worker threads reach
 * the views only through uiHandler message codes.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.swipe.menu.SwipeMenu;
import com.swipe.menu.SwipeMenuCreator;
import com.swipe.menu.SwipeMenuItem;
import com.swipe.menu.SwipeMenuListView;
import com.awen.photo.photopick.controller.PhotoPickConfig;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.adapter.WxNoteAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.FileAttributes;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WxNoteBean;
import com.quarinor.phicloud.browse.FileBrowseTools;
import com.quarinor.phicloud.browse.SoftInputUtils;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.FolderTempManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.fragment.UploadingFragment;
import com.quarinor.phicloud.observer.StringResultListener;
import com.quarinor.phicloud.observer.IntResultListener;
import com.quarinor.phicloud.observer.ItemReadyListener;
import com.quarinor.phicloud.view.FolderView;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.presenter.FileOperationPresenter;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.EditTextUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.ActionDialog;
import com.quarinor.phicloud.view.GridMenuPopup;
import com.quarinor.phicloud.view.SearchEditText;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Request;

public class MyFileActivity extends BaseActivity implements FolderView,
        ProgressListener,
        ItemReadyListener,
        StringResultListener,
        PullToRefreshLayout.OnRefreshListener {
    /**
     * Shared TransferManager instance; onCreate registers this activity on it as an
     * ItemReadyListener, and onDestroy removes it again.
     */
    private TransferManager downloadManager;
    /**
     * Created in a field initializer without a Looper, so it binds to the thread that constructs
     * the activity, the main thread. Worker threads in showSelectionMenu and elsewhere post codes
     * here so that every view change runs on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes: 0 and 1 swap the transfer icon between its two images, 2 is the
            // folder-cannot-download toast, 3 leaves selection, 5 finishes a successful delete, 6
            // finishes a failed delete with text in obj, and 7 shows progress text from obj.
            switch (msg.what) {
                case 0:
                    titleBar.rightImage2.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
                    break;
                case 1:
                    titleBar.rightImage2.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
                    break;

                case 2:
                    ToastUtils.showShortToastText("亲，文件夹不支持下载");
                    break;
                case 3:
                    // Checks are cleared before switchMode(0) so that its notifyDataSetChanged
                    // redraws rows unchecked; onMoveFailed and onFilesMoved both end here.
                    fileAdapter.deselectAll();
                    switchMode(0);
                    hideMessage();
                    break;
                case 5:
                    hideMessage();
                    switchMode(0);
                    // Puts the adapter back into list mode 1, the mode that the delete and move
                    // grid entries read and send as a string.
                    fileAdapter.setWhiteListMode(1);
                    ToastUtils.showShortToastText("删除成功");
                    break;
                case 6:
                    hideMessage();
                    switchMode(0);
                    fileAdapter.setWhiteListMode(1);
                    ToastUtils.showShortToastText((String) msg.obj);
                    break;
                case 7:
                    // obj is the String passed by sendStatusWithText, which onProgress(String)
                    // sends under this code.
                    String title = (String) msg.obj;
                    showMessage(title);
                default:
                    break;
            }
        }
    };

    /**
     * A new Message is built on each call, so worker threads can call this at any time; the
     * handler runs the matching case later on its own looper.
     */
    private void sendStatus(int flag) {
        Message msg = new Message();
        msg.what = flag;
        uiHandler.sendMessage(msg);
    }

    /**
     * Same as sendStatus but carries a String in obj; of all the codes, only 6 and 7 read it.
     */
    private void sendStatusWithText(int flag, String obj) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = obj;
        uiHandler.sendMessage(msg);
    }

    /**
     * Set by goBack when leaving the notes path. It makes loadLocalFiles fetch from the server,
     * and switchMode(0) uses it to put fileAdapter and the file swipe listener back on the list
     * before clearing it.
     */
    private boolean needReload;// 是否需要从网络重新加载列表
    /**
     * Set first in onDestroy; the success callbacks of loadFileList and fetchFileList return at
     * once when it is true, so late responses do not touch the views.
     */
    private boolean destroyed = false;
    /**
     * Written by checkFolderUpdate, and set false when the stamp request fails; loadLocalFiles
     * reads it to choose between the server and the local cache.
     */
    private boolean folderUpdated = false;
    /**
     * True while the user picks a paste target. fetchFileList keeps mode 1 while it is set, and
     * openFolder refuses to enter the notes path. Only switchMode(0) clears it.
     */
    private boolean isMoving = false;
    /**
     * True while a list or notes request is outstanding; a tap on the error view's retry controls
     * is ignored while it is set.
     */
    private boolean isLoading = false;
    private View errorView;
    private View emptyView;

    private FileBrowseTools fileOpener;
    private FileOperationPresenter fileController;

    /**
     * One-based page of the current listing. onLoadMore raises it before the request, and failed
     * or empty-data responses lower it again so the next pull asks for the same page; navigation,
     * refresh and sort reset it to 1.
     */
    private int pageNo = 1;
    /**
     * Navigation stack; its last element is the current folder. addPathEntry pushes and goBack
     * pops. The root path is pushed only by onCreate, because loadLocalFiles never pushes the root
     * path.
     */
    private ArrayList<FileAttributes> pathStack = new ArrayList<>();
    /**
     * Starting folder, taken from the intent extras or set to the root key and path in onCreate.
     */
    private String defaultKey, defaultPath;
    /**
     * The activity itself; onCreate assigns it before initViews, which builds FileListAdapter with
     * it.
     */
    private Context context4;

    private TextView pathText;
    private android.app.Dialog sortDialog;
    private ImageView errorImage;
    private TextView errorText;

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private WxNoteAdapter wxNoteAdapter;
    private FileListAdapter fileAdapter;
    private SearchEditText searchEditText;
    /**
     * Backing list handed to FileListAdapter when it is built; the local list of the same name
     * inside fetchFileList is a different object.
     */
    private ArrayList<FileItem> fileList = new ArrayList<>();
    /**
     * popupDialog is the add menu from showAddMenu and is dismissed when a picker returns;
     * actionDialog is the per-item menu built in onProgress.
     */
    private ActionDialog popupDialog, actionDialog;

    private ImageActionReceiver imageReceiver;

    /**
     * copyMoveLayout is the bottom bar holding copyMoveButton, shown in mode 1; dsdmLayout hosts
     * gridPopup while several items are selected.
     */
    private FrameLayout copyMoveLayout;
    private FrameLayout dsdmLayout;
    private Button copyMoveButton;
    private ImageView fab;
    /**
     * One of the AppConstants SORT_ values; it is passed to listFolder on each server fetch and
     * changed by the sort entries in onClick.
     */
    private String sortType;

    /**
     * Read from the "from" extra, and left at 0 otherwise. Compared with
     * FileListAdapter.MODE_NORMAL and MODE_WHITE_LIST to choose fab visibility, grid and item
     * menus, and when goBack finishes the activity.
     */
    private int fromType = 0;

    private GridMenuPopup gridPopup;

    private RelativeLayout wxTipLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_file_main);
        // The listener and the upload callback are registered before any loading, so upload
        // results can refresh the list from the first request on; onDestroy removes both.
        downloadManager = TransferManager.getInstance(getApplicationContext());
        downloadManager.addListener((ItemReadyListener) this);
        UploadingFragment.setCallback(this);
        fileOpener = new FileBrowseTools(this);
        fileController = new FileOperationPresenter(this);

        // All three extras must be present; if one is missing, the activity opens at the root. In
        // this branch no path entry is pushed here, because loadFileList or loadWxNotes push the
        // start folder themselves.
        if (getIntent() != null
                && getIntent().hasExtra("key")
                && getIntent().hasExtra("path")
                && getIntent().hasExtra("from")) {
            defaultKey = getIntent().getStringExtra("key");
            defaultPath = getIntent().getStringExtra("path");
            fromType = getIntent().getIntExtra("from", -1);
        } else {
            // fromType still holds its field default of 0 at this point.
            if (fromType == FileListAdapter.MODE_NORMAL) {
                defaultKey = CloudPaths.getRootPath();
                defaultPath = "root/file";
            }
            // The root entry has to be pushed here, because loadLocalFiles skips pushing the root
            // path.
            addPathEntry(defaultKey, defaultPath);
            FileItem fileItem = new FileItem();
            fileItem.setKey(defaultKey);
            fileItem.setPath(defaultPath);
            // Stores a FileItem for the start folder in the local item store.
            FileItemManager.getInstance().saveOrUpdate(fileItem);
        }
        Log.i("MyFileActivity", "defaultKey---" + defaultKey + ",defaultPath---" + defaultPath + "intentFrom====" + fromType);
        context4 = this;
        initViews();
        // Set after initViews and before the first load, so the first server listing is sorted by
        // time, newest first.
        sortType = AppConstants.SORT_TIME_DESC;// 默认按时间降序排序
        // The notes path is loaded by loadWxNotes, which also pushes the path entry; any other
        // start folder goes through the stamp check in loadFileList.
        if(defaultPath.equals("root/file/微信/笔记")){
            loadWxNotes(pageNo,false,false);
        }else{
            loadFileList(defaultKey, defaultPath, false, false);
        }
    }

    /**
     * Loads one page of notes through ApiManager.getNoteFolder, with pageNo sent as a decimal
     * string. Both flags false means a first load: it pushes the notes path and builds
     * wxNoteAdapter. The refresh and load-more branches reuse that adapter, so they must only run
     * after a first load.
     */
    private void loadWxNotes(int pageNo, final boolean isRefresh, final boolean isLoadMore) {
        // Cleared again in both onSuccess and onFailure.
        isLoading = true;
        ApiManager.getInstance().getNoteFolder(pageNo+"",new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                hideLoading();
                // Hidden first; the branches below show it again when the page has no notes.
                emptyView.setVisibility(View.GONE);
                isLoading = false;
                if(data != null){
                    ArrayList<WxNoteBean> wxNoteBeen = (ArrayList<WxNoteBean>) JsonUtils.fromJsonList(WxNoteBean.class, data);
                    Log.i("fcr", ":wxNoteBeen::::::::::" + wxNoteBeen);
                    if (!isRefresh && !isLoadMore) {
                        //不是刷新也不是加载
                        addPathEntry("", "root/file/微信/笔记");
                        if (wxNoteBeen.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        // The adapter is not attached here; switchMode(2) below sets it on
                        // listView.
                        wxNoteAdapter = new WxNoteAdapter(context4,wxNoteBeen);

                    }else if(isRefresh && !isLoadMore){
                        //刷新
                        if (wxNoteBeen.size() == 0) {
                            if(emptyView != null){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showContent();
                        }
                        // A refresh replaces all notes, and refreshFinish(0) ends the pull-down
                        // indicator.
                        wxNoteAdapter.setItems(wxNoteBeen);
                        refreshLayout.refreshFinish(0);
                    }else if(!isRefresh && isLoadMore){
                        // An empty page ends loading with status 2, the same status fetchFileList
                        // uses for an empty page.
                        if(wxNoteBeen != null && wxNoteBeen.size() > 0){
                            wxNoteAdapter.addItems(wxNoteBeen);
                            refreshLayout.finishLoading(0);
                        }else{
                            refreshLayout.finishLoading(2);
                        }
                    }
                    // Runs after every branch with data, so the notes adapter and its click and
                    // swipe listeners are set again on each successful load.
                    switchMode(2);
                }else{
                    // With no data the error view is shown; a load-more also lowers pageNo, e.g.
                    // onLoadMore raised it from 2 to 3, and it goes back to 2.
                    showLoadError();
                    if(isLoadMore){
                        MyFileActivity.this.pageNo--;
                        refreshLayout.finishLoading(0);
                    }
                }
                updateTitle();
            }

            @Override
            public void onBefore(Request request, int method) {
                // Shows the loading view for first loads, refreshes and load-more alike, unlike
                // loadFileList, which shows it only for plain navigation.
                showLoading();
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String msg) {
                showLoadError();
                if (isLoadMore) MyFileActivity.this.pageNo--;
                // Status 1 ends the load-more or pull-down indicator as failed.
                if (isLoadMore) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                hideLoading();
                isLoading = false;

            }
        }));

    }

    @Override
    public void onRenameFailed(String msg) {
        ToastUtils.showShortToastText(msg);
        // Hides the progress text that onProgress(String) showed through code 7.
        hideMessage();
    }

    @Override
    public void onFolderCreateFailed(String str) {
        ToastUtils.showShortToastText(str);
    }

    @Override
    public void onFileRenameFailed(String str) {
        hideMessage();
        ToastUtils.showShortToastText(str);
    }

    @Override
    public void onMoveFailed(String msg) {
        Log.e("fcr", "moveFilesFail msg:::" + msg);
        ToastUtils.showShortToastText(msg);
        sendStatus(3);
    }

    @Override
    public void onFileRenamed(FileItem fileItem, String msg) {
        // Only the one row is updated in place through refreshItemName; the folder is not
        // reloaded.
        fileAdapter.refreshItemName(fileItem, listView);
        ToastUtils.showShortToastText(msg);
        hideMessage();
    }

    @Override
    public void onFolderRenamed(FileItem item, String currentPath, String msg) {
        // The renamed item is saved, its row updated, and cached folder stamps whose path contains
        // currentPath are deleted. checkFolderUpdate then finds no stamp for those folders and
        // fetches them from the server.
        FileItemManager.getInstance().saveOrUpdate(item);
        fileAdapter.refreshItemName(item, listView);
        FolderTempManager.getInstance().deleteByPathContains(currentPath);
        hideMessage();
        ToastUtils.showShortToastText(msg);
    }

    @Override
    public void onFilesDeleted(ArrayList<MoveFileBean> fileList, String toListMode, String toKey, String msg) {
        // Removes the deleted rows from the adapter and the local store first, then code 5 resets
        // the mode and shows the success toast on the UI thread.
        applyMoveResult(fileList, toListMode, toKey);
        sendStatus(5);// 刷新UI
    }

    @Override
    public void onFolderDeleted(String msg) {
        ToastUtils.showShortToastText(msg);
        // Resets paging; the list is reloaded only when the current folder is the notes path,
        // where deleteFolder is started from the notes swipe menu.
        pageNo = 1;
        if(getCurrentAttributes().getPath().equals("root/file/微信/笔记")){
            loadWxNotes(pageNo,true,false);

        }
    }

    @Override
    public void onFolderDeleteFailed(String msg) {
        ToastUtils.showShortToastText(msg);
    }

    @Override
    public void onItemReady(TransferItem item, String op) {
        // Only finished uploads count, and only for ops other than "net_change". The parent path
        // is the remote path cut at its last slash, e.g. root/file/docs/a.txt gives
        // root/file/docs; a match with the current folder reloads page 1.
        if (!op.equals("net_change") && item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
            Log.i("fcr", "rem:::" + item.getRemotepath());
            String currentRemPath = item.getRemotepath().substring(0, item.getRemotepath().lastIndexOf("/"));
            if (currentRemPath.equals(getCurrentAttributes().getPath())) {
                pageNo = 1;
                FileAttributes currentAttr = getCurrentAttributes();
                String key = currentAttr.getKey();
                String path = currentAttr.getPath();
                if(path.equals("root/file/微信/笔记")){
                    loadWxNotes(pageNo,true,false);
                }else{
                    fetchFileList(key, path, true, false, sortType, AppConstants.SORT_ORDER,pageNo);

                }
            }
        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Does nothing while the stack is empty. pageNo is raised before the request, and the
        // response callbacks lower it again if the page fails.
        if (pathStack.size() > 0) {
            pageNo++;
            FileAttributes attr = getCurrentAttributes();
            String key = attr.getKey();
            String path = attr.getPath();
            if(path.equals("root/file/微信/笔记")){
            loadWxNotes(pageNo,false,true);
            }else{
            fetchFileList(key, path, false, true, sortType, AppConstants.SORT_ORDER, pageNo);
            }
        }
    }

    /**
     * 移动或复制回调
     */
    @Override
    public void onFilesMoved(String srcKey, String changedSrcPath, ArrayList<MoveFileBean> fileList) {
        // Drops cached stamps for the moved entries, leaves move mode through code 3, then reloads
        // the source folder's first page from the server.
        FolderTempManager.getInstance().deleteMoveFiles(fileList);

        sendStatus(3);
        pageNo = 1;
        fetchFileList(srcKey, changedSrcPath, true, false, sortType,AppConstants.SORT_ORDER, pageNo);

    }

    /**
     * 文件操作后刷新列表
     */
    @Override
    public void onFolderCreated() {
        // Reloads page 1 of the current folder from the server so that the new folder shows up.
        pageNo = 1;
        FileAttributes currentAttr = getCurrentAttributes();
        fetchFileList(currentAttr.getKey(), currentAttr.getPath(), true, false, sortType,AppConstants.SORT_ORDER, pageNo);

    }

    public void showSelectionMenu() {
        // The previous grid is removed before a new one is added, so dsdmLayout holds one grid at
        // a time. Grid variant 0 is used in normal mode and 1 in white-list mode.
        if (gridPopup != null) {
            dsdmLayout.removeView(gridPopup);
        }
        if (fromType == FileListAdapter.MODE_NORMAL) {
            gridPopup = new GridMenuPopup(this, 0);
        } else if (fromType == FileListAdapter.MODE_WHITE_LIST) {
            gridPopup = new GridMenuPopup(this, 1);
        }
        dsdmLayout.addView(gridPopup);
        dsdmLayout.setVisibility(View.VISIBLE);
        gridPopup.setGridViewClickListener(new IntResultListener() {
            @Override
            public void onIntResult(int which) {
                // Grid entries: 0 downloads the checked items, 1 deletes the selected items, 2
                // moves the selected items with setup type 3, and 3 hands the checked items to
                // setup type 4.
                switch (which) {
                    case 0:
                        final ArrayList<FileItem> selectDownloadList = fileAdapter.getCheckedItems();
                        if (selectDownloadList.size() == 0) {
                            ToastUtils.showShortToastText("请选择文件");
                            return;
                        }
                        switchMode(0);
                        // Download tasks are queued on a worker thread, so UI feedback is sent
                        // through sendStatus rather than set on views directly.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("fcr", "selectDownloadList:::" + selectDownloadList.size());
                                String currentPath = getCurrentAttributes().getPath();

                                for (int i = 0; i < selectDownloadList.size(); i++) {
                                    // An empty mime marks a folder throughout this class. A folder
                                    // gets code 2 instead of a task, once per folder, so three
                                    // selected folders give three toasts.
                                    if (!selectDownloadList.get(i).getMime().equals("")) {
                                        // Remote path is the current path plus the name, e.g.
                                        // root/file/docs and a.pdf give root/file/docs/a.pdf.
                                        String downloadPath = currentPath + "/" + selectDownloadList.get(i).getName();
                                        Log.i("download", "downloadPath----" + downloadPath);
                                        TransferManager.getInstance(getApplicationContext()).addDownloadTask(downloadPath,
                                                selectDownloadList.get(i).getKey(),
                                                selectDownloadList.get(i).getSize(),
                                                selectDownloadList.get(i).getThumbnail(),
                                                selectDownloadList.get(i).getMime());
                                        if (AppSettings.isTransferImg()) {
                                            sendStatus(0);
                                        }
                                    } else {
                                        sendStatus(2);
                                    }
                                    selectDownloadList.get(i).setChecked(false);
                                }
                                // The queue is started once, after all tasks have been added.
                                downloadManager.startDownloadQueue();
                            }
                        }).start();
                        break;
                    case 1:
                        final ArrayList<FileItem> selectDelList = fileAdapter.getSelectedItems();
                        final ArrayList<MoveFileBean> deleteBeans = new ArrayList<>();
                        // The empty-selection check applies only when the adapter is in list mode
                        // 1.
                        if (fileAdapter.getWhiteListMode() == 1 && selectDelList.size() == 0) {
                            ToastUtils.showShortToastText("请选择文件");
                            return;
                        }
                        switchMode(0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < selectDelList.size(); i++) {
                                    FileItem fileItem = selectDelList.get(i);
                                    deleteBeans.add(new MoveFileBean(fileItem.getKey()));
                                }
                                // The list mode is sent as a decimal string, e.g. 1 becomes "1";
                                // onFilesDeleted gets it back as toListMode for applyMoveResult.
                                fileController.deleteFiles(getCurrentAttributes().getKey(), getCurrentAttributes().getPath(), "" + fileAdapter.getWhiteListMode(), deleteBeans);
                            }
                        }).start();

                        break;
                    case 2:
                        final ArrayList<FileItem> selectList = fileAdapter.getSelectedItems();
                        final String currentMode = "" + fileAdapter.getWhiteListMode();
                        if (fileAdapter.getWhiteListMode() == 1 && selectList.size() == 0) {
                            ToastUtils.showShortToastText("请选择文件");
                            return;
                        }
                        switchMode(0);
                        // The chosen items were read into selectList first; this loop then clears
                        // the check flag on every adapter row before move mode starts.
                        for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                            fileAdapter.getItems().get(i).setChecked(false);
                        }

                        // Type 3 gives copyMoveButton a CopyMoveClickListener carrying selectList
                        // and the current list mode.
                        setupCopyMoveTarget(selectList, 3, currentMode);
                        break;
                    case 3:
                        final ArrayList<FileItem> selectItems = fileAdapter.getCheckedItems();
                        final String currentListMode = "" + fileAdapter.getWhiteListMode();
                        for (int i = 0; i < fileAdapter.getItems().size(); i++) {
                            fileAdapter.getItems().get(i).setChecked(false);
                        }

                        // Type 4 takes the other branch in setupCopyMoveTarget, where the button
                        // is handed back to the activity's onClick.
                        setupCopyMoveTarget(selectItems, 4, currentListMode);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void initViews() {
        // titleBar comes from BaseActivity. The second right image is the transfer icon and stays
        // visible, while the sort icon is hidden; all title clicks go to onClick.
        titleBar.setRightImag2(R.mipmap.ic_transfer_cloud_half_tran_new);
        titleBar.setRightImag(R.mipmap.ic_sort);
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setLeftText("关闭");
        titleBar.rightImage2.setVisibility(View.VISIBLE);
        titleBar.rightImage.setVisibility(View.GONE);

        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        titleBar.leftText.setOnClickListener(this);
        searchEditText = (SearchEditText) findViewById(R.id.et_serch);
        this.refreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_layout));
        refreshLayout.setOnRefreshListener(this);
        this.listView = ((PullableListView) findViewById(R.id.myfile_listView));
        // The adapter wraps the fileList field. setItemListener(this) routes adapter events to
        // onProgress(Object, int, int).
        fileAdapter = new FileListAdapter(context4, fileList);
        listView.setAdapter(fileAdapter);
        fileAdapter.setItemListener(this);

        fab = (ImageView) findViewById(R.id.fab);

        emptyView = findViewById(R.id.empty_view);
        TextView emptyError = (TextView) emptyView.findViewById(R.id.empty_error_text);
        emptyError.setText(getString(R.string.empty_content_info));

        // With fromType 0 the add button and the row arrows are shown.
        if (fromType == 0) {
            fab.setVisibility(View.VISIBLE);
            fileAdapter.setShowArrow(true);
        } else {
            fab.setVisibility(View.GONE);
        }
        fileAdapter.setListPosition(fromType);

        fab.setOnClickListener(this);
        pathText = ((TextView) findViewById(R.id.tv_path));

        pathText.setVisibility(View.GONE);
        copyMoveLayout = (FrameLayout) findViewById(R.id.copy_move_layout);
        dsdmLayout = (FrameLayout) findViewById(R.id.dsdmLayout);
        wxTipLayout = (RelativeLayout) findViewById(R.id.rl_wxtip);
        Button createButton = (Button) findViewById(R.id.pop_create_newfolder);
        copyMoveButton = (Button) findViewById(R.id.copy_move);

        createButton.setOnClickListener(this);
        wxTipLayout.setOnClickListener(this);
        copyMoveButton.setOnClickListener(this);
        listView.setOnItemClickListener(new FileItemClickListener());

        // The search screen receives the current folder path as its "path" extra.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("path", getCurrentAttributes().getPath());
                intent.setClass(MyFileActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        // The receiver is registered here and unregistered in onDestroy.
        registerImageReceiver();
        initSwipeMenu();
    }

    public void initSwipeMenu() {
        // Each row gets one swipe item, so index 0 is the only index the click listeners see. Its
        // width is 100dp converted to pixels by FileUtil.dpToPx, and 0xFFFFFFFF is an opaque white
        // title.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.color.list_view_delete);
                deleteItem.setWidth(FileUtil.dpToPx(context4, 100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(0xFFFFFFFF);
                menu.addMenuItem(deleteItem);
            }

        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuClickListener());

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        if (pathStack.size() > 0) {
            // In select mode the pull-down is ended at once without reloading, which keeps the
            // current checks.
            if (fileAdapter.isSelectMode()) {
                pullToRefreshLayout.refreshFinish(0);
            } else {
                pageNo = 1;
                FileAttributes currentAttr = getCurrentAttributes();
                String key = currentAttr.getKey();
                String path = currentAttr.getPath();
                if(path.equals("root/file/微信/笔记")){
                    loadWxNotes(pageNo,true,false);
                }else{
                    fetchFileList(key, path, true, false, sortType, AppConstants.SORT_ORDER,pageNo);
                }
            }
        }
    }

    /**
     * ListView的删除点击事件
     */
    private class SwipeMenuClickListener implements SwipeMenuListView.OnMenuItemClickListener {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Deletion uses the file row at this position in fileAdapter and is skipped while the
            // current folder is the notes path.
            if (!MyFileActivity.this.getCurrentAttributes().getPath().equals("root/file/微信/笔记")) {
                FileItem fileItem = fileAdapter.getItems().get(position);
                String key = fileItem.getKey();
                deleteSingleFile(key);
            }
            return false;
        }

    }

    @Override
    public void onProgress(Object obj, int count, int op) {

        // op 0 opens the item when it is a folder and ignores files. Any other op opens an
        // ActionDialog whose variant depends on fromType and on whether the item is a folder: 2 or
        // 1 in normal mode, 3 or 4 in white-list mode.
        FileItem mFileItem = ((FileItem) obj);
        if (op == 0) {
            String nextPath = getCurrentAttributes().getPath() + "/" + mFileItem.getName();
            String nextKey = mFileItem.getKey();
            if (mFileItem.getMime().equals("")) {
                openFolder(nextPath, nextKey);
            }
        } else {
            if (fromType == FileListAdapter.MODE_NORMAL) {
                // An item with a null mime gets no dialog.
                if (mFileItem.getMime() == null) {
                    return;
                }
                if (mFileItem.getMime().equals("")) {
                    actionDialog = new ActionDialog(MyFileActivity.this, 2);
                } else {
                    actionDialog = new ActionDialog(MyFileActivity.this, 1);
                }
            } else if (fromType == FileListAdapter.MODE_WHITE_LIST) {
                if (mFileItem.getMime() == null) {
                    return;
                }
                if (mFileItem.getMime().equals("")) {
                    actionDialog = new ActionDialog(MyFileActivity.this, 3);
                } else {
                    actionDialog = new ActionDialog(MyFileActivity.this, 4);
                }

            }
            actionDialog.setResultListener(new IntResultListener() {

                @Override
                public void onIntResult(int op) {
                    actionDialog.dismiss();
                    // Dialog results: 0 paste target with setup type 1, 1 download for files only,
                    // 2 rename, 3 delete, 4 move this item together with the selected ones, 5
                    // enter multi-select with this item checked.
                    switch (op) {
                        case 0:// 粘贴
                            setupCopyMoveTarget(mFileItem, 1, "1");
                            break;
                        case 1:// 下载
                            if (!mFileItem.getMime().equals("")) {
                                downloadFile(mFileItem);

                            }
                            break;
                        case 2:
                            if (mFileItem.getMime().equals("")) {
                                showRenameDialog("重命名文件夹", AppConstants.RENAME_FOLDER, mFileItem);
                            } else {
                                showRenameDialog("重命名文件", AppConstants.RENAME_FILE, mFileItem);
                            }
                            break;
                        case 3:// 删除
                            String key = mFileItem.getKey();
                            deleteSingleFile(key);
                            break;
                        case 4:// 移动到
                            ArrayList<FileItem> tempList = fileAdapter.getSelectedItems();
                            // The move list is the adapter's selected items plus this item, sent
                            // with list mode "1".
                            tempList.add(mFileItem);
                            setupCopyMoveTarget(tempList, 2, "1");
                            break;
                        case 5:// 选择
                            ((FileItem) obj).setChecked(true);
                            switchMode(3);// 多选
                            showSelectionMenu();
                    }
                }

            });
            actionDialog.show();
        }

    }

    @Override
    public void onProgress(String msg) {
        // Routed through code 7 so that callers on any thread can show progress text.
        sendStatusWithText(7, msg);
    }

    @Override
    public void onStringResult(String key) {
        // UploadingFragment reports a folder key here; page 1 is fetched from the server only when
        // that key is the current folder's, and the plain-load path replaces the rows.
        if (getCurrentAttributes().getKey().equals(key)) {
            fetchFileList(getCurrentAttributes().getKey(), getCurrentAttributes().getPath(), false, false, sortType,AppConstants.SORT_ORDER, 1);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewID = v.getId();
        // The left image steps back through goBack, while the left text finishes the whole
        // activity. In mode 3 the left text's listener is replaced by select-all, and
        // switchMode(0) puts this handler back.
        switch (viewID) {
            case R.id.title_left_img:
                goBack();
                break;
            case R.id.title_left_text:
                finish();
                break;
            case R.id.title_right_img2:
                Intent tranferIntent = new Intent(context4, TransferListActivity.class);
                startActivity(tranferIntent);
                break;
            case R.id.fab:
                showAddMenu();
                break;
            case R.id.title_right_text:
                fileAdapter.deselectAll();
                switchMode(0);
                break;

            case R.id.pop_create_newfolder:
                showCreateFolderDialog();
                break;
            case R.id.rl_wxtip:
                if(!AppSettings.isAutoWxFile() && !AppSettings.isAutoWxPhoto() && !AppSettings.isAutoWxVideo()){
                    showWxBackupDialog();
                }

                break;
            case R.id.empty_error_img:
            case R.id.empty_error_text:
                // Ignored while a request is still running, so repeated taps do not start extra
                // loads.
                if (isLoading) {
                    return;
                }
                refreshLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
                // Reloads only when the text is the retry text set by showLoadError; the notes
                // path reloads through loadWxNotes and other paths page 1 from the server.
                if (errorText.getText().equals("点击重新加载")) {
                    pageNo = 1;
                    FileAttributes currentAttr = getCurrentAttributes();
                    String key = currentAttr.getKey();
                    String path = currentAttr.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        if(path.equals("root/file/微信/笔记")){
                            loadWxNotes(pageNo,false,false);
                        }else{
                            fetchFileList(key, path, false, false, sortType,AppConstants.SORT_ORDER, pageNo);
                        }
                    }
                }
                break;
            case R.id.lt_time_asc:
                // Each sort entry stores its sort type and reloads page 1 from the server, even
                // when the type is unchanged.
                if (!sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    sortType = AppConstants.SORT_TIME_ASC;
                }
                if (sortDialog != null) {
                    sortDialog.dismiss();
                }
                sortFiles(sortType);
                break;
            case R.id.lt_time_desc:
                if (!sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    sortType = AppConstants.SORT_TIME_DESC;
                }
                if (sortDialog != null) {
                    sortDialog.dismiss();
                }
                sortFiles(sortType);
                break;
            case R.id.lt_letter_asc:
                if (!sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                    sortType = AppConstants.SORT_LETTER_ASC;
                }
                if (sortDialog != null) {
                    sortDialog.dismiss();
                }
                sortFiles(sortType);
                break;
            case R.id.lt_letter_desc:
                if (!sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                    sortType = AppConstants.SORT_LETTER_DESC;
                }
                if (sortDialog != null) {
                    sortDialog.dismiss();
                }
                sortFiles(sortType);
                break;
            case R.id.tv_cancel:
                sortDialog.dismiss();
                break;
            default:
                break;
        }
    }

    public void uploadFile(String s_path, String name) {
        try {
            // The target folder is the top of pathStack; an empty stack makes get throw, which is
            // caught and logged so no record is inserted.
            FileAttributes attr = pathStack.get(pathStack.size() - 1);
            String d_path = attr.getPath();
            String parentKey = attr.getKey();
            TransferManager.getInstance(
                    getApplicationContext()).insertUploadRecord(parentKey, s_path, d_path, name);
        } catch (Exception e) {
            Log.i("MyFileActivity", "e----" + e.toString());
        }

        // The transfer icon switches through code 0 only when the isTransferImg setting is on.
        if (AppSettings.isTransferImg()) {
            sendStatus(0);
        }
    }

    @Override
    public void onDeleteFailed(String errorMessage) {
        // Checks are cleared before code 6 resets the mode and shows the server message.
        fileAdapter.deselectAll();
        sendStatusWithText(6, errorMessage);

    }

    public void setBottomMenuVisible(boolean isShow) {
        // A shown bottom bar gives the list a bottom margin of 54dp in pixels, e.g. 108 px at
        // density 2.0, and turns off pull-down; hiding it undoes both. The layout params must be
        // CoordinatorLayout.LayoutParams for the cast to work.
        if (isShow) {
            CoordinatorLayout.LayoutParams listLayoutParams = (CoordinatorLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            listLayoutParams.bottomMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 54, getResources()
                            .getDisplayMetrics());
            refreshLayout.setLayoutParams(listLayoutParams);
            listView.setEnablePullDown(false);
        } else {
            CoordinatorLayout.LayoutParams listLayoutParams = (CoordinatorLayout.LayoutParams) refreshLayout
                    .getLayoutParams();
            listLayoutParams.bottomMargin = 0;
            refreshLayout.setLayoutParams(listLayoutParams);
            listView.setEnablePullDown(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Codes 3, 103 and 104 return one Uri, which is resolved to a file path, queued and
        // uploaded. Code 200 only starts the upload queue. Code 10507 returns a list of paths.
        // Code 1002 removes the row whose key comes back as "video_file_key".
        switch (requestCode) {
            case 3:
            case 103:
            case 104:
                // The add menu is closed only when a file actually comes back; errors while
                // resolving the Uri are caught and logged.
                if (resultCode == RESULT_OK) {
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    if (data != null) {
                        Uri source_path = data.getData();
                        try {
                            String s_path = FileUtil.getPathFromUri(context4, source_path);
                            uploadPickedFile(s_path);
                            TransferManager.getInstance(getApplicationContext()).startUploadQueue();
                        } catch (Exception e) {
                            Log.i("MyFileActivity", "e----" + e.toString());
                        }
                    }
                }
                break;
            case 200:
                if (resultCode == RESULT_OK) {
                    if (popupDialog != null) {
                        popupDialog.dismiss();
                    }
                    TransferManager.getInstance(
                            getApplicationContext()).startUploadQueue();
                    if (AppSettings.isTransferImg()) {
                        sendStatus(0);
                    }

                }
                break;
            case 10507:

                // Each listed path that still exists on disk is queued on a worker thread, and the
                // upload queue is started after the loop.
                if (resultCode == RESULT_OK && data != null) {
                    final ArrayList<String> selectPaths = data.getStringArrayListExtra("extra_string_array_list");
                    if (selectPaths != null && !selectPaths.isEmpty()) {
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < selectPaths.size(); i++) {
                                    File mFile = new File(selectPaths.get(i));
                                    if (mFile.exists()) {
                                        String s_path = mFile.getPath();
                                        uploadPickedFile(s_path);
                                    }
                                }
                                TransferManager.getInstance(getApplicationContext()).startUploadQueue();
                            }
                        }).start();
                    }
                    break;
                }
                // A cancelled or empty pick returns here, so super.onActivityResult is skipped for
                // this code.
                return;
            case 1002:
                if (data != null) {
                    String refreshKey = data.getStringExtra("video_file_key");
                    fileAdapter.removeItemByKey(refreshKey);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void downloadFile(FileItem fileItem) {
        // Single-file form of the grid download; the queue is started right after the task is
        // added.
        String path = getCurrentAttributes().getPath() + "/" + fileItem.getName();
        Log.i("download", "downloadPath----" + path);
        TransferManager.getInstance(getApplicationContext())
                .addDownloadTask(path,
                        fileItem.getKey(),
                        fileItem.getSize(),
                        fileItem.getThumbnail(),
                        fileItem.getMime());
        if (AppSettings.isTransferImg()) {
            sendStatus(0);
        }
        TransferManager.getInstance(getApplicationContext()).startDownloadQueue();
    }

    private void registerImageReceiver() {
        imageReceiver = new ImageActionReceiver();
        // The filter takes "image_delete" and "image_closed"; the priority only affects the order
        // of ordered broadcasts.
        IntentFilter intentFilter = new IntentFilter("image_delete");
        intentFilter.addAction("image_closed");
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(imageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // destroyed is set first so that responses arriving afterwards return early. Listener
        // removal stops the transfer and upload singletons from calling back into this activity,
        // and pending handler messages are dropped.
        destroyed = true;
        if (imageReceiver != null) {
            unregisterReceiver(imageReceiver);
        }
        TransferManager.getInstance(context4).removeListener(this);
        UploadingFragment.setCallback((StringResultListener) null);

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back goes through goBack, which leaves selection or steps up one folder before
            // finishing; other keys return false and are not consumed.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads AppSettings.isTransferImg again each time the screen comes back to the front.
        updateTransferIcon();
    }

    public void goBack() {
        // Order matters: selection is left first, then an empty stack or the root path finishes
        // the activity.
        pageNo = 1;
        if (fileAdapter != null && fileAdapter.isSelectMode()) {
            fileAdapter.deselectAll();
            switchMode(0);
        } else if (pathStack.size() == 0) {
            finish();
        } else {
            FileAttributes currentAttr = getCurrentAttributes();
            if (currentAttr.getPath().equals("root/file")) {
                finish();
            } else {
                // In white-list mode the media folder paths and a one-entry stack finish the
                // activity; in other modes only a one-entry stack does.
                if (fromType == FileListAdapter.MODE_WHITE_LIST) {
                    if (currentAttr.getPath().equals("root/file/微信/笔记")
                            || currentAttr.getPath().equals("root/file/微信/图片")
                            || currentAttr.getPath().equals("root/file/微信/视频")
                            || currentAttr.getPath().equals("root/file/微信/语音")
                            || currentAttr.getPath().equals("root/file/微信/文件")) {
                        finish();
                        return;
                    }
                    if (pathStack.size() == 1) {
                        finish();
                        return;
                    }
                } else if (pathStack.size() == 1) {
                    finish();
                    return;
                }
                if(currentAttr.getPath().equals("root/file/微信/笔记")){
                    // Leaving the notes path sets needReload so the parent comes from the server
                    // and switchMode(0) puts fileAdapter back on the list.
                    needReload = true;
                }
                // The top entry is popped and its parent is loaded as a refresh, so loadLocalFiles
                // does not push it again and no loading view is shown. For example, a stack of
                // root, docs, docs/x becomes root, docs.
                pathStack.remove(currentAttr);
                FileAttributes parentAttr = getCurrentAttributes();
                loadFileList(parentAttr.getKey(), parentAttr.getPath(), true, false);
            }
        }
    }

    public void openFolder(String nextPath, String nextKey) {
        // Paging starts again at page 1 for the new folder.
        pageNo = 1;
        if(nextPath.equals("root/file/微信/笔记")){
            // The notes path cannot be a paste target, so it is refused while isMoving is set.
            if (isMoving) {
                ToastUtils.showShortToastText("不能复制或移动到该文件夹");
            } else {
                loadWxNotes(pageNo,false,false);
            }
        }else{
            // Both flags false is a plain navigation, so loadLocalFiles pushes a new path entry.
            loadFileList(nextKey, nextPath, false, false);
        }
    }

    private void loadFileList(final String key, final String path, final boolean isRefresh, final boolean isLoadMore) {
        Log.i("fcr_myfile", "parentKey:::" + key + ",parentPath:::" + path);
        showContent();
        // The adapter is emptied before the stamp request, so the previous folder's rows are gone
        // while the stamp loads.
        fileAdapter.clearItems2();
        ApiManager.getInstance().getFolderStamp(key, new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int method) {
                // Only plain navigation shows the loading view; pull-down and load-more have their
                // own indicators.
                if (!isRefresh && !isLoadMore) {
                    showLoading();// 不是下拉刷新调用
                }
            }

            @Override

            public void onSuccess(String data, MetadataBean metadata, String msg) {
                if (destroyed) return;
                String last_time_stamp;
                if (data != null) {
                    // A missing or empty "last_stamp", or null data, is passed as 0, which
                    // checkFolderUpdate treats as updated. Either way loadLocalFiles runs after
                    // folderUpdated is set.
                    last_time_stamp = JsonUtils.getJsonString("last_stamp", data);
                    if (!TextUtils.isEmpty(last_time_stamp)) {
                        checkFolderUpdate(Long.valueOf(last_time_stamp), key, path);
                    } else {
                        checkFolderUpdate(0, key, path);
                    }

                } else {
                    checkFolderUpdate(0, key, path);
                }
                loadLocalFiles(key, path, isRefresh, isLoadMore);

            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String msg) {
                Log.i("MyFileActivity", "获取文件夹时间戳失败");
                // With the stamp unknown the cached list is used, unless needReload forces a
                // server fetch.
                folderUpdated = false;
                loadLocalFiles(key, path, isRefresh, isLoadMore);
            }
        }));
    }

    /**
     * 根据操作模式更新列表与本地缓存
     */
    private void applyMoveResult(ArrayList<MoveFileBean> srcFileList, String toListMode, String toKey) {
        // Mode "0" uses the adapter's checked rows rather than srcFileList and removes them from
        // the black-list store. Other modes remove rows by each key in srcFileList and delete them
        // from the white-list store. Both reset list mode to 1.
        if (toListMode.equals("0")) {
            ArrayList<FileItem> tempList = fileAdapter.getCheckedItems();
            fileAdapter.removeCheckedItems();
            FileItemManager.getInstance().deleteBlackList(tempList, toKey);
            fileAdapter.notifyDataSetChanged();
        } else {
            for (int i = 0; i < srcFileList.size(); i++) {
                fileAdapter.removeItemByKey(srcFileList.get(i).getKey());
            }
            FileItemManager.getInstance().deleteWhiteList(srcFileList, toKey);
        }
        fileAdapter.setWhiteListMode(1);
    }

    /**
     * 比较文件夹的更新时间戳与本地记录，判断是否需要从网络重新获取
     */
    private boolean checkFolderUpdate(long newstamp, String key, String path) {
        Log.i("fcr_myfile", "获取到的更新时间：：" + newstamp);
        // Example: with a stored 1000, a new 1000 gives false and the cache is used, while 1200
        // gives true and stores 1200. With no stored bean the stamp is inserted and true is
        // returned. A new 0 gives true without writing anything. Callers read folderUpdated rather
        // than the return value.
        if (newstamp == 0) {
            folderUpdated = true;
        } else {
            FolderTempBean bean = FolderTempManager.getInstance().getByKey(key);
            if (bean == null) {
                FolderTempBean bean1 = new FolderTempBean();
                bean1.setKey(key);
                bean1.setUpdatetemp(newstamp);
                bean1.setPath(path);
                Log.i("fcr_myfile", "insert：：" + bean1.toString());
                FolderTempManager.getInstance().insert(bean1);
                folderUpdated = true;
            } else {
                long oldstamp = bean.getUpdatetemp();
                Log.i("fcr_myfile", "本地的更新时间：：" + oldstamp);
                if (newstamp == oldstamp) {
                    folderUpdated = false;
                } else {
                    folderUpdated = true;
                    bean.setUpdatetemp(newstamp);
                    FolderTempManager.getInstance().saveOrUpdate(bean);
                }
            }

        }
        return folderUpdated;
    }

    /**
     * The pageNo and sortType parameters shadow the fields; the callbacks change the field through
     * MyFileActivity.this.pageNo.
     */
    private void fetchFileList(final String srcKey, final String srcPath, final boolean isRefresh, final boolean isLoadMore, String sortType, String sortOrder,final int pageNo) {
        isLoading = true;
        ApiManager.getInstance().listFolder(srcKey, srcPath, sortType, sortOrder, pageNo, new JsonCallback(new ResponseCallback() {

            @Override
            public void onBefore(Request request, int method) {

            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                if (destroyed) return;
                showContent();
                hideLoading();
                // The mode is restored after each response: 1 while moving, 3 while selecting, 0
                // otherwise.
                if (isMoving) {
                    switchMode(1);
                } else if (fileAdapter.isSelectMode()) {
                    switchMode(3);
                } else {
                    switchMode(0);
                }

                if (data != null) {
                    ArrayList<FileItem> fileList = (ArrayList<FileItem>) JsonUtils.fromJsonList(FileItem.class, data);
                    if (isLoadMore || isRefresh) {
                        // A refresh caches the rows in the background but replaces the visible
                        // list only if the user is still in srcPath; a response for a folder left
                        // meanwhile is only cached.
                        if (!isLoadMore && isRefresh) {
                            if (fileList.size() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                showContent();
                            }
                            //下拉刷新
                            FileItemManager.getInstance().updateInBackground(fileList, srcKey, srcPath);
                            if (getCurrentAttributes().getPath().equals(srcPath)) {
                                fileAdapter.replaceItems(fileList);
                                refreshLayout.refreshFinish(0);
                            }
                        } else if (isLoadMore && !isRefresh) {
                            //上拉加载更多
                            final int count = fileList.size();
                            if (fileList != null && fileList.size() > 0) {
                                // New rows are appended and stored under the folder. When
                                // select-all set fileAdapter.loading, selectAll runs again so the
                                // new rows are checked too.
                                fileAdapter.addItems(fileList);
                                FileItemManager.getInstance().updateParentAndPath(fileList, srcKey, srcPath);
                                if(fileAdapter.loading){
                                    fileAdapter.selectAll();
                                }
                                refreshLayout.finishLoading(0);
                                // After layout the visible row count is last minus first visible.
                                // If more rows arrived than that, it scrolls to the first new row,
                                // else to the last row. E.g. 35 rows after adding 15 with 10
                                // visible selects 20, and 20 rows after adding 8 selects 19.
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int xiala = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                                        if (count > xiala) {
                                            listView.setSelection(fileAdapter.getCount() - count);
                                        } else {
                                            listView.setSelection(fileAdapter.getCount() - 1);
                                        }
                                    }
                                });
                            } else {
                                // An empty page ends loading with status 2 and scrolls to the end;
                                // pageNo stays raised.
                                refreshLayout.finishLoading(2);
                                listView.setSelection(fileAdapter.getCount() - 1);
                            }
                        }
                    } else {
                        // For a plain load, an empty result shows the empty view and lets
                        // refreshWxMedia reset backup state for a media folder; a non-empty result
                        // is cached.
                        if (fileList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            refreshWxMedia(srcPath);
                        } else {
                            showContent();
                            FileItemManager.getInstance().updateInBackground(fileList, srcKey, srcPath);
                        }
                        if (getCurrentAttributes().getPath().equals(srcPath)) {
                            // 直接加载网络数据
                            fileAdapter.replaceItems(fileList);
                            // The adapter is set again, putting fileAdapter back in case the notes
                            // view had replaced it.
                            listView.setAdapter(fileAdapter);
                        }

                    }

                } else {
                    // Null data shows the empty view; a load-more also lowers pageNo back to the
                    // last good page.
                    emptyView.setVisibility(View.VISIBLE);
                    if(isLoadMore){
                        MyFileActivity.this.pageNo--;
                        refreshLayout.finishLoading(2);
                    }else{
                        refreshLayout.refreshFinish(0);
                    }

                }
                updateTitle();
                isLoading = false;
            }

            @Override
            public void onFailure(String data, MetadataBean metadata, String msg) {
                if (destroyed) return;
                hideLoading();
                ToastUtils.showShortToastText(msg);
                // The empty view appears only when the adapter has no rows, so rows already shown
                // stay visible after a failed refresh or load-more.
                if (fileAdapter.getItems().size() == 0) {
                    showContent();
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (isLoadMore) MyFileActivity.this.pageNo--;
                if (isLoadMore) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                isLoading = false;
            }

        }));
    }

    private void loadLocalFiles(String key, String path,
                                boolean isRefresh, boolean isLoadMore) {

        // Reads the cached children stored under this key and path.
        ArrayList<FileItem> fileList = (ArrayList<FileItem>) FileItemManager.getInstance().queryByParentAndPath(key, path);
        // Only plain navigation pushes an entry, and never for the root path, which onCreate
        // pushes.
        if (!isLoadMore && !isRefresh && !(path.equals("root/file"))) {
            addPathEntry(key, path);
        }
        updateTitle();
        // needReload or an updated stamp sends the request to the server for page 1, whatever the
        // pageNo field holds. Otherwise the cache is shown, but only if the folder is still
        // current.
        if (needReload || folderUpdated) {
            Log.i("fcr_myfile", "网络获取数据");
            fetchFileList(key, path, isRefresh, isLoadMore, sortType, AppConstants.SORT_ORDER, 1);
        } else {
            if (getCurrentAttributes().getPath().equals(path)) {// 加载本地缓存数据
                hideLoading();
                Log.i("fcr_myfile", "数据库中有数据:::" + fileList.size());
                if (fileList == null || fileList.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    fileAdapter.replaceItems(fileList);
                }
            }
        }

    }

    /**
     * The caller stores the new sort in the field first; this fetches page 1 from the server as a
     * plain load, which replaces the rows.
     */
    public void sortFiles(String sortType) {
        pageNo = 1;
        FileAttributes currentAttr = getCurrentAttributes();
        fetchFileList(currentAttr.getKey(), currentAttr.getPath(), false, false, sortType,AppConstants.SORT_ORDER,pageNo);

    }

    private void addPathEntry(String parentKey, String parentPath) {
        // The display name is the last path segment from File.getName, e.g. root/file/docs/work
        // gives work; the root path gets its own label instead.
        FileAttributes mFileAttributes = new FileAttributes(parentKey, parentPath);
        File mFile = new File(parentPath);
        if (parentPath.equals("root/file")) {
            mFileAttributes.setFolderName("全部文件");
        } else {
            mFileAttributes.setFolderName(mFile.getName());
        }
        pathStack.add(mFileAttributes);
    }

    public FileAttributes getCurrentAttributes() {
        // Never returns null: with an empty stack a blank FileAttributes is returned, and it is
        // not added to the stack.
        FileAttributes attribute;
        if (pathStack.size() > 0) {
            attribute = pathStack.get(pathStack.size() - 1);
        } else {
            attribute = new FileAttributes();
            Log.i("MyFileActivity", "current fileAttribute is null");
        }
        return attribute;
    }

    private void switchMode(int mode) {
        // Modes: 0 normal browsing, 1 choosing a paste target, 2 notes list, 3 multi-select. Mode
        // 0 is the one that clears isMoving.
        switch (mode) {
            case 0:
                isMoving = false;
                fileAdapter.setSelectMode(false);
                fileAdapter.setShowArrow(false);
                // needReload is used up here: fileAdapter and the file swipe listener go back on
                // the list, which the notes view had replaced.
                if (needReload) {
                    listView.setAdapter(fileAdapter);
                    listView.setOnMenuItemClickListener(new SwipeMenuClickListener());
                    needReload = false;
                }

                if (fileAdapter.getItems().size() == 0) {
                    if (!emptyView.isShown()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // A fresh FileItemClickListener replaces the notes click listener set by mode 2.
                listView.setOnItemClickListener(new FileItemClickListener());
                searchEditText.setVisibility(View.VISIBLE);
                copyMoveLayout.setVisibility(View.GONE);
                setBottomMenuVisible(false);
                dsdmLayout.setVisibility(View.GONE);
                if (fromType == FileListAdapter.MODE_NORMAL) {
                    fab.setVisibility(View.VISIBLE);
                    fileAdapter.setShowArrow(true);
                } else {
                    fab.setVisibility(View.GONE);
                    fileAdapter.setShowArrow(true);
                }
                fileAdapter.setListPosition(fromType);
                titleBar.rightText.setVisibility(View.GONE);
                titleBar.rightImage2.setVisibility(View.VISIBLE);
                updateTransferIcon();
                titleBar.leftImage.setVisibility(View.VISIBLE);
                titleBar.leftText.setText("关闭");
                // Puts back the activity's handler on the left text, replacing the select-all
                // listener from mode 3.
                titleBar.leftText.setOnClickListener(this);
                titleBar.leftImage.setImageResource(R.mipmap.back);
                pathText.setVisibility(View.GONE);
                fileAdapter.notifyDataSetChanged();
                break;
            case 2:
                titleBar.rightImage2.setVisibility(View.GONE);
                wxTipLayout.setVisibility(View.GONE);
                pathText.setVisibility(View.GONE);
                searchEditText.setVisibility(View.GONE);
                // The notes adapter goes on the list. Swipe index 0 deletes the note by key
                // through deleteFolder, and onFolderDeleted then refreshes the notes.
                listView.setAdapter(wxNoteAdapter);
                listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        WxNoteBean bean = wxNoteAdapter.getItems().get(position);
                        switch (index){
                            case 0:
                                fileController.deleteFolder(bean.getKey());
                                break;
                        }
                        return false;
                    }
                });
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A note with a url opens through ACTION_VIEW; a note with a location is
                        // only logged; other notes open the detail screen with their description.
                        if(wxNoteAdapter.getItems() != null && wxNoteAdapter.getItems().size() > 0){
                            String url = wxNoteAdapter.getItems().get(position).getUrl();
                            if(url != null && !TextUtils.isEmpty(url)){
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(url);
                                intent.setData(content_url);
                                startActivity(intent);
                            }else{
                                if(!TextUtils.isEmpty(wxNoteAdapter.getItems().get(position).getLocation_x())){
                                    //位置信息
                                    Log.i("fcr","位置信息");
                                }else{
                                    Intent intent = new Intent(context4,WxNoteDetailActivity.class);
                                    intent.putExtra("wx_note",wxNoteAdapter.getItems().get(position).getDescription());
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
                copyMoveLayout.setVisibility(View.GONE);
                setBottomMenuVisible(false);
                fab.setVisibility(View.GONE);
                titleBar.rightImage2.setVisibility(View.GONE);
                titleBar.rightText.setVisibility(View.GONE);
                break;

            case 3:
                titleBar.rightImage2.setVisibility(View.GONE);
                titleBar.rightImage2.setVisibility(View.GONE);
                titleBar.rightText.setVisibility(View.VISIBLE);
                titleBar.rightText.setText("取消");
                titleBar.leftImage.setVisibility(View.GONE);
                titleBar.leftText.setVisibility(View.VISIBLE);
                titleBar.leftText.setText("全选");
                // The left text becomes select-all. It sets fileAdapter.loading so that
                // fetchFileList also selects rows added by later load-more pages.
                fileAdapter.setSelectMode(true);
                titleBar.leftText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileAdapter.loading = true;
                        fileAdapter.selectAll();
                    }
                });
                fab.setVisibility(View.GONE);
                fileAdapter.setShowArrow(false);
                setBottomMenuVisible(true);
                fileAdapter.notifyDataSetChanged();
                break;

            case 1:
                fileAdapter.setSelectMode(false);
                fileAdapter.setShowArrow(false);
                pathText.setVisibility(View.VISIBLE);
                searchEditText.setVisibility(View.GONE);
                copyMoveLayout.setVisibility(View.VISIBLE);
                setBottomMenuVisible(true);
                fab.setVisibility(View.GONE);
                titleBar.setCenterText("选择粘贴目录");
                titleBar.rightImage2.setVisibility(View.GONE);
                // The right text's click reaches the title_right_text case in onClick, which
                // deselects all and returns to mode 0, cancelling the paste.
                titleBar.setRightText("取消");
                fileAdapter.notifyDataSetChanged();
                break;
        }
    }

    public void showAddMenu() {
        popupDialog = new ActionDialog(this, 0);
        popupDialog.show();
        popupDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupDialog.dismiss();
                // Menu positions: 0 new folder, 1 multi-pick photos up to 4000 without camera or
                // cropping, and 2, 3 and 4 open FileManagerActivity with type 1, 2 or 0 plus the
                // current folder's path and key, returning under request code 200.
                switch (position) {
                    case 1:
                        new PhotoPickConfig.Builder(MyFileActivity.this)
                                .pickMode(PhotoPickConfig.MODE_MULTIP_PICK)
                                .maxPickSize(4000)
                                .showCamera(false)
                                .clipPhoto(false)
                                .spanCount(3)
                                .build();
                        break;
                    case 0:
                        showCreateFolderDialog();
                        break;
                    case 2:
                        Intent localUploadIntent = new Intent(
                                MyFileActivity.this, FileManagerActivity.class);
                        localUploadIntent.putExtra("type", 1);
                        localUploadIntent.putExtra("remote_folder_path", getCurrentAttributes().getPath());
                        localUploadIntent.putExtra("remote_folder_key", getCurrentAttributes().getKey());
                        startActivityForResult(localUploadIntent, 200);
                        break;

                    case 3:
                        Intent copyIntent = new Intent(
                                MyFileActivity.this, FileManagerActivity.class);
                        copyIntent.putExtra("type", 2);
                        copyIntent.putExtra("remote_folder_path", getCurrentAttributes().getPath());
                        copyIntent.putExtra("remote_folder_key", getCurrentAttributes().getKey());
                        startActivityForResult(copyIntent, 200);
                        break;
                    case 4:
                        Intent autoBakIntent = new Intent(
                                MyFileActivity.this, FileManagerActivity.class);
                        autoBakIntent.putExtra("type", 0);
                        autoBakIntent.putExtra("remote_folder_path", getCurrentAttributes().getPath());
                        autoBakIntent.putExtra("remote_folder_key", getCurrentAttributes().getKey());
                        startActivityForResult(autoBakIntent, 200);
                        break;
                }
            }
        });
    }

    private class FileItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Holds the adapter's list as read on the latest click.
         */
        ArrayList<FileItem> items;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(MyFileActivity.this.fileAdapter != null){
                items = (ArrayList<FileItem>) MyFileActivity.this.fileAdapter.getItems();
                if (items != null && items.size() > 0) {
                    FileItem fileItem = items.get(position);
                    if (fileItem != null) {
                        FileAttributes currentAttr = getCurrentAttributes();
                        String nextPath = currentAttr.getPath() + "/" + fileItem.getName();
                        String nextKey = fileItem.getKey();
                        // Folders open only outside select mode. Any mime containing "image/"
                        // counts as an image, so the png and jpeg tests are already covered; tiff
                        // is refused with a toast.
                        if (fileItem.getMime().equals("")) {
                            if (!MyFileActivity.this.fileAdapter.isSelectMode()) {
                                openFolder(nextPath, nextKey);
                            }
                        } else if (fileItem.getMime().equals("image/png")
                                || fileItem.getMime().equals("image/jpeg")
                                || fileItem.getMime().contains("image/")) {
                            if(fileItem.getMime().equals("image/tiff")){
                                ToastUtils.showShortToastText("不支持查看的图片格式");
                            }else{
                                ArrayList<FileItem> itemList = new ArrayList<FileItem>();
                                ArrayList<FileItem> allList = (ArrayList<FileItem>) fileAdapter.getItems();
                                if (allList.size() > 0) {
                                    for (int i = 0; i < allList.size(); i++) {
                                        // The viewer gets only the rows with a non-empty image
                                        // mime, in adapter order, and starts at the tapped item's
                                        // key.
                                        if (!TextUtils.isEmpty(allList.get(i).getMime())
                                                && allList.get(i).getMime().contains("image/")) {
                                            itemList.add(allList.get(i));
                                        }
                                    }
                                    fileOpener.browseImages(nextKey, currentAttr.getPath(), itemList);
                                }
                            }
                        } else {
                            fileOpener.browseFile(currentAttr.getPath(), fileItem);
                        }
                    }
                }
            }
        }
    }

    private void uploadPickedFile(String filepath) {
        // An empty name is passed with the picked path; uploadFile stores both in the upload
        // record.
        uploadFile(filepath, "");
    }

    private class ImageActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("fcr", "onStart myfile::::" + intent.getAction());
            switch (intent.getAction()) {
                // The viewer reports the deleted image's key and its parent key. The delete is
                // applied as list mode "1", so the row is removed by key, and code 5 then finishes
                // on the UI thread.
                case "image_delete":
                    String key = intent.getStringExtra("file_key");
                    String parentKey = intent.getStringExtra("key");
                    ArrayList<MoveFileBean> deleteBeans = new ArrayList<>();
                    deleteBeans.add(new MoveFileBean(key));
                    applyMoveResult(deleteBeans, "1", parentKey);
                    sendStatus(5);

                    break;
                case "image_share":

                    break;
                case "image_closed":
                    // Scrolls to the row of the image last shown, looked up by key.
                    String item = intent.getStringExtra("file_key");
                    listView.setSelection(fileAdapter.indexOfKey(item));
                    break;
            }
        }


    }

    private class CopyMoveClickListener implements View.OnClickListener {
        /**
         * Values captured when move mode starts: the setup type, the items, the source path with a
         * trailing slash, the key of the folder current at that time (stored as targetKey), and
         * the list mode string.
         */
        private int type;
        private ArrayList<FileItem> items;
        private String sourcePath;
        private String targetKey;
        private String moveMode;
        private String currentKey;

        public CopyMoveClickListener(int action, ArrayList<FileItem> items,
                                     String sourcePath, String targetKey, String currentMode) {
            type = action;
            this.items = items;
            this.sourcePath = sourcePath;
            this.targetKey = targetKey;
            this.moveMode = currentMode;
        }

        @Override
        public void onClick(View v) {
            copyMoveLayout.setVisibility(View.GONE);
            if (v.getId() == R.id.copy_move) {
                // The folder current at click time is the one the user browsed to; its key is read
                // into currentKey here.
                final FileAttributes attr = getCurrentAttributes();
                if (type == 3 || type == 2) {
                    final ArrayList<MoveFileBean> srcKeys = new ArrayList<>();
                    final ArrayList<String> list = new ArrayList<>();
                    this.currentKey = attr.getKey();
                    // The key lists are built on a worker thread, and moveFiles is called from
                    // that thread; results come back through onFilesMoved or onMoveFailed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < items.size(); i++) {
                                FileItem fd = items.get(i);
                                srcKeys.add(new MoveFileBean(fd.getKey()));
                                list.add(fd.getKey());
                            }
                            // In mode "0", if the chosen folder's path contains the source path
                            // and its key is not among the moved keys, its own key is added. E.g.
                            // source root/file/a/ and chosen root/file/a/b adds the key of b.
                            if (moveMode.equals("0") && attr.getPath().contains(sourcePath) && !list.contains(attr.getKey())) {
                                srcKeys.add(new MoveFileBean(attr.getKey()));
                            }
                            fileController.moveFiles(targetKey, currentKey, attr.getPath(), moveMode, srcKeys);
                        }
                    }).start();
                }

            }
        }

    }

    private void updateTitle() {
        // pathText holds the full path, though it is shown only in mode 1. The title uses a string
        // resource for the root, a fixed label for the notes path, and the folder name otherwise.
        pathText.setText(getCurrentAttributes().getPath());
        if (getCurrentAttributes().getPath().equals("root/file")) {
            titleBar.setCenterText(getString(R.string.my_file));
        }else if(getCurrentAttributes().getPath().equals("root/file/微信/笔记")){
            titleBar.setCenterText("笔记");
        }else {
            titleBar.setCenterText(getCurrentAttributes().getFolderName());
        }
    }

    /**
     * isMoving is set after switchMode(1), since only mode 0 resets it. object is an
     * ArrayList<FileItem> for types 2 and 3. Type 1 passes a single FileItem, which is never cast
     * here. Types 2 and 3 give the button a move listener, and other types hand it back to onClick.
     */
    private void setupCopyMoveTarget(Object object, int type, String moveMode) {
        switchMode(1);
        isMoving = true;
        if (type == 2 || type == 3) {
            copyMoveButton.setText("移动到这里");
        }
        final FileAttributes currentAttr = getCurrentAttributes();
        String sourcePath;
        if (type == 3 || type == 2) {
            sourcePath = currentAttr.getPath() + "/";
            copyMoveButton.setOnClickListener(new CopyMoveClickListener(type,
                    (ArrayList<FileItem>) object, sourcePath, currentAttr.getKey(), moveMode));
        } else {
            copyMoveButton.setOnClickListener(this);
        }

    }

    private void deleteSingleFile(String key) {
        ArrayList<MoveFileBean> srcFileList = new ArrayList<>();
        srcFileList.add(new MoveFileBean(key));
        Log.i("fcr", "deleteSingleFile ----" + key);
        // Always sends list mode "1", so applyMoveResult removes the row by key rather than by
        // check state.
        fileController.deleteFiles(getCurrentAttributes().getKey(), getCurrentAttributes().getPath(), "1", srcFileList);
    }

    private void showRenameDialog(final String title, final int op, final FileItem item) {
        // Closes the add menu if it is still open.
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }
        View view = LayoutInflater.from(context4).inflate(R.layout.dialog_create_newfolder, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(view).show();

        final EditText editText = (EditText) view.findViewById(R.id.edit_create_newfolder);
        editText.requestFocus();
        EditTextUtils.addMaxLengthFilter(editText);
        // The current name is prefilled through the length-limited setter added by
        // addMaxLengthFilter.
        EditTextUtils.setTextWithLimit(editText, item.getName());
        SoftInputUtils.showSoftInput2(editText);
        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView okTv = (TextView) view.findViewById(R.id.dialog_ok_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = editText.getText().toString().trim();
                // An invalid name returns before dismiss, so the dialog stays open for another
                // try.
                if (!validateFileName(newName)) {
                    return;
                }
                dialog.dismiss();

                FileAttributes currentAttr = getCurrentAttributes();
                String oldPath = currentAttr.getPath() + "/" + item.getName();
                String newPath = currentAttr.getPath() + "/" + newName;
                String key = item.getKey();
                String parentKey = currentAttr.getKey();

                if (op == AppConstants.RENAME_FOLDER) {
                    fileController.renameFolder(item, newName, key, oldPath, newPath, parentKey);
                } else {
                    Log.i("fcr", "重名文件 oldPath:::" + oldPath + ",newPath::::" + newPath);
                    fileController.renameFile(item, newName, key, oldPath, newPath, parentKey);
                }

            }
        });
    }

    private void showCreateFolderDialog() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
        }

        View view = LayoutInflater.from(context4).inflate(R.layout.dialog_create_newfolder, null);
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(view).show();
        final EditText editText = (EditText) view.findViewById(R.id.edit_create_newfolder);
        SoftInputUtils.showSoftInput2(editText);
        EditTextUtils.addMaxLengthFilter(editText);
        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView okTv = (TextView) view.findViewById(R.id.dialog_ok_tv);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String name = editText.getText().toString().trim();
                if (!validateFileName(name)) {
                    return;
                }
                dialog.dismiss();
                String key = getCurrentAttributes().getKey();
                // The new folder's path is the current path plus the trimmed name, created under
                // the current key; onFolderCreated then reloads the list.
                String path = getCurrentAttributes().getPath() + "/" + name;
                fileController.createFolder(key, path);

            }
        });

    }

    // 更新传输图标
    private void updateTransferIcon() {
        // Shows the same two icons that handler codes 0 and 1 set, chosen by the isTransferImg
        // setting.
        if (AppSettings.isTransferImg()) {
            titleBar.rightImage2.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
        } else {
            titleBar.rightImage2.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
        }
    }

    /**
     * show error view
     */
    private void showErrorView() {
        // Looks up the error views on each call and points their clicks at onClick, where a retry
        // is handled; the list and add button are hidden meanwhile.
        errorView = findViewById(R.id.error_view);
        errorImage = (ImageView) errorView.findViewById(R.id.empty_error_img);
        errorText = (TextView) errorView.findViewById(R.id.empty_error_text);
        errorView.setVisibility(View.VISIBLE);
        errorImage.setOnClickListener(this);
        errorText.setOnClickListener(this);
        refreshLayout.setVisibility(View.INVISIBLE);
        fab.setVisibility(View.GONE);
    }

    /**
     * when loading files with error
     */
    private void showLoadError() {
        showErrorView();
        // onClick compares against this text to decide whether a tap means reload.
        errorImage.setImageResource(R.mipmap.error_img);
        errorText.setText("点击重新加载");
    }

    public void showContent() {
        // Both views are null-checked because errorView exists only after showErrorView and
        // emptyView only after initViews.
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        if(emptyView != null){
            emptyView.setVisibility(View.GONE);
        }
        refreshLayout.setVisibility(View.VISIBLE);
    }

    // 校验文件名，不合法时提示原因
    private boolean validateFileName(String name) {
        // The checks run in order and the first failure shows its toast. Length is counted in Java
        // chars, so 50 passes and 51 is rejected. Callers pass trimmed text.
        boolean r = true;
        if (TextUtils.isEmpty(name)) {
            r = false;
            ToastUtils.showShortToastText("文件名不能为空");
        } else if (StringValidator.hasIllegalFileNameChar(name)) {
            r = false;
            ToastUtils.showShortToastText("文件名不能含有特殊字符");
        } else if(StringValidator.containsInvalidXmlChar(name)){
            r = false;
            ToastUtils.showShortToastText("文件名不能含有表情");
        }else if(name.length() > 50){
            r = false;
            ToastUtils.showShortToastText("字符不能超过50个");
        }
        return r;
    }

    private void refreshWxMedia(final String path) {
        // Maps the three media folder paths to backup categories image, video and other, each
        // reset on its own thread; any other path does nothing. fetchFileList calls this when a
        // plain load comes back empty.
        if (path.equals("root/file/微信/图片")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //重置备份状态
                    WXFileItemDataManager.getInstance().resetBackupStatus("image");
                }
            }).start();

        } else if (path.equals("root/file/微信/视频")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXFileItemDataManager.getInstance().resetBackupStatus("video");
                }
            }).start();

        } else if (path.equals("root/file/微信/文件")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WXFileItemDataManager.getInstance().resetBackupStatus("other");
                }
            }).start();

        }

    }

    private void showWxBackupDialog() {
        // Opened from the tip bar only when all three automatic backup settings are off;
        // confirming opens WXBackupSetting.
        View view = LayoutInflater.from(context4).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(view);
        TextView cancelTv = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView okTv = (TextView) view.findViewById(R.id.dialog_ok_tv);
        TextView title = (TextView) view.findViewById(R.id.dialog_title);
        title.setText(R.string.wx_dialog_tip);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context4, WXBackupSetting.class));
                dialog.dismiss();
            }
        });

        dialog.show();

    }


}
