/*
 * Runs the general settings screen: a switch for transfers over mobile data, the current download
 * path with a link to choose another, and the image cache size with a clear action. The cache size
 * is computed by an AsyncTask started in onCreate and shown when the task finishes, and onStop
 * cancels the task if it is still running. Toggling mobile data while Wi-Fi is not connected
 * drives the upload worker and the download controller, which both receive this activity as their
 * observer. onResume refreshes the download path label, so a path chosen in ChooseDefPathActivity
 * shows on return.
 */
package com.quarinor.phicloud.activity.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.view.BackupObserver;
import com.quarinor.phicloud.presenter.TransferController;
import com.quarinor.phicloud.presenter.TransferWorker;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;

public class GeneralSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,BackupObserver {

    private CheckBox mobileCheckBox;
    private TextView downloadPathText;
    private TextView cacheText;
    /**
     * Kept so that onStop can cancel it; it is set to null once cancelled.
     */
    CacheSizeTask cacheTask;
    private TransferWorker uploadManager;
    private TransferController downloadManager;

    /**
     * Receives the status messages built by sendMessage and is also handed to the upload worker.
     * Every message falls through to the default branch.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Packs the type into what and the text into obj. The handler runs them on the thread that
     * created it, which is the main thread here.
     */
    private void sendMessage(int type, String msg) {
        Message m = new Message();
        m.what = type;
        m.obj = msg;
        messageHandler.sendMessage(m);
    }

    private void showCacheSize(String cacheSize) {
        cacheText.setText(cacheSize);
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.setting));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        mobileCheckBox = (CheckBox) findViewById(R.id.cb_mobile);
        downloadPathText = (TextView) findViewById(R.id.tv_download_path);
        cacheText = (TextView) findViewById(R.id.tv_cache);

        mobileCheckBox.setOnCheckedChangeListener(this);
        // The listener is attached before setChecked. If the stored value is true,
        // onCheckedChanged therefore runs once during setup with the same old and new value, and
        // no transfer action follows.
        mobileCheckBox.setChecked(AppSettings.isMobileFlow());

        findViewById(R.id.ral_r2).setOnClickListener(this);
        findViewById(R.id.ral_r3).setOnClickListener(this);

    }

    /**
     * Clears the cache files and image memory, then reads the size again on the main thread, not
     * through the AsyncTask used at startup.
     */
    private void clearCache() {
        ImageUtil.clearCacheFiles();
        ImageUtil.clearGlideMemory();
        showCacheSize(ImageUtil.getCacheSize());
        ToastUtils.showShortToastText("清除缓存完毕");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        // The managers are created before initViews, so they exist before any checkbox change can
        // reach onCheckedChanged.
        uploadManager = new TransferWorker(this, this, 0, messageHandler);
        downloadManager = new TransferController(this, this);
        initViews();
        cacheTask = new CacheSizeTask();
        cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Falls back to AppSettings.downloadDir when no path has been saved.
        if(TextUtils.isEmpty(AppSettings.getDownloadPath())){
            downloadPathText.setText("当前下载路径："+AppSettings.downloadDir);
        }else{
            downloadPathText.setText("当前下载路径："+AppSettings.getDownloadPath());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(cacheTask!=null){
            // Only a task that is still RUNNING is cancelled; a finished task stays referenced.
            if(!cacheTask.isCancelled()){
                if(cacheTask.getStatus()==AsyncTask.Status.RUNNING){
                    cacheTask.cancel(true);
                    cacheTask=null;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The old value is read before the new one is written so the two can be compared.
        // Transfers are touched only when Wi-Fi is not connected. Turning mobile data off clears
        // failed uploads and calls retryFailed on downloads, while turning it on starts uploads
        // and all downloads. For example, going from true to false on mobile data runs the first
        // pair.
        boolean previousValue = AppSettings.isMobileFlow();
        AppSettings.setMobileFlow(isChecked);
        boolean wifiConnected = NetworkUtils.isWifiConnected(context);
        if (!wifiConnected) {
            if (previousValue && !isChecked) {
                uploadManager.clearFailedTransfers();
                downloadManager.retryFailed();
            }
            if (!previousValue && isChecked) {
                uploadManager.startTransfers();
                downloadManager.startAll();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();

        } else if (id == R.id.ral_r2) {
            startActivity(new Intent(this, ChooseDefPathActivity.class));

        } else if (id == R.id.ral_r3) {
            showClearCacheDialog();
        }
    }

    /**
     * Shows a custom confirmation dialog. Cancel only dismisses it, while OK clears the cache and
     * then dismisses it.
     */
    public void showClearCacheDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_clear, null);
        final Dialog dialog = new Dialog(this, R.style.my_dialog);
        dialog.setContentView(v);
        TextView cancel = (TextView) v.findViewById(R.id.dialog_cancel_tv);
        TextView ok = (TextView)  v.findViewById(R.id.dialog_ok_tv);

        TextView title = (TextView)  v.findViewById(R.id.dialog_title);
        title.setText("是否清空缓存？");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearCache();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * An inner class, so it can call showCacheSize on the activity. The size text is stored in
     * cacheSizeText during the background work, and the Integer result is always null, so only the
     * stored text is used.
     */
    class CacheSizeTask extends AsyncTask<String, Integer, Integer> {

        private String cacheSizeText;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            return calculateCacheSize(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            onCacheSizeLoaded(result);
        }

        /**
         * Runs on the background thread, called from doInBackground.
         */
        protected Integer calculateCacheSize(String... params) {
            cacheSizeText = ImageUtil.getCacheSize();
            return null;
        }

        /**
         * Runs on the main thread, called from onPostExecute, so it can set the TextView here.
         */
        protected void onCacheSizeLoaded(Integer result) {
            super.onPostExecute(result);
            showCacheSize(cacheSizeText);
        }
    }

    @Override
    public void onBackupStateChanged(int backupTask, int state) {
        switch(backupTask){
        case 0:
            if(state==0){
                sendMessage(0, "上传已暂停");
            }else if(state==1){
                sendMessage(0, "上传已开始");
            }
            break;
        case 1:
            if(state==0){
                sendMessage(0, "下载已暂停");
            }else if(state==1){
                sendMessage(0, "下载已开始");
            }
            break;
        }
    }

    @Override
    public void onBackupMessage(String message) {
    }

}
