/*
 * Shows the server recycle folder "root/recycle" as a pageable list. The user can restore entries,
 * delete one permanently, or empty the whole bin. onCreate builds the views and requests page 1. A
 * pull-down resets page to 1 and replaces the list, and a pull-up requests the next page and
 * appends it; both go through loadFiles. Tapping a row reaches onProgress and opens a bottom menu,
 * while swiping a row offers delete directly, and both delete routes pass through
 * showDeleteConfirm. Each server action changes the shared adapter only in its success callback.
 */
package com.quarinor.phicloud.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.observer.ProgressListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;
import com.swipe.menu.SwipeMenu;
import com.swipe.menu.SwipeMenuCreator;
import com.swipe.menu.SwipeMenuItem;
import com.swipe.menu.SwipeMenuListView;

import java.util.ArrayList;

import okhttp3.Request;

public class RecycleActivity extends BaseActivity implements ProgressListener, PullToRefreshLayout.OnRefreshListener {
    /**
     * Backing list handed to the adapter when it is created; later changes go through adapter
     * methods.
     */
    private ArrayList<FileItem> fileItems = new ArrayList<>();
    private FileListAdapter adapter;
    /**
     * Set by loadRecycleBin and reused by onRefresh and onLoadMore, so those must not run before
     * the first load.
     */
    private String currentPath;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private View emptyView;
    /**
     * Current row menu, kept in a field so the shared onClick can dismiss it from its cancel
     * label.
     */
    private Dialog dialog;
    /**
     * Number of entries asked for in each request.
     */
    private final int pageSize = 100;
    /**
     * Page last requested, starting at 1. onLoadMore raises it before the call, and a failed
     * load-more lowers it again.
     */
    private int page = 1;

    /**
     * Converts density-independent pixels to pixels for the current screen, dropping the fraction.
     * At density 2.625, 100 dp gives 262.5, which is stored as 262.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // initView must run first because loadFiles writes to the adapter, list and refresh layout
        // that it creates.
        initView();
        loadRecycleBin();
    }

    /**
     * Requests one page of the folder, sorted by sortField and sortOrder, and applies it to the
     * list. With loadMore false the page replaces the whole list and the refresh spinner ends.
     * With loadMore true a non-empty page is appended, and an empty page ends loading with status
     * 2. On failure the page argument is compared with the page field.
     */
    private void loadFiles(String rootPath, String path, final boolean refresh, final boolean loadMore,
                           String sortField, String sortOrder, int page) {
        ApiManager api = ApiManager.getInstance();
        api.listFolderPaged(rootPath, path, sortField, sortOrder, page, pageSize, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean bean, String message) {
                if (response != null) {
                    // The response body is parsed as a JSON array of FileItem.
                    ArrayList<FileItem> items = (ArrayList) JsonUtils.fromJsonList(FileItem.class,
                            response);
                    if (!loadMore && !refresh) {
                        adapter.replaceItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    if (!loadMore) {
                        adapter.replaceItems(items);
                        adapter.notifyDataSetChanged();
                        refreshLayout.refreshFinish(0);
                        // The empty view is changed only after a replace, so an append never shows
                        // or hides it.
                        if (items.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else if (items == null || items.size() <= 0) {
                        refreshLayout.finishLoading(2);
                        // Keeps the view on the last row when no further entries came back.
                        listView.setSelection(adapter.getCount() - 1);
                    } else {
                        final int size = items.size();
                        adapter.addItems(items);
                        adapter.notifyDataSetChanged();
                        refreshLayout.finishLoading(0);
                        // Posted so the positions are read after the list has laid out the
                        // appended rows.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Visible row count minus one. Example: rows 0 to 9 on screen give
                                // 9. If 100 new rows make the total 200, size > 9, so the
                                // selection goes to row 100, the first new one. If 5 new rows make
                                // it 105, the selection goes to row 104, the last.
                                int height = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                                if (size > height) {
                                    listView.setSelection(adapter.getCount() - size);
                                } else {
                                    listView.setSelection(adapter.getCount() - 1);
                                }
                            }
                        });
                    }
                } else if (loadMore) {
                    refreshLayout.finishLoading(2);
                } else {
                    refreshLayout.refreshFinish(0);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onFailure(String responseCode, MetadataBean bean, String message) {
                // Status 1 is passed on failure for either kind of load.
                if (loadMore) refreshLayout.finishLoading(1); else refreshLayout.refreshFinish(1);
                // Rolls the page back so the next pull-up asks for the same page again; a failed
                // request for page 3 sets the field to 2. The equality check skips the rollback
                // when a pull-down has already reset the field to 1.
                if (loadMore && RecycleActivity.this.page == page) {
                    RecycleActivity.this.page = page - 1;
                }
                // Code 402 shows the message and then sends the user to the refresh-login screen.
                if (responseCode.equals("402")) {
                    ToastUtils.showShortToastText(message);
                    UserSession.navigateToRefreshLogin(RecycleActivity.this);
                }
                ToastUtils.showShortToastText(message);
            }
        }));
    }

    /**
     * Restores one entry, addressed as "root/recycle/<name>" plus its key. The row leaves the list
     * only once the server reports success. The loading indicator runs from onBefore until either
     * callback.
     */
    private void recoverFile(final FileItem item) {
        String key = item.getKey();
        ApiManager.getInstance().recoverFromRecycle("root/recycle/" + item.getName(), key, "2",
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean, String message) {
                        hideLoading();
                        ToastUtils.showSuccessToast(getString(R.string.recovery_success));
                        adapter.removeItem(item);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showLoading();
                    }

                    @Override
                    public void onFailure(String responseCode, MetadataBean bean, String message) {
                        hideLoading();
                        // An empty code leaves nothing to parse, so only the message is shown.
                        if (TextUtils.isEmpty(responseCode)) {
                            ToastUtils.showShortToastText(message);
                            return;
                        }
                        if (responseCode.equals("402")) {
                            ToastUtils.showShortToastText(message);
                            UserSession.navigateToRefreshLogin(RecycleActivity.this);
                        } else {
                            // Other codes are read as JSON here, and the inner "responseCode"
                            // field picks the toast; 407 gets a fixed capacity-full text.
                            String responseCode1 = JsonUtils.getJsonString("responseCode", responseCode);
                            if (responseCode1.equals("407")) {
                                ToastUtils.showShortToastText("当前云盘的容量已满");
                            } else {
                                ToastUtils.showShortToastText(message);
                            }
                        }
                    }
                })
        );
    }

    /**
     * Opens a full-width menu at the bottom of the screen for the tapped entry, offering restore
     * or permanent delete. The cancel label is wired to this activity's onClick, which dismisses
     * the dialog through the field.
     */
    private void showOperateDialog(final FileItem item) {
        dialog = new Dialog(context, R.style.my_dialog);
        View screenView = LayoutInflater.from(context).inflate(R.layout.dialog_head_image, null);
        TextView recovery = screenView.findViewById(R.id.tv1);
        recovery.setText(getString(R.string.recovery_file));
        TextView deleteCompletely = screenView.findViewById(R.id.tv2);
        deleteCompletely.setText(getString(R.string.delete_completely));
        screenView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        recovery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recoverFile(item);
                dialog.dismiss();
            }
        });
        deleteCompletely.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry without a mime value cannot be routed to file or folder delete, so a
                // failure toast replaces the confirmation.
                if (item == null || item.getMime() == null) {
                    ToastUtils.showShortToastText("删除失败");
                    dialog.dismiss();
                } else {
                    showDeleteConfirm(item);
                    dialog.dismiss();
                }

            }
        });
        Window window = dialog.getWindow();
        assert window != null;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        dialog.setContentView(screenView);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) context.getResources().getDisplayMetrics().widthPixels;
        // -2 is WindowManager.LayoutParams.WRAP_CONTENT, so the height follows the content.
        lp.height = -2;
        dialog.getWindow().setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Asks for confirmation before a permanent delete. Confirming sends the entry to deleteFolder
     * when its mime is the empty string and to deleteFile otherwise. Both callers check that mime
     * is not null before getting here.
     */
    private void showDeleteConfirm(final FileItem item) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        final AlertDialog dialog = (new AlertDialog.Builder(this)).setView(dialogView).show();
        TextView text = dialogView.findViewById(R.id.dialog_title);
        text.setText("彻底删除后无法恢复，确认是否删除？");
        TextView cancel = dialogView.findViewById(R.id.dialog_cancel_tv);
        TextView confirm = dialogView.findViewById(R.id.dialog_ok_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getMime().equals("")) {
                    deleteFolder(item);
                } else {
                    deleteFile(item);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets up the title bar's back and clear-all actions, both handled by onClick, and then the
     * pull-to-refresh list. Enabling pull-up is what lets onLoadMore fire.
     */
    private void initView() {
        titleBar.setCenterText(getString(R.string.recycle_bin));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightText2(getString(R.string.clear_out));
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightText2.setOnClickListener(this);
        refreshLayout = this.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView = this.findViewById(R.id.empty_view);
        TextView textTV = this.findViewById(R.id.empty_error_text);
        textTV.setText(getString(R.string.empty_content_info));
        listView = this.findViewById(R.id.listview_complete);
        listView.setEnablePullDown(true);
        listView.setEnablePullUp(true);
        initMenu();
        adapter = new FileListAdapter(this, fileItems);
        listView.setAdapter(adapter);
        // The adapter reports row taps back through onProgress, which this activity implements.
        adapter.setItemListener(this);
    }

    private void loadRecycleBin() {
        // Ends any running refresh animation before the request starts.
        if (refreshLayout != null) {
            refreshLayout.refreshFinish(0);
        }
        currentPath = "root/recycle";
        // refresh is true and loadMore is false, so the result replaces the list. page is still 1
        // here because only onCreate calls this.
        loadFiles(CloudPaths.getRootPath(), currentPath, true, false,
                AppConstants.SORT_TIME_DESC, AppConstants.SORT_ORDER, page);
    }

    /**
     * Empties the whole bin on the server in one request and clears the local list only on
     * success.
     */
    private void clearAll() {
        ApiManager api = ApiManager.getInstance();
        api.cleanRecycleBin(CloudPaths.getRootPath(), new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean bean, String message) {
                hideLoading();
                adapter.clearItems2();
                adapter.notifyDataSetChanged();
                ToastUtils.showSuccessToast(getString(R.string.clear_success));
            }

            @Override
            public void onBefore(Request request, int id) {
                showLoading();
            }

            @Override
            public void onFailure(String responseCode, MetadataBean bean, String message) {
                hideLoading();
                if (responseCode.equals("402")) {
                    ToastUtils.showShortToastText(message);
                    UserSession.navigateToRefreshLogin(RecycleActivity.this);
                }
                ToastUtils.showShortToastText(message);
            }
        }));
    }

    /**
     * Confirmation dialog for emptying the bin; onClick opens it only when the list has rows.
     */
    private void showClearDialog() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog clearDialog = new Dialog(this, R.style.my_dialog);
        clearDialog.setContentView(dialogView);
        TextView cancel = dialogView.findViewById(R.id.dialog_cancel_tv);
        TextView confirm = dialogView.findViewById(R.id.dialog_ok_tv);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAll();
                clearDialog.dismiss();
            }
        });
        clearDialog.show();
    }

    /**
     * Deletes one file entry by "root/recycle/<name>" and key. A loading message shows from
     * onBefore until either callback.
     */
    public void deleteFile(final FileItem item) {
        String key = item.getKey();
        ApiManager.getInstance().deleteFile("root/recycle/" + item.getName(), key,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean, String message) {
                        hideMessage();
                        ToastUtils.showShortToastText(message);
                        // The row is dropped from the list only after the server confirms the
                        // delete.
                        adapter.removeItem(item);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showMessage("删除中");
                    }

                    @Override
                    public void onFailure(String responseCode, MetadataBean bean, String message) {
                        hideMessage();
                        if (responseCode.equals("402")) {
                            ToastUtils.showShortToastText(message);
                            UserSession.navigateToRefreshLogin(RecycleActivity.this);
                        }
                        ToastUtils.showShortToastText(message);
                    }
                })
        );
    }


    /**
     * Folder counterpart of deleteFile, picked when mime is empty. It uses deleteFolder instead of
     * deleteFile.
     */
    public void deleteFolder(final FileItem item) {
        String key = item.getKey();
        ApiManager.getInstance().deleteFolder("root/recycle/" + item.getName(), key,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean, String message) {
                        hideMessage();
                        ToastUtils.showShortToastText(message);
                        // As in the file case, the row is removed only on success.
                        adapter.removeItem(item);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        showMessage("删除中");
                    }

                    @Override
                    public void onFailure(String responseCode, MetadataBean bean, String message) {
                        hideMessage();
                        if (responseCode.equals("402")) {
                            ToastUtils.showShortToastText(message);
                            UserSession.navigateToRefreshLogin(RecycleActivity.this);
                        }
                        ToastUtils.showShortToastText(message);
                    }
                })
        );
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting page makes later load-more requests count again from page 2.
        page = 1;
        loadFiles(CloudPaths.getRootPath(), currentPath, true, false,
                AppConstants.SORT_TIME_DESC, AppConstants.SORT_ORDER, 1);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the request; the failure path in loadFiles undoes it.
        page += 1;
        loadFiles(CloudPaths.getRootPath(), currentPath, false, true,
                AppConstants.SORT_TIME_DESC, AppConstants.SORT_ORDER, page);
    }

    /**
     * Called by the adapter when a row is tapped. eventName carries the tapped FileItem, and the
     * other two arguments are not used.
     */
    @Override
    public void onProgress(Object eventName, int type, int fileCount) {
        FileItem e = (FileItem) eventName;
        showOperateDialog(e);
    }

    /**
     * Gives every list row one 100 dp swipe action for delete. Its click goes to the same
     * confirmation that the row menu uses.
     */
    public void initMenu() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(R.mipmap.item_delete);
                deleteItem.setWidth(dpToPx(100));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(18);
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter's current list, so the entry matches the row as now
                // shown.
                FileItem item = (FileItem) adapter.getItems().get(position);
                if (item == null || item.getMime() == null) {
                    ToastUtils.showShortToastText("删除失败");
                } else {
                    showDeleteConfirm(item);
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_text2) {
            // An empty list shows a toast instead of the clear dialog, so no request is sent for
            // an empty bin.
            if (adapter.getCount() == 0) {
                ToastUtils.showShortToastText(getString(R.string.cuurent_empty_recycle_bin));
                return;
            }
            showClearDialog();
        } else if (id == R.id.tv_cancel) {
            // Null until a row has been tapped once, hence the guard.
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
