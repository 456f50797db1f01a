/*
 * Shows the about screen: the version label gets the app's serial appended, and a server version
 * check decides whether the new-version marker is shown and whether the upgrade row opens the
 * download screen. onCreate inflates the layout and binds the views before it starts the check, so
 * newVersionImage is already set when the callback uses it. The check's result is kept in
 * hasNewVersion and appVersion, and the click handler reads both later. Until a check succeeds,
 * the upgrade row reports the app as already current.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.DownloadAppActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;

import okhttp3.Request;

/**
 * 关于PhiCloud
 */
public class AboutActivity extends BaseActivity {

    /**
     * 是否有新版本提示图片
     */
    private ImageView newVersionImage;

    /**
     * Set only by a successful version check. onClick reads it to choose between opening the
     * download screen and showing the up-to-date toast.
     */
    private boolean hasNewVersion = false;

    /**
     * Parsed server version, handed to DownloadAppActivity under "extra_info_bean" when
     * hasNewVersion is true.
     */
    private AppVsersionBean appVersion;

    private void initViews() {
        titleBar.setCenterText(getString(R.string.about));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        findViewById(R.id.rl_lay1).setOnClickListener(this);
        findViewById(R.id.rl_lay2).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);

        newVersionImage = (ImageView) findViewById(R.id.img_new_version);

        TextView versionText = (TextView) findViewById(R.id.tv_app_version);
        // Appends the serial to whatever text the layout gave the label; for example, a layout
        // text "1.2" and serial 37 display as "1.2.37".
        StringBuilder builder = new StringBuilder(versionText.getText());
        builder.append('.');
        builder.append(AppSettings.getSerial());
        versionText.setText(builder.toString());
    }

    /**
     * 检测应用版本，在 getAppVersion() 回调中处理
     */

    private void checkLatestVersion() {
        // The version data arrives through getAppVersion. Failure and error leave hasNewVersion
        // and the indicator as they were.
        ApiManager.getInstance().getAppVersion(new JsonCallback(new ResponseCallback() {
            @Override
            public void onFailure(String bizData, MetadataBean metadata, String message) {
            }

            @Override
            public void onSuccess(String bizData, MetadataBean metadata, String message) {

                if (!TextUtils.isEmpty(bizData)) {
                    appVersion = JsonUtils.fromJson(AppVsersionBean.class, bizData);
                    //获取服务器应用的版本号，与本应用的版本号比较，如果服务器应用版本号大于本地应用版本号，则标记为hasNewVersion
                    if (appVersion.getSerial() > AppSettings.getSerial()) {
                        hasNewVersion = true;
                        // Also stores "isFirstRun" as true in preferences when a newer serial is
                        // seen. The else branch does not set it back.
                        PrefsUtils.putBoolean("isFirstRun", true);
                        newVersionImage.setVisibility(View.VISIBLE);
                    } else {
                        hasNewVersion = false;
                        newVersionImage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBefore(Request request, int errorCode) {
            }
        }));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();

        } else if (id == R.id.rl_lay1) {
            //请求到高版本，则进入升级下载界面
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showShortToastText("请检查网络");
            } else {
                if (hasNewVersion) {
                    startActivity(new Intent(this, DownloadAppActivity.class)
                            .putExtra("extra_info_bean", appVersion));
                } else {
                    ToastUtils.showShortToastText("当前已经是最新版本！");
                }
            }

        } else if (id == R.id.rl_lay2) {
            startActivity(new Intent(this, FunctionIntroActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        checkLatestVersion();
    }
}
