/*
 * Backs up phone and WeChat media from a settings screen of checkboxes, each tied to a stored
 * AppSettings flag. initViews loads the flags into the boxes. onCheckedChanged acts only when a
 * box differs from its stored flag: it saves the new value and, for the backup boxes, broadcasts
 * start, stop or load actions. The toggle helpers look up the first not-yet-backed-up item in
 * their category and, when one exists, write a transfer record through addTransferItem, so the
 * transfer list shows an uploading or paused state. The album and contacts rows open other
 * activities through onClick.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the rows and title image and as the checked-change listener for
 * all seven checkboxes, so both callbacks dispatch on the view id.
 */
public class MobileBackupActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * contactBackupCheck (cb6) mirrors the backup-only-on-Wi-Fi flag and autoSyncCheck (cb7)
     * mirrors the auto-pause-by-charge flag.
     */
    private CheckBox photoBackupCheck, videoBackupCheck, wxImageBackupCheck, wxVideoBackupCheck,
            wxFileBackupCheck, contactBackupCheck, autoSyncCheck;
    /**
     * Replaced in onCreate by the launching intent's "type" extra, which is null when that extra
     * is absent.
     */
    private String backupType = "";

    /**
     * Builds a TransferItem for one backup category and hands it to TransferItemManager. fileId
     * picks the category: PV/image and PV/video query MediaItemManager under the folder path saved
     * in prefs, WX/image and WX/video query one WX bucket, and any other id falls through to the
     * three WX file buckets. The pending count goes into needTime as a string, and the size comes
     * from the first pending item only. For example, four pending images whose first item has size
     * 2048 give needTime "4" and size 2048.
     */
    private void addTransferItem(String fileId, int status, boolean isAdd) {
        // file types grouped under "WX/other"
        List<String> buckets = new ArrayList<String>();
        buckets.add("other");
        buckets.add("amr");
        buckets.add("txt");
        // The status passed in is only a default; each branch below replaces it with
        // STATUS_UPLOAD_COMPLETE when nothing in the category is pending.
        TransferItem item = new TransferItem();
        item.setFileId(fileId);
        item.setStatus(status);
        if (fileId.equals("PV/image")) {
            item.setName(getString(R.string.pv_image_title));
            MediaItem findimgitem = MediaItemManager.getInstance()
                    .findFirstByFolderAndStatus("image",
                            PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                            MediaItem.STATUS_NO_BACKUP);
            item.setNeedTime(MediaItemManager.getInstance()
                    .queryByFolderAndStatus("image",
                            PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                            MediaItem.STATUS_NO_BACKUP).size() + "");
            // No pending image means the category counts as finished, so the record is marked
            // complete and stamped with the current time instead of carrying a size.
            if (findimgitem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(findimgitem.getSize());
            }
        } else if (fileId.equals("PV/video")) {
            item.setName(getString(R.string.pv_video_title));
            MediaItem findimgitem = MediaItemManager.getInstance()
                    .findFirstByFolderAndStatus("video",
                            PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                            MediaItem.STATUS_NO_BACKUP);
            // Same completion rule as the image branch, but here the pending count is taken after
            // the null check; the order does not change the result.
            if (findimgitem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(findimgitem.getSize());
            }
            item.setNeedTime(MediaItemManager.getInstance()
                    .queryByFolderAndStatus("video",
                            PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                            MediaItem.STATUS_NO_BACKUP).size() + "");
        } else if (fileId.equals("WX/image")) {
            item.setName(getString(R.string.wx_photo_title));
            WXFileItem findimgitem = WXFileItemDataManager
                    .getInstance()
                    .findFirstByBucketAndMime("image",
                            MediaItem.STATUS_NO_BACKUP);
            item.setNeedTime(WXFileItemDataManager
                    .getInstance()
                    .listByBucketAndMime("image",
                            WXFileItem.STATUS_NO_BACKUP)
                    .size() + "");
            // A WX image category with no pending item is likewise recorded as complete with the
            // current time.
            if (findimgitem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(findimgitem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            item.setName(getString(R.string.wx_video_title));
            WXFileItem findimgitem = WXFileItemDataManager
                    .getInstance()
                    .findFirstByBucketAndMime("video",
                            MediaItem.STATUS_NO_BACKUP);
            if (findimgitem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(findimgitem.getSize());
            }
            item.setNeedTime(WXFileItemDataManager
                    .getInstance()
                    .listByBucketAndMime("video",
                            WXFileItem.STATUS_NO_BACKUP)
                    .size() + "");
        } else {
            // Every fileId not matched above lands here, including the WX/other id sent by
            // toggleWxFileBackup, and it uses the buckets list built at the top of the method.
            item.setName(getString(R.string.wx_file_title));
            WXFileItem findimgitem = WXFileItemDataManager
                    .getInstance()
                    .findFirstByBucketsAndMime(buckets,
                            MediaItem.STATUS_NO_BACKUP);
            if (findimgitem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(findimgitem.getSize());
            }
            item.setNeedTime(WXFileItemDataManager
                    .getInstance().listByBucketsAndMime(buckets,
                            WXFileItem.STATUS_NO_BACKUP).size()
                    + "");
        }
        // Every write resets progress to zero and clears the cancel flag, whether the record is
        // new or merged into an existing one.
        item.setPercent(0);
        item.setIscancel(false);
        // Callers pass their isChecked value here. Enabling a category therefore saves or merges
        // the whole record, while disabling only merges the new status into the stored one.
        if (isAdd) {
            TransferItemManager.getInstance().saveOrMergeItem(item);
        } else {
            TransferItemManager.getInstance().mergeItemStatus(item);
        }
    }

    /**
     * Looks up a pending image first. Enabling broadcasts the start action, writes an uploading
     * record and raises the transfer flag only when something is left to upload. Disabling always
     * broadcasts stop, and writes a paused record only if images remain.
     */
    private void togglePhotoBackup(boolean isChecked) {
        MediaItem findimgitem = MediaItemManager.getInstance()
                .findFirstByFolderAndStatus("image",
                        PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                        MediaItem.STATUS_NO_BACKUP);
        if (isChecked) {
            if (findimgitem != null) {
                sendBroadcast(new Intent().setAction("start_image_backup_action"));
                addTransferItem("PV/image",
                        TransferItem.STATUS_UPLOADING,
                        isChecked);
                // Set only on the enabling path, and only when work is pending.
                AppSettings.setTransferImg(true);
            }
        } else {
            // Stop is broadcast even when the lookup found nothing, so a running image backup
            // halts whatever the pending state.
            sendBroadcast(new Intent().setAction("stop_image_backup_action"));
            if (findimgitem != null) {
                addTransferItem("PV/image",
                        TransferItem.STATUS_UPLOADING_PAUSE,
                        isChecked);
            }
        }
    }

    /**
     * Follows the same pattern as togglePhotoBackup, for pending items in the saved video folder.
     */
    private void toggleVideoBackup(boolean isChecked) {
        MediaItem findvideoitem = MediaItemManager
                .getInstance()
                .findFirstByFolderAndStatus("video",
                        PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                        MediaItem.STATUS_NO_BACKUP);
        if (isChecked) {
            if (findvideoitem != null) {
                sendBroadcast(new Intent().setAction("start_video_backup_action"));
                addTransferItem("PV/video",
                        TransferItem.STATUS_UPLOADING,
                        isChecked);
                // The video enabling path raises the same setTransferImg flag as the image paths.
                AppSettings.setTransferImg(true);
            }
        } else {
            sendBroadcast(new Intent().setAction("stop_video_backup_action"));
            if (findvideoitem != null) {
                addTransferItem("PV/video",
                        TransferItem.STATUS_UPLOADING_PAUSE,
                        isChecked);
            }
        }
    }

    /**
     * Follows the togglePhotoBackup pattern for the WX image bucket, with no folder path involved.
     */
    private void toggleWxImageBackup(boolean isChecked) {
        WXFileItem findimgitem = WXFileItemDataManager.getInstance()
                .findFirstByBucketAndMime("image",
                        MediaItem.STATUS_NO_BACKUP);
        if (isChecked) {
            if (findimgitem != null) {
                sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
                addTransferItem("WX/image",
                        TransferItem.STATUS_UPLOADING,
                        isChecked);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
            if (findimgitem != null) {
                addTransferItem("WX/image",
                        TransferItem.STATUS_UPLOADING_PAUSE,
                        isChecked);
            }
        }
    }

    /**
     * Follows the togglePhotoBackup pattern for the WX video bucket.
     */
    private void toggleWxVideoBackup(boolean isChecked) {
        WXFileItem findimgitem = WXFileItemDataManager.getInstance()
                .findFirstByBucketAndMime("video",
                        MediaItem.STATUS_NO_BACKUP);
        if (isChecked) {
            if (findimgitem != null) {
                sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
                addTransferItem("WX/video",
                        TransferItem.STATUS_UPLOADING,
                        isChecked);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
            if (findimgitem != null) {
                addTransferItem("WX/video",
                        TransferItem.STATUS_UPLOADING_PAUSE,
                        isChecked);
            }
        }
    }

    /**
     * The pending check and the record written through addTransferItem both cover all three WX
     * file buckets.
     */
    private void toggleWxFileBackup(boolean isChecked) {
        // This bucket list must name the same three buckets as the list built in addTransferItem,
        // or the pending check and the written record would disagree.
        WXFileItem findimgitem = WXFileItemDataManager.getInstance()
                .findFirstByBucketsAndMime(Arrays.asList("other", "amr", "txt"),
                        MediaItem.STATUS_NO_BACKUP);
        if (isChecked) {
            if (findimgitem != null) {
                sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
                addTransferItem("WX/other",
                        TransferItem.STATUS_UPLOADING,
                        isChecked);
                AppSettings.setTransferImg(true);
            }
        } else {
            // Stop is broadcast on every disable, before the pending check.
            sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));

            if (findimgitem != null) {
                addTransferItem("WX/other",
                        TransferItem.STATUS_UPLOADING_PAUSE,
                        isChecked);
            }

        }
    }

    /**
     * Listeners are wired before the saved states are restored, so each setChecked call may fire
     * onCheckedChanged. That call finds the box already equal to its stored flag and does nothing,
     * which keeps the screen from sending broadcasts or toasts when it opens.
     */
    private void initViews() {
        titleBar.setCenterText(getString(R.string.mobile_backup));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        findViewById(R.id.rl_choose_photo_album).setOnClickListener(this);
        findViewById(R.id.rl_choose_video_album).setOnClickListener(this);
        findViewById(R.id.rl_contact_backup).setOnClickListener(this);
        photoBackupCheck = (CheckBox) findViewById(R.id.cb1);
        videoBackupCheck = (CheckBox) findViewById(R.id.cb2);
        wxImageBackupCheck = (CheckBox) findViewById(R.id.cb3);
        wxVideoBackupCheck = (CheckBox) findViewById(R.id.cb4);
        wxFileBackupCheck = (CheckBox) findViewById(R.id.cb5);
        contactBackupCheck = (CheckBox) findViewById(R.id.cb6);
        autoSyncCheck = (CheckBox) findViewById(R.id.cb7);
        photoBackupCheck.setOnCheckedChangeListener(this);
        videoBackupCheck.setOnCheckedChangeListener(this);
        wxImageBackupCheck.setOnCheckedChangeListener(this);
        wxVideoBackupCheck.setOnCheckedChangeListener(this);
        wxFileBackupCheck.setOnCheckedChangeListener(this);
        contactBackupCheck.setOnCheckedChangeListener(this);
        autoSyncCheck.setOnCheckedChangeListener(this);
        photoBackupCheck.setChecked(AppSettings.isAutoBackupPhoto());
        videoBackupCheck.setChecked(AppSettings.isAutoBackupVideo());
        wxImageBackupCheck.setChecked(AppSettings.isAutoWxPhoto());
        wxVideoBackupCheck.setChecked(AppSettings.isAutoWxVideo());
        wxFileBackupCheck.setChecked(AppSettings.isAutoWxFile());
        contactBackupCheck.setChecked(AppSettings.isBackupOnlyInWifi());
        autoSyncCheck.setChecked(AppSettings.isAutoPauseBackupByCharge());
        // A "photo" type hides the WX section and a "wx" type hides the photo section; any other
        // value, including a missing extra (null), leaves both sections visible.
        if ("photo".equals(backupType)) {
            findViewById(R.id.ll_wx_setting).setVisibility(View.GONE);
        } else if ("wx".equals(backupType)) {
            findViewById(R.id.ll_photo).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_backup);
        // Must be read before initViews, which uses it to choose which sections stay visible.
        backupType = getIntent().getStringExtra("type");
        initViews();
    }

    /**
     * Each case compares the new state with the stored flag and breaks out when they match. Only a
     * real user change therefore reaches the broadcasts, toasts, setting writes and transfer
     * records.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.cb1:
                if (AppSettings.isAutoBackupPhoto() != isChecked) {
                    if (isChecked) {
                        // Turning photo backup on only asks for the photo backup database to load.
                        // togglePhotoBackup runs only on the off path, where it stops the upload
                        // and pauses any pending record.
                        sendBroadcast(new Intent(
                                "load_photo_backup_db_action"));
                    } else {
                        sendBroadcast(new Intent(
                                "stop_load_photo_backup_db_action"));
                        ToastUtils.showShortToastText("自动备份相册已关闭");
                        togglePhotoBackup(isChecked);
                    }
                    // Saved after the broadcasts and toggle, so later calls with the same state
                    // hit the guard above.
                    AppSettings.setAutoBackupPhoto(isChecked);
                }
                break;
            case R.id.cb2:
                if (AppSettings.isAutoBackupVideo() != isChecked) {
                    /** 加载手机视频备份数据库 */
                    if (isChecked) {
                        // Same split as the photo case: enabling only requests the video database
                        // load, and toggleVideoBackup runs only when disabling.
                        sendBroadcast(new Intent(
                                "load_video_backup_db_action"));
                    } else {
                        /** 停止加载手机视频数据库 */
                        sendBroadcast(new Intent(
                                "stop_load_video_backup_db_action"));
                        ToastUtils.showShortToastText("自动备份视频已关闭");
                        toggleVideoBackup(isChecked);
                    }
                    AppSettings.setAutoBackupVideo(isChecked);
                }
                break;
            case R.id.cb3:
                if (AppSettings.isAutoWxPhoto() != isChecked) {
                    if (isChecked) {
                        // Unlike the photo and video cases, the WX cases show a toast on both
                        // paths, then save the flag and run their toggle whatever the direction.
                        ToastUtils.showShortToastText("微信图片备份已开启");
                    } else {
                        ToastUtils.showShortToastText("微信图片备份已关闭");
                    }
                    AppSettings.setAutoWxPhoto(isChecked);
                    toggleWxImageBackup(isChecked);
                }
                break;
            case R.id.cb4:

                if (AppSettings.isAutoWxVideo() != isChecked) {
                    if (isChecked) {
                        ToastUtils.showShortToastText("微信视频备份已开启");
                    } else {
                        ToastUtils.showShortToastText("微信视频备份已关闭");
                    }
                    // The flag is stored before toggleWxVideoBackup runs; the toggle itself reads
                    // only the item store, not this flag.
                    AppSettings.setAutoWxVideo(isChecked);
                    toggleWxVideoBackup(isChecked);
                }
                break;
            case R.id.cb5:
                if (AppSettings.isAutoWxFile() != isChecked) {
                    if (isChecked) {
                        ToastUtils.showShortToastText("微信文件备份已开启");
                    } else {
                        ToastUtils.showShortToastText("微信文件备份已关闭");
                    }
                    AppSettings.setAutoWxFile(isChecked);
                    // Covers all three WX file buckets through the WX/other record.
                    toggleWxFileBackup(isChecked);
                }
                break;
            case R.id.cb6:
                // cb6 and cb7 only persist their flags; no broadcast, toast or transfer record
                // follows.
                if (AppSettings.isBackupOnlyInWifi() != isChecked) {
                    AppSettings.setBackupOnlyInWifi(isChecked);
                }
                break;
            case R.id.cb7:

                if (AppSettings.isAutoPauseBackupByCharge() != isChecked) {
                    AppSettings.setAutoPauseBackupByCharge(isChecked);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back image closes this screen. The album rows open ChooseAlbumActivity with a "type"
        // extra of photo or video, and the contacts row opens MyContactsActivity with no extras.
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.rl_choose_photo_album:
                startActivity(new Intent(this, ChooseAlbumActivity.class)
                        .putExtra("type", "photo"));
                break;
            case R.id.rl_choose_video_album:
                startActivity(new Intent(this, ChooseAlbumActivity.class)
                        .putExtra("type", "video"));
                break;
            case R.id.rl_contact_backup:
                startActivity(new Intent(this, MyContactsActivity.class));
                break;
        }
    }
}
