/*
 * Hosts the backup screen with a photo tab and a video tab. Each tab is a fragment held in the
 * fragments list at index 0 and 1 and tagged "0" and "1" in the fragment manager. onCreate binds
 * the views, creates both fragments, and then either adds the photo tab or, after recreation,
 * takes over the fragments found by those tags. Tab clicks then go through switchTab and
 * updateTabStyle, which share currentTab. A picker result of file paths is queued for upload on a
 * worker thread, and the title bar's transfer icon is switched through a handler on the main
 * thread.
 */
package com.quarinor.phicloud.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.fragment.BackupPhotoFragment;
import com.quarinor.phicloud.fragment.VideoBackupFragment;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 备份主页面，包含图片、视频两个标签页。
 */
public class BackupMainActivity extends BaseActivity {
    public final int requestCode = 1002;
    /**
     * Gate read by dispatchTouchEvent. While it is false, the activity consumes every touch event
     * and none reaches the tabs or the fragments.
     */
    public boolean touchEnabled = false;
    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper. Messages carry only a what code: 0 shows the transfer
     * icon variant marked new, 1 shows the plain one, and any other code is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
                    break;
                case 1:
                    titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Index into fragments of the tab now shown. switchTab writes it after committing, and callers
     * pass it to updateTabStyle for highlighting.
     */
    private int currentTab = 0;
    private BackupPhotoFragment photoFragment;
    private VideoBackupFragment videoFragment;
    private RelativeLayout autoSettingLayout;
    private TextView photoTab;
    private TextView videoTab;
    private TextView settingTab;
    private ImageView photoScrollLine;
    private ImageView videoScrollLine;
    private ImageView settingImage;
    /**
     * Filled by createFragments in photo, video order, so each index equals the tab position and
     * the tag string used when the fragment is added.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private boolean storagePermissionAsked = false;

    /**
     * 恢复已创建的Fragment对象
     */
    private void restoreFragments(Bundle savedInstanceState) {
        // With no saved state only the photo fragment is added now, tagged "0". The video fragment
        // is added later by switchTab when it is first opened.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.sub_content, fragments.get(0), "0").commit();
            currentTab = 0;
            updateTabStyle(currentTab);
        } else {
            // After recreation the manager has already re-added its fragments. The ones found by
            // tag replace the fresh instances from createFragments, so the list entries and fields
            // point at the attached objects.
            BackupPhotoFragment restoredPhoto = (BackupPhotoFragment) getSupportFragmentManager()
                    .findFragmentByTag("0");
            VideoBackupFragment restoredVideo = (VideoBackupFragment) getSupportFragmentManager()
                    .findFragmentByTag("1");
            if (restoredPhoto != null) {
                photoFragment = restoredPhoto;
                fragments.set(0, restoredPhoto);
            }
            if (restoredVideo != null) {
                videoFragment = restoredVideo;
                fragments.set(1, restoredVideo);
                // The video fragment is in the manager only if it was opened before; in that case
                // photo is shown and video hidden.
                getSupportFragmentManager().beginTransaction().show(photoFragment).hide(videoFragment).commit();
            }
        }
    }

    /**
     * 显示提示对话框（只有一个确定按钮）。
     */
    private void showConfirmDialog(String tip, DialogInterface.OnClickListener listener) {
        // Not cancelable, so the only way out is the confirm button and its listener.
        new AlertDialog.Builder(this).setMessage(tip).setPositiveButton(getString(R.string.confirm), listener).setCancelable(false)
                .create().show();
    }

    private void switchTab(final int position) {
        Fragment to = fragments.get(position);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The target is added, tagged with its position, only if the manager does not yet hold it;
        // later switches only show it. Example: the first move from 0 to 1 adds video as "1",
        // hides photo and shows video in one transaction.
        if (getSupportFragmentManager().getFragments() != null) {
            if (!getSupportFragmentManager().getFragments().contains(to)) {
                transaction.add(R.id.sub_content, to, position + "");
            }
        }
        if (fragments.get(currentTab) != null) {
            transaction.hide(fragments.get(currentTab));
        }
        transaction.show(to);
        transaction.commit();
        // Updated after the commit so that callers such as onClick can pass currentTab to
        // updateTabStyle.
        currentTab = position;
    }

    /**
     * Turns the chosen tab's text blue and shows its underline, and greys and hides the other tab.
     * Positions other than 0 and 1 leave the views unchanged.
     */
    private void updateTabStyle(final int position) {
        switch (position) {
            case 0:
                photoTab.setTextColor(getResources().getColor(R.color.blue_light));
                videoTab.setTextColor(getResources().getColor(R.color.font_gray3));
                photoScrollLine.setVisibility(View.VISIBLE);
                videoScrollLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                photoTab.setTextColor(getResources().getColor(R.color.font_gray3));
                videoTab.setTextColor(getResources().getColor(R.color.blue_light));
                photoScrollLine.setVisibility(View.INVISIBLE);
                videoScrollLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Appends to fragments, so the order photo then video defines tab positions 0 and 1.
     */
    private void createFragments() {
        photoFragment = new BackupPhotoFragment();
        videoFragment = new VideoBackupFragment();
        fragments.add(photoFragment);
        fragments.add(videoFragment);
    }

    /**
     * Init title bar and other components
     */
    private void initViews() {
        titleBar.setCenterText(getString(R.string.my_photo));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.ic_common_setting_white);
        titleBar.setRightImag(R.mipmap.ic_transfer_cloud_half_tran);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        // The second right image gets an icon and a listener but stays hidden.
        titleBar.rightImage2.setVisibility(View.GONE);
        autoSettingLayout = (RelativeLayout) findViewById(R.id.rl_auto_setting);
        photoTab = (TextView) findViewById(R.id.tv_photo);
        videoTab = (TextView) findViewById(R.id.tv_video);
        settingTab = (TextView) findViewById(R.id.tv_setting);
        photoScrollLine = (ImageView) findViewById(R.id.scroll_line_photo);
        videoScrollLine = (ImageView) findViewById(R.id.scroll_line_video);
        settingImage = (ImageView) findViewById(R.id.img_setting);
        photoTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        autoSettingLayout.setOnClickListener(this);
    }

    /**
     * 检查是否已经获取SD卡写入权限，没有则提示用户，点击确定后退出APP。
     */
    private void checkStoragePermission() {
        // Runs on every resume. Without the write permission, a non-cancelable dialog appears
        // whose confirm button ends the whole process through System.exit(0).
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            storagePermissionAsked = true;
            // 显示缺少权限提示信息
            showConfirmDialog(getString(R.string.permisson_storge_tip2),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    System.exit(0);
                                    break;

                                default:
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Sends through handler so the icon change runs on the main thread; this makes it callable
     * from worker threads.
     */
    public void sendHandlerMessage(int w) {
        Message msg = Message.obtain();
        msg.what = w;
        handler.sendMessage(msg);
    }

    /**
     * 上传文件
     */
    public void uploadFile(String uploadFile) {
        try {
            // Queues one local file for the cloud photo path. Any exception is printed and
            // swallowed, so a failing file does not stop the upload loop in onActivityResult.
            String destDir = CloudPaths.getPhotoPath();
            TransferManager.getInstance(context).addUploadFile(destDir, uploadFile,
                    "root/file/相册/图片");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Returns true without dispatching while touchEnabled is false, so the event is swallowed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return touchEnabled ? super.dispatchTouchEvent(ev) : true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result 1001 runs the fresh-start path again: new fragments are created, and the
            // first list entry is added and highlighted as the photo tab.
            case 1001:
                createFragments();
                restoreFragments(null);
                break;
            case 10507:
                // For picker result 10507, the toast and the switch to the new icon variant happen
                // before any upload work starts.
                if (resultCode == RESULT_OK && data != null) {
                    final ArrayList<String> list = data
                            .getStringArrayListExtra("extra_string_array_list");
                    ToastUtils.showShortToastText("已添加到上传列表");
                    sendHandlerMessage(0);
                    // Uploading runs on a new thread, and paths whose file no longer exists are
                    // skipped. The upload queue is started once, after all files are added. An
                    // empty or missing list starts nothing.
                    if (list != null && !list.isEmpty()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < list.size(); i++) {
                                    File f = new File(list.get(i));
                                    if (f.exists()) {
                                        String uploadFile = f.getPath();
                                        uploadFile(uploadFile);
                                    }
                                }
                                TransferManager.getInstance(context).startUploadQueue();
                            }
                        }).start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_photo) {
            // Clicking the tab already shown does nothing, which avoids a pointless hide and show
            // transaction.
            if (currentTab != 0) {
                switchTab(0);
                updateTabStyle(currentTab);
            }
        } else if (id == R.id.tv_video) {
            if (currentTab != 1) {
                switchTab(1);
                updateTabStyle(currentTab);
            }
        } else if (id == R.id.img_setting || id == R.id.tv_setting
                || id == R.id.rl_auto_setting) {
            // All three setting views open the same backup settings screen with type "photo".
            startActivity(new Intent(BackupMainActivity.this, MobileBackupActivity.class)
                    .putExtra("type", "photo"));
        } else if (id == R.id.title_right_img) {
            startActivity(new Intent(context, TransferListActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_backup);
        // Views must be bound before restoreFragments, which calls updateTabStyle on the tab
        // views.
        initViews();
        createFragments();
        restoreFragments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued icon messages so none reaches the title bar after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        checkStoragePermission();
        // The icon is recomputed from the stored transfer flag on each resume, which overrides any
        // earlier handler message.
        if (AppSettings.isTransferImg()) {
            titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
        } else {
            titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
        }
        super.onResume();
    }
}
