/*
 * Notification list screen with pull-down refresh and pull-up load-more both enabled. Each gesture
 * callback only ends the refresh or load state at once with code 0, and no data is fetched here.
 * The right title icon opens NotifySettingActivity, and the left one closes the screen.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.view.pulltorefreshlayout.PullToRefreshLayout;
import com.quarinor.phicloud.view.pulltorefreshlayout.pullableview.PullableListView;

public class NotifyActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;

    /**
     * is_pull_up true ends a load-more through finishLoading and false ends a refresh through
     * refreshFinish; nothing happens before initViews has set refreshLayout.
     */
    private void finishRefresh(final boolean is_pull_up) {
        if (refreshLayout != null) {
            if (is_pull_up) refreshLayout.finishLoading(0); else refreshLayout.refreshFinish(0);
        }
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.msg_notify));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag(R.mipmap.icon_title_right);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        // The activity is the refresh listener, so onRefresh and onLoadMore get each pull gesture.
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        listView = (PullableListView) findViewById(R.id.listview_complete);
        listView.setEnablePullDown(true);
        listView.setEnablePullUp(true);
    }

    /**
     * Called from onCreate right after initViews to end any refresh state with code 0.
     */
    private void resetRefresh() {
        if (refreshLayout != null) {
            refreshLayout.refreshFinish(0);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        finishRefresh(false);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        finishRefresh(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_img:
                startActivity(new Intent(this, NotifySettingActivity.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        initViews();

        resetRefresh();
    }
}
