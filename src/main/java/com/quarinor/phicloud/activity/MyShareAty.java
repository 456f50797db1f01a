/*
 * Lists the user's shares with pull-to-refresh and lets a row be swiped to cancel its share.
 * MySharePresenter loads the list and reports back through the ShareListView callbacks.
 * onShareListLoaded refills shareList, switches the empty view on or off and notifies the adapter.
 * The swipe item opens a confirmation dialog, and confirming asks the presenter to cancel the
 * share by its key. A successful cancel triggers a quiet reload of the list.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.swipe.menu.SwipeMenu;
import com.swipe.menu.SwipeMenuCreator;
import com.swipe.menu.SwipeMenuItem;
import com.swipe.menu.SwipeMenuListView;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.MyShareAdapter;
import com.quarinor.phicloud.bean.FileShareCancelParams;
import com.quarinor.phicloud.bean.MyShareInfo;
import com.quarinor.phicloud.contract.ShareListView;
import com.quarinor.phicloud.contract.ShareCancelView;
import com.quarinor.phicloud.presenter.MySharePresenter;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

import java.util.ArrayList;

public class MyShareAty extends BaseActivity implements ShareListView, ShareCancelView, PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    /**
     * Rows backing the adapter; onShareListLoaded refills this same list rather than replacing it.
     */
    private ArrayList<MyShareInfo> shareList = new ArrayList<>();
    private View emptyView;
    private MyShareAdapter adapter;
    private MySharePresenter presenter;

    /**
     * Converts dp to pixels by truncating dp times screen density, so 100 dp becomes 200 px at
     * density 2.0 and 150 px at 1.5.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        int px = (int) (dp * density); //////（DisplayMetrics类中属性density）
        return px;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        initViews();
        // Runs after initViews, so refreshLayout is already set and the null check passes.
        finishRefresh();
        presenter = new MySharePresenter(this, this);
        // Passes true for the first load. onRequestStart shows the loading indicator only when its
        // flag is true, while refresh and post-cancel reloads pass false.
        presenter.loadShareList(true);
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.my_share));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightLayout.setOnClickListener(this);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        emptyView = findViewById(R.id.empty_view);
        TextView empty_text = (TextView) findViewById(R.id.empty_error_text);
        empty_text.setText(getString(R.string.empty_content_info));
        listView = (PullableListView) findViewById(R.id.listview_complete);
        listView.setEnablePullDown(true);
        listView.setEnablePullUp(true);
        initMenu();
        adapter = new MyShareAdapter(this,shareList);
        listView.setAdapter(adapter);
    }

    //pull 刷新完成
    private void finishRefresh() {
        if (null != refreshLayout) {
            refreshLayout.refreshFinish(0);
        }
    }

    @Override
    public void setPresenter(MySharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRequestStart(boolean isShow) {
        if(isShow){
            showLoading();
        }
    }

    @Override
    public void onShareListLoaded(ArrayList<MyShareInfo> list) {
        hideLoading();
        refreshLayout.refreshFinish(0);
        // A null list keeps the current rows and empty view unchanged. Otherwise all rows are
        // replaced, and zero rows shows the empty view.
        if(null != list ){
            shareList.clear();
            shareList.addAll(list);
            if( shareList.size() == 0 ){
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFailed(String msg) {
        hideLoading();
        // The success path passes 0 to refreshFinish and this failure path passes 1.
        refreshLayout.refreshFinish(1);
        ToastUtils.showShortToastText(msg);
    }

    @Override
    public void onCancelShareSuccess() {
        ToastUtils.showShortToastText("取消分享成功");
        // Reloads without the loading indicator so the cancelled share drops out of the list.
        presenter.loadShareList(false);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        presenter.loadShareList(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.title_left_img) {
            finish();
        }
    }

    /**
     * Builds a new confirmation dialog on each call. Confirming dismisses it and asks the
     * presenter to cancel the share with the given key; the cancel button only dismisses.
     */
    public void showCancelDialog (final String key){
        View cancelDialog = LayoutInflater.from(context).inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(cancelDialog);
        TextView cancel = (TextView) cancelDialog.findViewById(R.id.dialog_cancel_tv);
        TextView confirm = (TextView) cancelDialog.findViewById(R.id.dialog_ok_tv);
        TextView title = (TextView) cancelDialog.findViewById(R.id.dialog_title);
        title.setText("取消分享后，该条分享记录将被删除，好友将无法再访问此分享链接。你确认要取消分享吗？");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                FileShareCancelParams params = new FileShareCancelParams(key);
                presenter.cancelShare(params);
            }
        });
        dialog.show();
    }

    public void initMenu () {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one swipe item, 100 dp wide, whose click starts cancelling that
                // row's share.
                SwipeMenuItem deteleItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deteleItem.setBackground(R.mipmap.item_delete);
                // set item width
                deteleItem.setWidth(dpToPx(100));
                // set title
                deteleItem.setTitle("取消分享");
                // set title color
                deteleItem.setTitleColor(Color.WHITE);
                deteleItem.setTitleSize(14);
                // add to menu
                menu.addMenuItem(deteleItem);
            }
        };
        listView.setMenuCreator(creator);
        // 滑动事件监听
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener(){
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes the adapter's data; a missing row or key shows a failure toast
                // instead of the dialog.
                MyShareInfo shareInfo = (MyShareInfo) adapter.getData().get(position);
                if( null != shareInfo && null != shareInfo.getKey()){
                    showCancelDialog(shareInfo.getKey());
                } else {
                    ToastUtils.showShortToastText("删除失败");
                }
                return false;
            }
        });
    }

}
