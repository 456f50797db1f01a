/*
 * Shows how many photos and videos are in the device's external media store, and lets the user go
 * on to the backup screen with or without backup folders set. Each onResume starts a
 * LoadMediaCountTask. The task counts MediaStore rows on a background thread into the shared
 * photoCount and videoCount fields, then writes the totals to the two labels and enables the login
 * button on the main thread. A "scan_finish_action" broadcast takes a second route:
 * ScanFinishReceiver posts the AppConstants scan totals to updateHandler, which sets the same
 * labels. Once the user leaves through either button a skip flag is saved, and later launches
 * forward straight to BackupMainActivity.
 */
package com.quarinor.phicloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.Arrays;
import java.util.List;

public class MyPvActivity extends BaseActivity {
    private TextView photoCountView;
    private TextView videoCountView;
    private TextView loginButton;
    private int photoCount;
    private int videoCount;
    private TextView passButton;
    private String cameraPath = "DCIM/Camera/";
    private ScanFinishReceiver scanReceiver;
    /**
     * Created on the main thread along with the activity, so handleMessage runs there and may
     * touch views; message 0 is the only case acted on.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A count of 12 shows as "12张"; the video label gets the "个" suffix instead.
                    photoCountView.setText(msg.arg1 + "张");
                    videoCountView.setText(msg.arg2 + "个");
                    // Re-enables the button that initViews disabled while the counts were loading.
                    loginButton.setEnabled(true);
                    // msg.arg1: photo count, msg.arg2: video count
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        titleBar.setCenterText(getString(R.string.my_photo));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightText(getString(R.string.set));
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightText.setOnClickListener(this);
        photoCountView = (TextView) findViewById(R.id.tv_local_photo);
        videoCountView = (TextView) findViewById(R.id.tv_local_video);
        loginButton = (TextView) findViewById(R.id.tv_login);
        passButton = (TextView) findViewById(R.id.tv_pass);
        loginButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
        photoCountView.setText("正在加载中...");
        // Kept disabled until a count result arrives from the task or from the scan broadcast.
        loginButton.setEnabled(false);
    }

    private void registerScanReceiver() {
        scanReceiver = new ScanFinishReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this custom action is listened for; the receiver is registered here and
        // unregistered in onDestroy.
        filter.addAction("scan_finish_action");
        registerReceiver(scanReceiver, filter);
    }

    class ScanFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = Message.obtain();
            msg.what = 0;
            // Reads the AppConstants totals as they stand when the broadcast arrives, and hands
            // them to updateHandler so they are applied on the main thread.
            msg.arg1 = AppConstants.SCAN_PHOTO_COUNT;
            msg.arg2 = AppConstants.SCAN_VIDEO_COUNT;
            updateHandler.sendMessage(msg);
        }
    }

    private void loadMediaCounts() {
        // A new task is made on each call, since an AsyncTask instance can run only once.
        new LoadMediaCountTask().execute(new String[0]);
    }

    private class LoadMediaCountTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return countMedia((String[]) params);
        }

        private int photos;
        private int videos;

        /**
         * Runs on the background thread and copies the totals it counts into this task, which
         * onPostExecute reads on the main thread. The return value is always null.
         */
        protected Integer countMedia(String... params) {
            // Locks the activity while the shared counters are zeroed, filled and copied, so two
            // tasks started by quick onResume calls can't interleave their increments.
            synchronized (MyPvActivity.this) {
                photoCount = 0;
                videoCount = 0;
                countVideos();
                countImages();
                // Copies the totals into the task's own fields, so onPostExecute shows this run's
                // totals even if another task later resets the shared counters.
                photos = photoCount;
                videos = videoCount;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            updateCounts((Integer) result);
        }

        protected void updateCounts(Integer result) {
            super.onPostExecute(result);
            photoCountView.setText(photos + "张");
            videoCountView.setText(videos + "个");
            loginButton.setEnabled(true);
        }

    }

    private void countVideos() {
        String savedPath = PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, "");
        if (!TextUtils.isEmpty(savedPath)) {
            if (savedPath.contains(",")) {
                savedPath = savedPath.substring(0, savedPath.length() - 1);
            }
            List<String> pathList = Arrays.asList(savedPath.split(","));
        }
        Uri uriExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        // Asks for every row of the external video store, newest first by DATE_TAKEN; no selection
        // is given, so the total covers all folders.
        Cursor cursor = context.getContentResolver().query(uriExternal, projection, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC ");
        // With no cursor, the count stays at the zero that countMedia set.
        if (cursor == null)
            return;
        try {
            if (cursor != null) {
                // Each row adds one to videoCount, so the total equals the number of rows.
                while (cursor.moveToNext()) {
                    int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String orginPath = cursor.getString(dataIdx);
                    videoCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    private void countImages() {
        String savedPath = PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, "");
        if (!TextUtils.isEmpty(savedPath)) {
            if (savedPath.contains(",")) {
                savedPath = savedPath.substring(0, savedPath.length() - 1);
            }
            List<String> pathList = Arrays.asList(savedPath.split(","));
        }
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Same query and counting as countVideos, but against the external image store and adding
        // to photoCount.
        Cursor cursor = context.getContentResolver().query(uriExternal, projection, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC ");
        if (cursor == null)
            return;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String orginPath = cursor.getString(dataIdx);
                    photoCount++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_text:
                startActivity(new Intent(this, BackUpSettingActivity.class));
                break;
            case R.id.tv_login:
                // Continues only when at least one backup folder path, for images or for videos,
                // is saved; otherwise a toast asks for a path.
                if (!TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""))
                        || !TextUtils.isEmpty(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""))) {
                    startActivity(new Intent(this, BackupMainActivity.class));
                    // Saving the flag makes onCreate forward later launches straight to
                    // BackupMainActivity.
                    AppSettings.setSkipPvGuide(true);
                    finish();
                } else {
                    ToastUtils.showShortToastText("请指定备份路径");
                }
                break;
            case R.id.tv_pass:
                // Skips the path check but saves the same skip flag.
                startActivity(new Intent(this, BackupMainActivity.class));
                AppSettings.setSkipPvGuide(true);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pv);
        // finish() only schedules the close, so initViews and the receiver registration below
        // still run, and onDestroy then unregisters the receiver.
        if (AppSettings.isSkipPvGuide()) {
            startActivity(new Intent(this, BackupMainActivity.class));
            finish();
        }
        initViews();
        registerScanReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws, hence the guard.
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recounts every time the screen comes back, for example after returning from
        // BackUpSettingActivity.
        loadMediaCounts();
    }

}
