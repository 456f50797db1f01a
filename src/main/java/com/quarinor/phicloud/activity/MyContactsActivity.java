/*
 * Screen that compares the device's contact count with the latest cloud backup and backs contacts
 * up. On create it checks the READ_CONTACTS permission; once that is granted, it counts local
 * contacts on a background task and fetches the phonebook version list, whose first entry fills
 * the remote count and date. A backup click must pass readability, network and nonzero-count
 * checks. BackupContactsTask then waits for any running export and either uploads the existing vcf
 * file or starts an export thread plus UploadBackupTask, which polls
 * AppConstants.isExportingContacts until it is false. setBackupState and the wave animation
 * bracket each attempt, and the upload callbacks or showBackupFailed restore the idle state.
 */
package com.quarinor.phicloud.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.ContactInfoBean;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.backup.ContactFileManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MyContactsActivity extends Activity implements View.OnClickListener {

    /**
     * Log tag, used by the export thread's start message.
     */
    private final String TAG = "MyContactsActivity";
    private ImageView backImage;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView historyImage;
    private ImageView localImage;
    private ImageView remoteImage;
    private ImageView logoImage;
    private ImageView waveBeforeImage;
    private ImageView waveBehindImage;
    private TextView localCountText;
    private TextView remoteCountText;
    private TextView backupButton;
    private TextView restoreButton;
    private TextView dateText;
    private TextView compareNumText;
    List<ContactInfoBean> localContacts = new ArrayList<>();
    List<ContactInfoBean> remoteContacts = new ArrayList<>();

    /**
     * Only starts the permission check; all loading follows from checkContactsPermission or
     * onRequestPermissionsResult.
     */
    private void initData() {
        checkContactsPermission();
    }

    /**
     * true greys out and disables both buttons and shows the in-progress text; false restores
     * their colours, re-enables them and stamps the current time. Callers that write their own
     * dateText right afterwards replace that timestamp.
     */
    private void setBackupState(boolean isBackup) {
        if (isBackup) {
            backupButton.setBackgroundResource(R.mipmap.btn_gray_contracts);
            restoreButton.setBackgroundResource(R.mipmap.btn_gray_contracts);
            backupButton.setTextColor(getResources().getColor(R.color.font_gray));
            restoreButton.setTextColor(getResources().getColor(R.color.font_gray));
            dateText.setText("正在备份中...");
            backupButton.setEnabled(false);
            restoreButton.setEnabled(false);
        } else {
            backupButton.setBackgroundResource(R.mipmap.btn_blue_contracts);
            restoreButton.setBackgroundResource(R.mipmap.btn_line_bg_);
            backupButton.setTextColor(getResources().getColor(R.color.white));
            restoreButton.setTextColor(getResources().getColor(R.color.blue_light));
            // Uses the device clock, not the server's backup time, formatted as year/month/day
            // hour:minute.
            dateText.setText("最新" + DateUtils.formatDate(System.currentTimeMillis(), "yyyy/MM/dd HH:mm"));
            backupButton.setEnabled(true);
            restoreButton.setEnabled(true);
        }
    }

    /**
     * Binds views and registers this activity as click listener for back, history, local, remote,
     * backup and restore.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleText = (TextView) findViewById(R.id.title_center_text);
        historyImage = (ImageView) findViewById(R.id.title_right_img);
        backImage = (ImageView) findViewById(R.id.title_left_img);
        backImage.setImageResource(R.mipmap.white_back);
        historyImage.setImageResource(R.mipmap.ic_history_white);
        titleText.setText(getString(R.string.my_contact));
        localImage = (ImageView) findViewById(R.id.img_local);
        remoteImage = (ImageView) findViewById(R.id.img_remote);
        logoImage = (ImageView) findViewById(R.id.img_logo);
        localCountText = (TextView) findViewById(R.id.tv_local);
        remoteCountText = (TextView) findViewById(R.id.tv_remote);
        backupButton = (TextView) findViewById(R.id.tv_backup);
        restoreButton = (TextView) findViewById(R.id.tv_restore);
        dateText = (TextView) findViewById(R.id.tv_logo_date);
        compareNumText = (TextView) findViewById(R.id.tv_compare_num);

        backImage.setOnClickListener(this);
        historyImage.setOnClickListener(this);
        localImage.setOnClickListener(this);
        remoteImage.setOnClickListener(this);
        backupButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // Backup stays disabled until LoadLocalContactsTask finishes or the permission is denied,
        // both of which enable it.
        dateText.setText("");
        backupButton.setEnabled(false);
        // The wave layers are only touched by startWaveAnimation and stopWaveAnimation.
        waveBeforeImage = (ImageView) findViewById(R.id.img_wave_before);
        waveBehindImage = (ImageView) findViewById(R.id.img_wave_behind);
    }

    /**
     * Two separate repeating left-scroll animations, one per layer, so the front and back waves
     * can move differently.
     */
    private void startWaveAnimation() {
        Animation animation1 = AnimationUtils.loadAnimation(MyContactsActivity.this, R.anim.repeat_left);
        waveBeforeImage.startAnimation(animation1);
        Animation animation2 = AnimationUtils.loadAnimation(MyContactsActivity.this, R.anim.repeat_left2);
        waveBehindImage.startAnimation(animation2);
    }

    private void stopWaveAnimation() {
        waveBeforeImage.clearAnimation();
        waveBehindImage.clearAnimation();
    }

    /**
     * Requests the version list with arguments "1" and null and treats element 0 as the latest
     * backup. Its num text goes into the remote count and its ctime is read as epoch milliseconds
     * for the date. Failures are ignored, leaving the previous texts.
     */
    private void loadRemoteVersion() {
        ApiManager.getInstance().getPhonebookLists("1", null, new JsonCallback(new
                ResponseCallback() {

            @Override
            public void onFailure(String response, MetadataBean metaBean, String msg) {
            }

            @Override
            public void onSuccess(String response, MetadataBean metaBean, String msg) {
                if (response != null) {
                    List<ContactVersionBean> item = JsonUtils.fromJsonList(ContactVersionBean.class, response);
                    try {
                        if (item != null && item.size() > 0) {
                            remoteCountText.setText(item.get(0).getNum());
                            // Long.valueOf throws NumberFormatException if ctime is not a decimal
                            // number. The catch below then leaves the remote count set but the
                            // date unchanged.
                            dateText.setText("最新" + DateUtils.formatDate(Long.valueOf(item.get(0).getCtime()), "yyyy/MM/dd HH:mm"));
                        } else {
                            // With an empty list the date text is left as it was.
                            if (TextUtils.isEmpty(dateText.getText().toString())) {
                                dateText.setText("");
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBefore(Request request, int status) {
            }
        }));
    }

    /**
     * Sends the same version request as loadRemoteVersion. A failure toasts the server message,
     * and an empty list toasts that no version needs restoring.
     */
    private void checkRestoreVersion() {
        ApiManager.getInstance().getPhonebookLists("1", null, new JsonCallback(new
                ResponseCallback() {

            @Override
            public void onFailure(String response, MetadataBean metaBean, String msg) {
                ToastUtils.showShortToastText(msg);
            }

            @Override
            public void onSuccess(String response, MetadataBean metaBean, String msg) {
                if (response != null) {
                    List<ContactVersionBean> item = JsonUtils.fromJsonList(ContactVersionBean.class, response);
                    try {
                        if (item != null && item.size() > 0) {
                            // A restorable version exists; nothing further is done here
                        } else {
                            ToastUtils.showShortToastText("没有需要恢复的版本");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onBefore(Request request, int status) {
            }
        }));
    }

    /**
     * Request code 1 is matched in onRequestPermissionsResult. When already granted, the remote
     * query and the local count run concurrently.
     */
    private void checkContactsPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(MyContactsActivity.this, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // 申请权限,参数二是权限,参数三是requestCode
            ActivityCompat.requestPermissions(MyContactsActivity.this,
                    new String[]{Manifest.permission.READ_CONTACTS}, 1);
        } else {
            loadRemoteVersion();
            // The thread-pool executor keeps this count from queuing behind other AsyncTasks on
            // the default serial executor.
            new LoadLocalContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_img:
                startActivity(new Intent(MyContactsActivity.this, ContactHistoryVersionActivity.class));
                break;
            case R.id.img_local:
                // The "type" extra is 0 for the local image and 1 for the remote image, so one
                // activity serves both lists.
                startActivity(new Intent(MyContactsActivity.this, ContactBookActivity.class).putExtra("type", 0));
                break;
            case R.id.img_remote:
                startActivity(new Intent(MyContactsActivity.this, ContactBookActivity.class).putExtra("type", 1));
                break;
            case R.id.lt3:
                break;
            case R.id.tv_backup:
                // contactsReadable becomes true only after a nonzero local count, and false after
                // a denied permission or a failed count.
                if (BaseApplication.contactsReadable == true) {
                    if (NetworkUtils.isNetworkAvailable(MyContactsActivity.this)) {
                        // Compares the displayed text, so it depends on LoadLocalContactsTask
                        // having written the count: a text of "0" blocks the backup.
                        if (localCountText.getText().toString().equals("0")) {
                            ToastUtils.showShortToastText("备份失败，可能当前本地联系人为0或者尝试打开联系人相关权限");
                        } else {
                            new BackupContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {

                        ToastUtils.showShortToastText("请检查网络");
                    }
                } else {
                    ToastUtils.showShortToastText("备份失败，可能当前本地联系人为0或者尝试打开联系人相关权限");
                }

                break;
            case R.id.tv_restore:
                checkRestoreVersion();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contracts);
        initViews();
        initData();
    }

    /**
     * True until the first export is launched. After that, a missing, empty or changed vcf file
     * makes BackupContactsTask show failure instead of exporting again in this activity instance.
     */
    private boolean exportPending = true;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // On a grant, only the local count is loaded here, on the serial executor.
        if (requestCode == 1) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new LoadLocalContactsTask().execute();
            } else {
                // Both outcomes mark contacts unreadable and enable backup, so a click shows the
                // failure toast instead of doing nothing.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        MyContactsActivity.this,
                        Manifest.permission.READ_CONTACTS)) {
                    BaseApplication.contactsReadable = false;
                    backupButton.setEnabled(true);

                } else {
                    BaseApplication.contactsReadable = false;
                    backupButton.setEnabled(true);

                }

            }
            return;
        }
        // Other request codes go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Refreshes the remote count each time the screen returns to the front, for example after
        // the history or contact-book screens.
        loadRemoteVersion();
        super.onResume();
    }


    /**
     * The count is kept in the contactCount field rather than returned; doInBackground always
     * returns null.
     */
    private class LoadLocalContactsTask extends AsyncTask<String, Integer, Integer> {
        int contactCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(String... params) {
            try {
                // If an exception is thrown, contactCount keeps its initial 0 and contacts are
                // flagged unreadable.
                contactCount = ContactUtils.getInstance().getContactCount(BaseApplication.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.contactsReadable = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A zero count does not set readable to true. For example, 0 contacts shows "0" and a
            // backup click toasts the failure message.
            if (contactCount != 0) {
                BaseApplication.contactsReadable = true;
            }
            localCountText.setText("" + contactCount);
            backupButton.setEnabled(true);

        }
    }

    /**
     * Backup path that first waits out a running export, then decides between uploading the
     * existing file and starting a new export.
     */
    class BackupContactsTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setBackupState(true);
            startWaveAnimation();
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Wait until a running contacts export has finished
            while (AppConstants.isExportingContacts) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            File file = new File(AppSettings.smsVcfPath);
            // The existing file is reused only when it is non-empty and
            // AppConstants.contactsChanged is false. Otherwise a fresh export is needed.
            if (file.exists() && file.length() > 0 && !AppConstants.contactsChanged) {

                // Uploads to the cloud contacts path, with the displayed local count string passed
                // as the third argument.
                ContactFileManager.getInstance(BaseApplication.getContext()).uploadFile(CloudPaths.getContactsPath(), AppSettings.smsVcfPath, localCountText.getText().toString(), new
                        ResponseCallback() {
                            @Override
                            public void onFailure(String response, MetadataBean metaBean, String msg) {
                                logoImage.setImageResource(R.mipmap.contact_bp_failed);
                                ToastUtils.showShortToastText(msg);
                                setBackupState(false);
                                dateText.setText("备份失败");
                                stopWaveAnimation();
                            }

                            @Override
                            public void onSuccess(String response, MetadataBean metaBean, String msg) {
                                ToastUtils.showShortToastText("备份成功");
                                logoImage.setImageResource(R.mipmap.contact_bp_success);
                                remoteCountText.setText(localContacts.size() + "");
                                compareNumText.setVisibility(View.INVISIBLE);
                                // The remote count finally shows the same text as the local count
                                // that was just uploaded.
                                remoteCountText.setText(localCountText.getText().toString());
                                setBackupState(false);
                                dateText.setText("备份成功");
                                // Resets the shared change counter, stored as a string, to "0"
                                // after a successful upload.
                                AppConstants.contactChangeCount = "0";
                                stopWaveAnimation();
                            }

                            @Override
                            public void onBefore(Request request, int status) {
                            }

                        });

            } else {
                if (exportPending) {
                    // The export runs on a plain thread. UploadBackupTask then waits on
                    // AppConstants.isExportingContacts for it to finish before uploading; the flag
                    // is raised here so that task cannot look before the thread has raised it.
                    AppConstants.isExportingContacts = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Log.i(TAG, "exportContacts begin");
                                // Exports the contacts, then caches raw-contact versions. Any
                                // exception is only logged.
                                ContactUtils.getInstance().exportContacts();
                                ContactUtils.getInstance().cacheRawContactVersions();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // Started immediately; it polls the flag raised above, and its onPreExecute
                    // reapplies the busy state.
                    new UploadBackupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    // Cleared so a later click with no usable file fails instead of launching
                    // another export.
                    exportPending = false;
                } else {
                    showBackupFailed();
                }
            }
        }


    }


    /**
     * Failure display shared by both tasks when no file can be uploaded. setBackupState(false)
     * runs before the failure text so that text is not overwritten.
     */
    private void showBackupFailed() {
        logoImage.setImageResource(R.mipmap.contact_bp_failed);
        ToastUtils.showShortToastText("备份失败");
        setBackupState(false);
        dateText.setText("备份失败");
        stopWaveAnimation();
    }

    /**
     * Upload step after a fresh export: it waits for the export, then sends the vcf file with the
     * same callbacks as BackupContactsTask.
     */
    class UploadBackupTask extends AsyncTask<String, Void, Integer> {


        @Override
        protected Integer doInBackground(String... params) {
            // Wait until the contacts export has finished
            while (AppConstants.isExportingContacts) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            File file = new File(AppSettings.smsVcfPath);
            // Only the file's existence is checked here, not its length.
            if (file.exists()) {
                ContactFileManager.getInstance(BaseApplication.getContext()).uploadFile(CloudPaths.getContactsPath(), AppSettings.smsVcfPath, localCountText.getText().toString(), new
                        ResponseCallback() {
                            @Override
                            public void onFailure(String response, MetadataBean metaBean, String msg) {
                                logoImage.setImageResource(R.mipmap.contact_bp_failed);
                                ToastUtils.showShortToastText(msg);
                                setBackupState(false);
                                dateText.setText("备份失败");
                                stopWaveAnimation();
                            }

                            @Override
                            public void onSuccess(String response, MetadataBean metaBean, String msg) {
                                ToastUtils.showShortToastText("备份成功");
                                logoImage.setImageResource(R.mipmap.contact_bp_success);
                                remoteCountText.setText(localContacts.size() + "");
                                compareNumText.setVisibility(View.INVISIBLE);
                                remoteCountText.setText(localCountText.getText().toString());
                                setBackupState(false);
                                dateText.setText("备份成功");
                                AppConstants.contactChangeCount = "0";
                                stopWaveAnimation();
                            }

                            @Override
                            public void onBefore(Request request, int status) {
                            }

                        });

            } else {
                showBackupFailed();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setBackupState(true);
            startWaveAnimation();
        }
    }
}
