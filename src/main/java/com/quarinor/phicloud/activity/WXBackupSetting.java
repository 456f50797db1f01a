/*
 * Links five check boxes to backup switches kept in AppSettings. For the image, video and file
 * switches, a change is turned into start or stop broadcasts plus an entry in the transfer list.
 * onCheckedChanged acts only when a box differs from the stored value, so the setChecked calls in
 * initViews, which restore stored values, trigger no backup. Each per-kind setter asks
 * WXFileItemDataManager for the first item not yet backed up, and addTransferItem builds a
 * TransferItem from those pending items and hands it to TransferItemManager. disableIfNoWeChat
 * turns off every box when the source directory is missing.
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
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This screen sets automatic backup of images, videos and files from the directory at
 * AppConstants.WECHAT_MSG_DIR. It also sets two limits: Wi-Fi only and while charging. Every value is kept
 * in AppSettings.
 */
public class WXBackupSetting extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private CheckBox imageCheck;
	private CheckBox videoCheck;
	private CheckBox fileCheck;
	/**
	 * Box cb4, the Wi-Fi only limit.
	 */
	private CheckBox extraCheck;
	/**
	 * Box cb5, the charging limit.
	 */
	private CheckBox otherCheck;

	/**
	 * Builds the transfer list entry for one backup kind. The fileId picks the kind: "WX/image"
	 * and "WX/video" are matched exactly, and any other value is treated as files from the other,
	 * amr and txt buckets. needTime holds the count of items not yet backed up as a string, and
	 * size comes from the first such item. For example, 3 pending images give needTime "3". When
	 * nothing is pending, the status is forced to upload complete and stamped with the current
	 * time. needAdd chooses between saveOrMergeItem and mergeItemStatus.
	 */
	private void addTransferItem(String fileId, int status, boolean needAdd) {
		List<String> mimeList = new ArrayList<>();
		mimeList.add("other");
		mimeList.add("amr");
		mimeList.add("txt");
		fileId.substring(fileId.indexOf("/") + 1);
		TransferItem item = new TransferItem();
		item.setFileId(fileId);
		item.setStatus(status);

		if (fileId.equals("WX/image")) {
			item.setName(getString(R.string.wx_photo_title));
			WXFileItem localFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image", MediaItem.STATUS_NO_BACKUP);
			item.setNeedTime(WXFileItemDataManager.getInstance().listByBucketAndMime("image", WXFileItem.STATUS_NO_BACKUP).size() + "");
			if (localFileItem == null) {
				item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				item.setDate(DateUtils.getCurrentDateTime());
			} else {
				item.setSize(localFileItem.getSize());
			}

		} else if (fileId.equals("WX/video")) {
			item.setName(getString(R.string.wx_video_title));
			WXFileItem localFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("video", MediaItem.STATUS_NO_BACKUP);
			if (localFileItem == null) {
				item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				item.setDate(DateUtils.getCurrentDateTime());
			} else {
				item.setSize(localFileItem.getSize());
			}
			item.setNeedTime(WXFileItemDataManager.getInstance().listByBucketAndMime("video", WXFileItem.STATUS_NO_BACKUP).size() + "");

		} else {
			item.setName(getString(R.string.wx_file_title));
			WXFileItem localFileItem = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(mimeList, MediaItem.STATUS_NO_BACKUP);
			if (localFileItem == null) {
				item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				item.setDate(DateUtils.getCurrentDateTime());
			} else {
				item.setSize(localFileItem.getSize());
			}
			item.setNeedTime(WXFileItemDataManager.getInstance().listByBucketsAndMime(mimeList, WXFileItem.STATUS_NO_BACKUP).size() + "");
		}
		// Every entry starts at zero percent and not cancelled, whatever status it was given.
		item.setPercent(0.0);
		item.setIscancel(false);

		if (needAdd) {
			TransferItemManager.getInstance().saveOrMergeItem(item);
		} else {
			TransferItemManager.getInstance().mergeItemStatus(item);
		}
	}

	/**
	 * When checked, the start broadcast and uploading entry happen only if an image is pending;
	 * the setting itself has already been saved by the caller. When unchecked, the stop broadcast
	 * is always sent, and a paused entry is written only if something is pending.
	 */
	private void setImageBackup(boolean isChecked) {
		WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("image", MediaItem.STATUS_NO_BACKUP);
		if (isChecked) {
			if (wxFileItem != null) {
				sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
				addTransferItem("WX/image", TransferItem.STATUS_UPLOADING, isChecked);
				AppSettings.setTransferImg(true);
			}
		} else {
			sendBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
			if (wxFileItem != null) {
				addTransferItem("WX/image", TransferItem.STATUS_UPLOADING_PAUSE, isChecked);
			}
		}
	}

	/**
	 * Same rules as setImageBackup, applied to the video bucket.
	 */
	private void setVideoBackup(boolean isChecked) {
		WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketAndMime("video", MediaItem.STATUS_NO_BACKUP);
		if (isChecked) {
			if (wxFileItem != null) {
				sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
				addTransferItem("WX/video", TransferItem.STATUS_UPLOADING, isChecked);
				AppSettings.setTransferImg(true);
			}
		} else {
			sendBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
			if (wxFileItem != null) {
				addTransferItem("WX/video", TransferItem.STATUS_UPLOADING_PAUSE, isChecked);
			}
		}
	}

	private void setFileBackup(boolean isChecked) {
		// The other, amr and txt buckets decide whether file backup starts or its entry is updated.
		WXFileItem wxFileItem = WXFileItemDataManager.getInstance().findFirstByBucketsAndMime(Arrays.asList("other", "amr", "txt"), MediaItem.STATUS_NO_BACKUP);
		if (isChecked) {
			if (wxFileItem != null) {
				sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
				// "WX/other" matches neither exact id in addTransferItem, so it takes the branch
				// for the three file buckets.
				addTransferItem("WX/other", TransferItem.STATUS_UPLOADING, isChecked);
				AppSettings.setTransferImg(true);
			}
		} else {
			sendBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
			if (wxFileItem != null) {
				addTransferItem("WX/other", TransferItem.STATUS_UPLOADING_PAUSE, isChecked);
			}
		}
	}

	private void initViews() {
		titleBar.setCenterText(getString(R.string.wx_back_up_setting));
		titleBar.setLeftImag(R.mipmap.back);
		titleBar.leftImage.setOnClickListener(this);
		imageCheck = (CheckBox) findViewById(R.id.cb1);
		videoCheck = (CheckBox) findViewById(R.id.cb2);
		fileCheck = (CheckBox) findViewById(R.id.cb3);
		extraCheck = (CheckBox) findViewById(R.id.cb4);
		otherCheck = (CheckBox) findViewById(R.id.cb5);

		// Listeners are attached before the stored values are restored. The equality check in
		// onCheckedChanged is what keeps this restore from starting or stopping backups.
		imageCheck.setOnCheckedChangeListener(this);
		videoCheck.setOnCheckedChangeListener(this);
		fileCheck.setOnCheckedChangeListener(this);
		extraCheck.setOnCheckedChangeListener(this);
		otherCheck.setOnCheckedChangeListener(this);

		imageCheck.setChecked(AppSettings.isAutoWxPhoto());
		videoCheck.setChecked(AppSettings.isAutoWxVideo());
		fileCheck.setChecked(AppSettings.isAutoWxFile());
		extraCheck.setChecked(AppSettings.isWxBackupOnlyInWifi());
		otherCheck.setChecked(AppSettings.isWxBackupByCharge());
	}

	/**
	 * Called after initViews, so the disabled boxes still show the stored values.
	 */
	private void disableIfNoWeChat() {
		if (!isWeChatInstalled()) {
			ToastUtils.showShortToastText(getString(R.string.no_wx_tips));
			imageCheck.setEnabled(false);
			videoCheck.setEnabled(false);
			fileCheck.setEnabled(false);
			extraCheck.setEnabled(false);
			otherCheck.setEnabled(false);
		}
	}

	/**
	 * The app counts as installed only if the directory at AppConstants.WECHAT_MSG_DIR exists on
	 * storage.
	 */
	private boolean isWeChatInstalled() {
		File file = new File(AppConstants.WECHAT_MSG_DIR);
		return file.exists();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb1:
			// Skips the work when the box already matches the stored value, which avoids repeat
			// broadcasts and toasts for a state that did not change.
			if (AppSettings.isAutoWxPhoto() != isChecked) {
				if (isChecked) {
					ToastUtils.showShortToastText("微信图片备份已开启");
				} else {
					ToastUtils.showShortToastText("微信图片备份已关闭");
				}
				AppSettings.setAutoWxPhoto(isChecked);
				setImageBackup(isChecked);
			}
			break;
		case R.id.cb2:
			if (AppSettings.isAutoWxVideo() != isChecked) {
				if (isChecked) {
					ToastUtils.showShortToastText("微信视频备份已开启");
				} else {
					ToastUtils.showShortToastText("微信视频备份已关闭");
				}
				AppSettings.setAutoWxVideo(isChecked);
				setVideoBackup(isChecked);
			}
			break;
		case R.id.cb3:
			if (AppSettings.isAutoWxFile() != isChecked) {
				if (isChecked) {
					ToastUtils.showShortToastText("微信文件备份已开启");
				} else {
					ToastUtils.showShortToastText("微信文件备份已关闭");
				}
				AppSettings.setAutoWxFile(isChecked);
				setFileBackup(isChecked);
			}
			break;
		// The two limit boxes only store their flag; no broadcast or transfer entry follows.
		case R.id.cb4:
			if (AppSettings.isWxBackupOnlyInWifi() != isChecked) {
				AppSettings.setWxBackupOnlyInWifi(isChecked);
			}
			break;
		case R.id.cb5:
			if (AppSettings.isWxBackupByCharge() != isChecked) {
				AppSettings.setWxBackupByCharge(isChecked);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_img) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_bp_setting);
		initViews();
		// Runs after initViews so the boxes already exist when they are disabled.
		disableIfNoWeChat();
	}
}
