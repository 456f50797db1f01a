/*
 * Lets the user download an app update whose details arrive as a serialized version bean in the
 * launching intent, showing progress and then handing the APK to the system installer. onCreate
 * reads the bean before building the views, because initViews fills its labels from that bean. A
 * tap on the download button runs startDownload, whose callback drives the round progress bar and,
 * on success or error, re-enables the button and clears downloadCall. downloadCall is shared
 * state: while it is non-null, back presses go through the confirm dialog, and cancelling sets
 * cancelled so the error callback can tell a user cancel from a failure.
 */
package com.quarinor.phicloud.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.backup.FileDownloadCallback;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.RoundProgressBar;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * app download
 *
 */
public class DownloadAppActivity extends BaseActivity {

    private final String tag = "DownloadAppActivity";
    private TextView releaseNotesView;
    private TextView downloadButton;
    private TextView messageView;
    RoundProgressBar progressBar;
    /**
     * The call for the running download. It is set in startDownload and reset to null in
     * onSuccess, onError and onDestroy.
     */
    RequestCall downloadCall;
    private AppVsersionBean versionInfo;
    /**
     * Set just before or after a cancel so that onError shows the cancel message instead of the
     * failure message. startDownload resets it to false.
     */
    private boolean cancelled;

    /**
     * start download
     *
     * @param url
     */
    private void startDownload(String url) {
        // Disables the button so a second tap cannot start a parallel download to the same file.
        updateDownloadButton(false);
        messageView.setVisibility(View.GONE);
        cancelled = false;
        String filePath = AppSettings.getDownloadPath();
        final String fileName = "PhiBox-" + versionInfo.getVersionname() + ".apk";
        // The directory and name are joined with no separator between them, so getDownloadPath
        // must return a path ending in one.
        final String apkPath = filePath + fileName;
        // Removes any older APK of the same name before the new bytes are written.
        FileUtil.deleteFile(apkPath);
        progressBar.setVisibility(View.VISIBLE);
        // Both timeouts are 20 seconds. The callback is given the same directory and file name as
        // apkPath, so the finished file is the one the installer intent points to on older
        // devices.
        downloadCall = OkHttpUtils.get().url(url).build();
        downloadCall.readTimeOut(20 * 1000);
        downloadCall.writeTimeOut(20 * 1000);
        downloadCall.execute(new FileDownloadCallback(filePath, "PhiBox-" + versionInfo.getVersionname() + ".apk") {
            @Override
            public void onProgress(long current, long total, int id) {
                super.onProgress(current, total, id);
                Log.i(tag, "offset:" + current);
                // The percentage is taken against the file size in the version bean, not against
                // total. For example, 5,242,880 bytes of a 10,485,760-byte file gives 0.5, which
                // becomes 50.
                float percent =  (current*1.0f)/versionInfo.getFilesize();
                progressBar.setProgress((int) (percent * 100));
            }

            @Override
            public void onSuccess(File object, int id) {
                updateDownloadButton(true);
                progressBar.setProgress(100);
                downloadCall = null;
                ToastUtils.showShortToastText("下载完成");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.quarinor.fileprovider", object);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                }
                startActivity(intent);
                // Ends this app's own process right after the installer activity is started.
                android.os.Process.killProcess(android.os.Process.myPid());
            }


            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(tag, "downloadFile  onError e----" + e.toString());
                updateDownloadButton(true);
                // A cancelled call also arrives here. The cancelled flag picks the cancel toast
                // instead of the error message and retry hint.
                if (!cancelled) {
                    ToastUtils.showShortToastText("下载出错");
                    messageView.setVisibility(View.VISIBLE);
                    messageView.setText("请重新下载安装");
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                } else {
                    ToastUtils.showShortToastText("下载取消");
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
                downloadCall = null;
            }
        });

    }

    /**
     * Switches the download button between its enabled blue look and a disabled grey look, and
     * sets whether it accepts taps.
     */
    private void updateDownloadButton(boolean enable) {
        if (enable) {
            downloadButton.setBackgroundColor(getResources().getColor(R.color.blue_light));
            downloadButton.setTextColor(getResources().getColor(R.color.white));
            downloadButton.setEnabled(true);
        } else {
            downloadButton.setBackgroundColor(getResources().getColor(R.color.gary_4));
            downloadButton.setTextColor(getResources().getColor(R.color.font_gray));
            downloadButton.setEnabled(false);
        }
    }

    private void readVersionFromIntent() {
        // Returns null if the extra is missing, and initViews reads this bean straight away.
        versionInfo = (AppVsersionBean) getIntent().getSerializableExtra("extra_info_bean");
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.update_version));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        downloadButton = (TextView) findViewById(R.id.tv_download);
        messageView = (TextView) findViewById(R.id.tv_msg);
        releaseNotesView = (TextView) findViewById(R.id.tv_dis);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        downloadButton.setText("更新版本" + versionInfo.getVersionno());
        releaseNotesView.setText(versionInfo.getReleasenotes());
        downloadButton.setOnClickListener(this);
    }

    /**
     * 显示取消下载对话框
     *
     */
    private void showCancelDialog() {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout).show();
        TextView title = (TextView) layout.findViewById(R.id.dialog_title);
        title.setText("返回会取消当前下载，确认取消吗？");
        TextView cancle = (TextView) layout.findViewById(R.id.dialog_cancel_tv);
        TextView ok = (TextView) layout.findViewById(R.id.dialog_ok_tv);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels only if a download is still running, then closes the activity whether or
                // not one was running.
                if (downloadCall != null) {
                    downloadCall.cancel();
                    cancelled = true;
                }
                finish();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While a download is running, back asks for confirmation first. Otherwise it behaves
        // normally.
        if (downloadCall != null) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                if (downloadCall != null) {
                    showCancelDialog();
                } else {
                    finish();
                }
                break;
            case R.id.tv_download:
                // Checks connectivity before starting, and shows a toast instead of starting when
                // there is no network.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    startDownload(versionInfo.getUrl());
                } else {
                    ToastUtils.showShortToastText("请检查网络");
                }
                break;
            case R.id.tv_cancel:
                if (downloadCall != null) {
                    downloadCall.cancel();
                    cancelled = true;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_app);
        readVersionFromIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running download when the activity goes away. cancelled is set first so the
        // error callback treats it as a cancel.
        if (downloadCall != null) {
            cancelled = true;
            downloadCall.cancel();
            downloadCall = null;
        }
        super.onDestroy();
    }


}
