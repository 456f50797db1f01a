/*
 * Lists the cloud backup versions of the phone book, 15 per request, and lets the user restore or
 * delete one after a confirmation dialog. Pull-down reloads page 1 and replaces the adapter's
 * items. Pull-up asks for the next page and appends it, and a failed request steps the page
 * counter back. Restore downloads the version's vCard under a date-based name and hands the file
 * to FileUtil.openVcardFile. Delete calls the server and then drops the item from the local list.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.ContactHistoryAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.ContactFileManager;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

//历史版本列表界面
public class ContactHistoryVersionActivity extends BaseActivity implements ContactHistoryAdapter.ContactHistoryListener, PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private ContactHistoryAdapter adapter;
    private int page = 1;
    /**
     * Sent as a string with every request, together with the requested page number.
     */
    private int pageSize = 15;
    private List<ContactVersionBean> versions = new ArrayList<>();
    private View emptyView;

    /**
     * Fetches one page of versions. isLoadMore selects appending and the pull-up finish calls;
     * otherwise the page replaces the list and the pull-down finish is called. requestPage is
     * captured so the failure branch can compare it with the current page.
     */
    private void loadVersions(final boolean isFirstPage, final boolean isLoadMore, final int requestPage) {
        ApiManager.getInstance().getPhonebookLists(requestPage + "", pageSize + "", new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String s, MetadataBean md, String s1) {
                hideLoading();
                if (s != null) {
                    List<ContactVersionBean> infos = JsonUtils.fromJsonList(ContactVersionBean.class, s);
                    if (!isLoadMore && !isFirstPage) {
                        adapter.replaceItems(infos);
                        adapter.notifyDataSetChanged();
                    }
                    // On a refresh, the page replaces all items and the empty view is toggled by
                    // the count. For example, 0 items shows the empty view and 7 items hides it.
                    if (!isLoadMore) {
                        adapter.replaceItems(infos);
                        adapter.notifyDataSetChanged();
                        refreshLayout.refreshFinish(0);
                        if (infos.size() == 0) {
                            //显示空数据界面
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            //加载成功时隐藏空数据界面
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        // A non-empty page is appended and loading finishes with 0. An empty page
                        // finishes with 2, the value used here when no more items came back.
                        if (infos != null && infos.size() > 0) {
                            adapter.appendItems(infos);
                            adapter.notifyDataSetChanged();
                            refreshLayout.finishLoading(0);
                        } else {
                            //最后一页了
                            refreshLayout.finishLoading(2);
                        }
                    }
                } else {
                    // A null body ends whichever gesture started the request, using the same
                    // finish values as an empty result.
                    if (isLoadMore) {
                        refreshLayout.finishLoading(2);
                    } else {
                        refreshLayout.refreshFinish(0);
                    }
                }
            }

            @Override
            public void onBefore(Request request, int i) {
                showLoading();
            }

            @Override
            public void onFailure(String s, MetadataBean md, String s1) {
                ToastUtils.showShortToastText(s1);
                hideLoading();
                if (isLoadMore) {
                    // Undoes the increment from onLoadMore so the next pull-up asks for the same
                    // page again. For example, page 3 fails and page returns to 2. The equality
                    // check skips this if page has moved since, such as a refresh resetting it to
                    // 1.
                    if (page == requestPage) {
                        page--;
                    }
                    refreshLayout.finishLoading(1);
                } else {
                    refreshLayout.refreshFinish(1);
                }
            }
        }));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // A refresh always restarts from page 1, so a later pull-up continues from page 2.
        page = 1;
        loadVersions(true, false, page);
    }

    /**
     * Confirmation for restore, built on the same dialog_clear layout as the delete dialog but
     * with a different title. OK starts restoreVersion and then closes the dialog.
     */
    private void showRestoreDialog(final ContactVersionBean contactVersionBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvTitle.setText("确认要导入vcf文件恢复该版本联系人吗？");
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView tvOK = (TextView) view.findViewById(R.id.dialog_ok_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreVersion(contactVersionBean);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onRestore(ContactVersionBean contactVersionBean) {
        showRestoreDialog(contactVersionBean);
    }

    @Override
    public void onDelete(final ContactVersionBean contactVersionBean) {
        //弹出对话框
        showDeleteDialog(contactVersionBean);
    }

    /**
     * Confirmation for delete. OK calls deleteVersion and closes the dialog; Cancel only closes
     * it.
     */
    private void showDeleteDialog(final ContactVersionBean contactVersionBean) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
        tvTitle.setText("确认要删除该版本联系人文件吗？");
        TextView tvCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
        TextView tvOK = (TextView) view.findViewById(R.id.dialog_ok_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVersion(contactVersionBean);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // The counter is raised before the request, and loadVersions lowers it again if that
        // request fails.
        page++;
        loadVersions(false, true, page);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_history_version);
        //布局
        initViews();
        //加载数据
        loadFirstPage();
    }

    @Override
    protected void onStop() {
        // The refresh layout is released here in onStop, before super.onStop runs.
        if (refreshLayout != null) {
            refreshLayout.release();
        }
        super.onStop();
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.history_version));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        listView = (PullableListView) findViewById(R.id.lv_contact);
        emptyView = findViewById(R.id.empty_view);
        TextView tvError = (TextView) findViewById(R.id.empty_error_text);
        tvError.setText(getString(R.string.empty_content_info));

        refreshLayout.setOnRefreshListener(this);
        // Pull-down reaches onRefresh and pull-up reaches onLoadMore through the listener set just
        // above.
        listView.setEnablePullDown(true);
        listView.setEnablePullUp(true);

        // The adapter is built on versions, the same list deleteVersion later edits and passes
        // back through setItems.
        adapter = new ContactHistoryAdapter(this, versions);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    //下载该版本vcf文件并导入恢复
    private void restoreVersion(ContactVersionBean contactVersionBean) {
        // Builds the file name from the version's ctime formatted as yyyyMMdd plus ".vcf",
        // downloads the vCard there and opens it. Two versions from the same day map to the same
        // name, and the delete before each download clears the older copy.
        showLoading();
        String tmpName = "";
        try {
            // ctime must be a numeric string. Anything else throws NumberFormatException, which
            // hides loading, shows a toast and returns before any file is touched.
            String timeStr = DateUtils.formatDate(Long.valueOf(contactVersionBean.getCtime()).longValue(), "yyyyMMdd");
            tmpName = timeStr + ".vcf";
        } catch (NumberFormatException e) {
            e.printStackTrace();
            hideLoading();
            ToastUtils.showShortToastText("恢复失败");
            return;
        }
        final String fileName = tmpName;
        //删除存储原有的文件
        FileUtil.deleteFile(AppSettings.downloadDir + fileName);
        // Any earlier file with this name has just been deleted, so an existing file after success
        // can only come from this download.
        ContactFileManager.getInstance(this).downloadFile(contactVersionBean, AppSettings.downloadDir, fileName, new ResponseCallback() {
            @Override
            public void onSuccess(String s, MetadataBean md, String s1) {
                // Loading is cleared first, so it is hidden whether or not the file can then be
                // opened.
                hideLoading();
                try {
                    File file = new File(AppSettings.downloadDir + fileName);
                    if (file.exists()) {
                        //下载成功，执行恢复数据操作
                        FileUtil.openVcardFile(ContactHistoryVersionActivity.this, file);
                    } else {
                        ToastUtils.showShortToastText("恢复失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShortToastText("恢复失败");
                }
            }

            @Override
            public void onBefore(Request request, int i) {
            }

            @Override
            public void onFailure(String s, MetadataBean md, String s1) {
                ToastUtils.showShortToastText("恢复失败");
                hideLoading();
            }
        });

    }

    //删除该版本联系人文件
    private void deleteVersion(final ContactVersionBean contactVersionBean) {
        // A null bean is rejected before any request is sent.
        if (contactVersionBean == null) {
            ToastUtils.showShortToastText("删除出错");
            return;
        }
        ApiManager.getInstance().deletePhonebookFile(contactVersionBean.getKey(), new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String s, MetadataBean md, String s1) {
                hideMessage();
                // remove matches the bean by equals, and setItems then refreshes the adapter with
                // the shortened list. For example, deleting the second of 3 versions leaves 2
                // rows.
                versions.remove(contactVersionBean);
                adapter.setItems(versions);
                ToastUtils.showShortToastText("删除成功");
            }

            @Override
            public void onBefore(Request request, int i) {
                // Deletion shows a message dialog through showMessage rather than the loading
                // dialog, and each callback clears it with hideMessage.
                showMessage("删除中...");
            }

            @Override
            public void onFailure(String s, MetadataBean md, String s1) {
                hideMessage();
                ToastUtils.showShortToastText(s1);
            }
        }));
    }

    private void loadFirstPage() {
        // page is still 1 at this point, so the first load requests page 1 as a refresh.
        loadVersions(true, false, page);
    }
}
