/*
 * Runs the account security screen: a row that opens the password change screen, a hidden bind row
 * with a fixed bound-mobile label, and a logout action. Logout sends the server request without
 * waiting for its result. It then clears the user in the app and in the local data managers,
 * broadcasts stop and logout actions, and returns to the login screen.
 */
package com.quarinor.phicloud.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import okhttp3.Request;

/**
 * 账号安全界面
 */
public class AccountSecurityActivity extends BaseActivity {

    /**
     * 绑定手机文本
     */
    private TextView bindText;

    /**
     * 注销文本
     */
    private TextView logoutText;

    /**
     * 绑定信息行
     */
    private RelativeLayout bindLayout;

    private void initViews() {
        titleBar.setCenterText(getString(R.string.account_security));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        bindText = (TextView) findViewById(R.id.tv_bind);
        logoutText = (TextView) findViewById(R.id.tv_logout);
        logoutText.setOnClickListener(this);

        bindLayout = (RelativeLayout) findViewById(R.id.rl_lay2);
        // The bind row stays hidden but still gets a click listener, and its branch in onClick
        // does nothing.
        bindLayout.setVisibility(View.GONE);
        findViewById(R.id.rl_lay1).setOnClickListener(this);
        bindLayout.setOnClickListener(this);

        bindText.setText(getString(R.string.binded_mobile));
    }

    private void logout() {
        // All three callbacks are empty, so the local logout below runs straight after this call
        // and goes the same way whether the server call succeeds, fails or never returns.
        ApiManager.getInstance().logout(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String bizData, MetadataBean metadata, String message) {
            }

            @Override
            public void onFailure(String bizData, MetadataBean metadata, String message) {
            }

            @Override
            public void onBefore(Request request, int errorCode) {
            }
        }));

        ToastUtils.showShortToastText("注销成功");

        // The user is cleared in both BaseApplication and UserSession before the data managers are
        // released and before LoginActivity starts. As a result, the login screen opens with no
        // user set in either place.
        BaseApplication.setUser(null);
        UserSession.clearUser();
        stopBackupServices();
        TransferItemManager.releaseInstance();
        FileItemManager.clearInstance();
        WxCacheManager.clearInstance();
        MediaItemManager.clearInstance();
        WXFileItemDataManager.release();
        BaseApplication.getInstance().releaseResources();
        // Sent after the local teardown, so receivers of "logout_action" find the user already
        // cleared.
        sendBroadcast(new Intent().setAction("logout_action"));
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Sends one broadcast per backup kind: WeChat images, videos and files, plus plain images and
     * videos. Each action string must match what the backup receivers listen for.
     */
    private void stopBackupServices() {
        sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
        sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
        sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
        sendBroadcast(new Intent().setAction("stop_image_backup_action"));
        sendBroadcast(new Intent().setAction("stop_video_backup_action"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();

        } else if (id == R.id.rl_lay1) {
            startActivity(new Intent(this, ModifyPwdActivity.class));

        } else if (id == R.id.rl_lay2) {
            //todo nothing

        } else if (id == R.id.tv_logout) {
            logout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        initViews();
    }
}
