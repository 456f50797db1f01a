/*
 * Shows a one-time setup screen where the user picks which kinds of media to back up
 * automatically. Opening the screen clears the first-login flag. Tapping the confirm view turns on
 * the auto-backup setting for each checked box and then closes the screen. Phone photos and videos
 * are only broadcast and flagged. Each WeChat category also goes through its backup method, which
 * looks up a pending file, broadcasts a start or stop action and records a transfer entry through
 * addTransferItem. addTransferItem fills that entry from the pending-item queries and then either
 * saves it or merges it into the transfer store.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FirstBackupSettingActivity extends BaseActivity {

    private CheckBox cb1;//照片
    private CheckBox cb2;//视频
    private CheckBox cb3;//微信照片
    private CheckBox cb4;//微信视频
    private CheckBox cb5;//微信文件
    /**
     * Confirm control; tapping it sends the click to this activity's onClick.
     */
    private TextView tv_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_backup_setting);
        initViews();
        // Runs on every creation, before the user confirms anything, so leaving the screen with
        // the back action still clears the first-login flag.
        AppSettings.setFirstLoginOn(false);
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.set));
        cb1 = (CheckBox) findViewById(R.id.cb1);
        cb2 = (CheckBox) findViewById(R.id.cb2);
        cb3 = (CheckBox) findViewById(R.id.cb3);
        cb4 = (CheckBox) findViewById(R.id.cb4);
        cb5 = (CheckBox) findViewById(R.id.cb5);
        tv_setting = (TextView) findViewById(R.id.tv_setting);
        // The activity itself is the listener, so the checkbox choices are read only when this
        // view is tapped.
        tv_setting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_setting:
                // Each box is checked on its own. An unchecked box sets nothing, so a setting
                // turned on earlier stays on.
                if (cb1.isChecked()) {
                    // Photo and video backup is only signalled by broadcast and flag. No transfer
                    // record is written for them here, unlike the WeChat categories below.
                    sendBroadcast(new Intent("load_photo_backup_db_action"));
                    AppSettings.setAutoBackupPhoto(true);
                }
                if (cb2.isChecked()) {
                    sendBroadcast(new Intent("load_video_backup_db_action"));
                    AppSettings.setAutoBackupVideo(true);
                }
                if (cb3.isChecked()) {
                    // The flag is set before the backup call, and that call does nothing more if
                    // no pending WeChat image is found.
                    AppSettings.setAutoWxPhoto(true);
                    backupWxImage(true);
                }
                if (cb4.isChecked()) {
                    AppSettings.setAutoWxVideo(true);
                    backupWxVideo(true);
                }
                if (cb5.isChecked()) {
                    AppSettings.setAutoWxFile(true);
                    backupWxFile(true);
                }
                // Reached for any combination, including none checked, so confirming always closes
                // the screen.
                finish();
                break;
        }
    }

    /**
     * 微信照片
     */
    private void backupWxImage(boolean isSaveDb) {
        WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime
                ("image", MediaItem.STATUS_NO_BACKUP);
        // With isSaveDb true and a pending image found, it broadcasts the start action, records an
        // uploading entry and raises the transfer flag; with none found it does nothing. With
        // false, the stop action is broadcast and a paused entry is recorded only if something is
        // still pending.
        if (isSaveDb) {
            if (wxFileItem != null) {
                sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
                addTransferItem("WX/image", TransferItem.STATUS_UPLOADING, isSaveDb);
                AppSettings.setTransferImg(true);
            }
        } else {
            // The stop broadcast goes out even when nothing is pending.
            sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
            if (wxFileItem != null) {
                addTransferItem("WX/image", TransferItem.STATUS_UPLOADING_PAUSE,
                        isSaveDb);
            }
        }
    }

    /**
     * 微信视频
     */
    private void backupWxVideo(boolean isSaveDb) {
        WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime
                ("video", MediaItem.STATUS_NO_BACKUP);
        // Same flow as the image method, but it queries the video bucket and records under
        // "WX/video".
        if (isSaveDb) {
            if (wxFileItem != null) {
                sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
                addTransferItem("WX/video", TransferItem.STATUS_UPLOADING, isSaveDb);
                // setTransferImg is also called here and in the file method, so image, video and
                // file backups all raise one shared flag.
                AppSettings.setTransferImg(true);
            }
        } else {
            sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
            if (wxFileItem != null) {
                addTransferItem("WX/video", TransferItem.STATUS_UPLOADING_PAUSE,
                        isSaveDb);
            }
        }
    }

    /**
     * 微信文件
     */
    private void backupWxFile(boolean isSaveDb) {
        // Same pattern as backupWxImage; the lookup here checks the "other", "amr" and "txt" buckets.
        WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime
                (Arrays.asList("other", "amr", "txt"), MediaItem.STATUS_NO_BACKUP);
        if (isSaveDb) {
            if (wxFileItem != null) {
                sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
                addTransferItem("WX/other", TransferItem.STATUS_UPLOADING, isSaveDb);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
            if (wxFileItem != null) {
                addTransferItem("WX/other", TransferItem.STATUS_UPLOADING_PAUSE,
                        isSaveDb);
            }
        }
    }

    /**
     * 添加备份记录
     */
    private void addTransferItem(String fileId, int status, boolean isSaveDb) {
        // Used only by the final WeChat-file branch below. It holds the same three buckets that
        // backupWxFile queries.
        List<String> bucketsList = new ArrayList<>();
        bucketsList.add("other");
        bucketsList.add("amr");
        bucketsList.add("txt");
        TransferItem transferItem = new TransferItem();
        transferItem.setFileId(fileId);
        // Starting status comes from the caller. Each branch below replaces it with the complete
        // status when nothing is pending.
        transferItem.setStatus(status);
        // fileId selects the category by exact string match, and each branch takes its display
        // name from a string resource.
        if (fileId.equals("PV/image")) {
            transferItem.setName(getString(R.string.pv_image_title));
            MediaItem imgPendingItem = MediaItemManager.getInstance().findFirstByFolderAndStatus
                    ("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            List<MediaItem> imgPendingItemList = MediaItemManager.getInstance().queryByFolderAndStatus("image",
                    PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            transferItem.setNeedTime(imgPendingItemList.size() + "");
            if (null == imgPendingItem) {
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                transferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                transferItem.setSize(imgPendingItem.getSize());
            }
        } else if (fileId.equals("PV/video")) {
            transferItem.setName(getString(R.string.pv_video_title));
            MediaItem videoPendingItem = MediaItemManager.getInstance().findFirstByFolderAndStatus
                    ("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            if (null == videoPendingItem) {
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                transferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                transferItem.setSize(videoPendingItem.getSize());
            }
            List<MediaItem> videoPendingItemList = MediaItemManager.getInstance().queryByFolderAndStatus
                    ("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            transferItem.setNeedTime(videoPendingItemList.size() + "");
        } else if (fileId.equals("WX/image")) {
            transferItem.setName(getString(R.string.wx_photo_title));
            WXFileItem wxImgPendingItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime
                    ("image", MediaItem.STATUS_NO_BACKUP);
            List<WXFileItem> wxImgPendingItemList = WXFileItemDataManager.getInstance().listByBucketAndMime
                    ("image", WXFileItem.STATUS_NO_BACKUP);
            // needTime holds the pending count as text, so three pending images give "3". The size
            // is taken from the first pending item. With none pending, the entry is marked
            // complete with the current date-time and needTime becomes "0".
            transferItem.setNeedTime(wxImgPendingItemList.size() + "");
            if (null == wxImgPendingItem) {
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                transferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                transferItem.setSize(wxImgPendingItem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            transferItem.setName(getString(R.string.wx_video_title));
            WXFileItem wxVideoPendingItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime
                    ("video", MediaItem.STATUS_NO_BACKUP);
            // Same rule as the image branch, except that the count query runs after the status is
            // decided; the order does not change the result.
            if (null == wxVideoPendingItem) {
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                transferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                transferItem.setSize(wxVideoPendingItem.getSize());
            }
            List<WXFileItem> wxVideoPendingItemList = WXFileItemDataManager.getInstance().listByBucketAndMime
                    ("video", WXFileItem.STATUS_NO_BACKUP);
            transferItem.setNeedTime(wxVideoPendingItemList.size() + "");
        } else {//WX文件
            transferItem.setName(getString(R.string.wx_file_title));
            WXFileItem wxFilePendingItem = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime
                    (bucketsList, MediaItem.STATUS_NO_BACKUP);
            if (null == wxFilePendingItem) {
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                transferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                transferItem.setSize(wxFilePendingItem.getSize());
            }

            List<WXFileItem> wxFilePendingItemList = WXFileItemDataManager.getInstance().listByBucketsAndMime
                    (bucketsList, WXFileItem.STATUS_NO_BACKUP);
            transferItem.setNeedTime(wxFilePendingItemList.size() + "");
        }
        // Progress starts at zero and the cancel flag is cleared on every entry, whatever the
        // branch.
        transferItem.setPercent(0.00);
        transferItem.setIscancel(false);
        // Starting calls pass true and go through saveOrMergeItem. Pausing calls pass false and go
        // through mergeItemStatus.
        if (isSaveDb) {
            TransferItemManager.getInstance().saveOrMergeItem(transferItem);
        } else {
            TransferItemManager.getInstance().mergeItemStatus(transferItem);
        }
    }
}
