/*
 * Shows a screen listing VIP privileges, with a web page of member content below the list.
 * onCreate first fills a fixed list of five privilege entries and then runs initViews, which binds
 * that list to the list view through VipPrivilegeAdapter and loads CloudApi.memberContentUrl into
 * the WebView. The back image in the title bar closes the screen. The open button starts
 * VipRechargeSuccessActivity.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.VipPrivilegeAdapter;
import com.quarinor.phicloud.api.CloudApi;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP用户特权功能介绍界面
 */
public class VipPrivilegeActivity extends BaseActivity {

    private VipPrivilegeAdapter adapter;

    /**
     * Starts empty and is filled once by initItems; the adapter is built around this same list, so
     * entries must be added before initViews runs.
     */
    private List<MainItemBean> items = new ArrayList<MainItemBean>();

    private MyListView listView;

    private TextView openButton;
    private WebView webView ;

    private void initItems() {
        // The first argument runs 0 to 4 in the order the rows appear, followed by the icon, the
        // title and the description text.
        items.add(new MainItemBean(0, R.mipmap.privilege_icon_folder_default, "超大存储空间",
                "VIP会员可享有最大2T存储容量，容量有效期和会员时长一致。"));
        items.add(new MainItemBean(1, R.mipmap.privilege_icon_video_default, "手机视频备份",
                        "VIP会员可在Android、iPhone、iPad的客户端，对拍摄视频开启自动备份功能。"));
        items.add(new MainItemBean(2, R.mipmap.privilege_icon_delete_default, "回收站特权",
                "普通用户回收站文件保存天数为7天，升级VIP会员后延长至30天。"));
        items.add(new MainItemBean(3, R.mipmap.privilege_icon_share_default, "分享链接有效期",
                "普通用户分享链接有效期保存天数为7天，升级VIP会员后延长至30天。"));
        items.add(new MainItemBean(4, R.mipmap.privilege_icon_member_default, "尊贵身份标识",
                        "VIP会员身份标识是会员用户的专属身份标识，开通后即可点亮身份标识。"));
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.vip_privilege));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.web_privilege);
        listView = (MyListView) findViewById(R.id.main_list);
        openButton = (TextView)findViewById(R.id.tv_open);
        openButton.setOnClickListener(this);
        adapter = new VipPrivilegeAdapter(this, items);
        listView.setAdapter(adapter);
        
        // Runs last, after every view lookup, because initWebView reads the webView field that was
        // set just above.
        initWebView();
        
    }
    private void initWebView(){
        // The layout settings below make the page fit the view width, and zoom is turned off both
        // for gestures and for the built-in controls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        webView.loadUrl(CloudApi.memberContentUrl);
    }

    @Override
    public void onClick(View v) {
        // Both the title bar image and the open button register this activity as their listener,
        // so the view id decides which action runs.
        if (v.getId() == R.id.title_left_img) {
            finish();
        }else if (v.getId() == R.id.tv_open) {
            startActivity(new Intent(VipPrivilegeActivity.this,VipRechargeSuccessActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_privilege);
        // This order matters: initViews builds the adapter from items, so the list has to be
        // filled first.
        initItems();
        initViews();
    }
}
