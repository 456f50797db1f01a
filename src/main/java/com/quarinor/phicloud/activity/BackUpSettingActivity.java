/*
 * Shows the backup settings screen, where four check boxes mirror AppSettings flags for automatic
 * photo backup, automatic video backup, Wi-Fi-only backup and pausing by charge level, and each
 * change is written back to AppSettings. Turning photo or video backup on broadcasts a load
 * action. Turning it off broadcasts stop actions and, through updateImageBackup or
 * updateVideoBackup, records a paused transfer entry via queueTransfer when unbacked media remain
 * in the chosen folder. The two album rows open ChooseAlbumActivity with type "photo" or "video".
 * The boolean extra read in onCreate decides whether result 2001 is returned when the screen
 * closes.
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
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;

public class BackUpSettingActivity extends BaseActivity implements
	CompoundButton.OnCheckedChangeListener {
	
	// 是否从MAINACTIVITY中打开
	private boolean fromMainActivity = false;

	/**
	 * The check boxes for cb1 to cb4, assigned in initViews; onCheckedChanged reads their ids to
	 * pick a case.
	 */
	private CheckBox photoCheckBox, videoCheckBox, thirdCheckBox, fourthCheckBox;

	/**
	 * Builds one aggregate TransferItem, "PV/image" or "PV/video", and hands it to
	 * TransferItemManager. needTime holds the count, as a string, of MediaItems still in
	 * STATUS_NO_BACKUP in the folder saved under the backup folder preference, so 12 pending
	 * photos give "12". If no pending item is found, the passed status is replaced by
	 * STATUS_UPLOAD_COMPLETE and the current time is stamped. Otherwise the size comes from the
	 * first pending item. Any other fileId leaves the name, size and needTime unset.
	 */
	private void queueTransfer(String fileId, int status,
			boolean isOpen) {

		TransferItem item = new TransferItem();
		item.setFileId(fileId);
		item.setStatus(status);
		if(fileId.equals("PV/image")){
			item.setName(getString(R.string.pv_image_title));
			MediaItem mi = MediaItemManager.getInstance()
					.findFirstByFolderAndStatus(
							"image",
							PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,""),
							MediaItem.STATUS_NO_BACKUP);
			item.setNeedTime(MediaItemManager.getInstance()
							.queryByFolderAndStatus("image",PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,""),MediaItem.STATUS_NO_BACKUP).size() + "");
			if(mi==null){
				item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				item.setDate(DateUtils.getCurrentDateTime());
			}else{
				item.setSize(mi.getSize());
			}
			
		}else if(fileId.equals("PV/video")){
			item.setName(getString(R.string.pv_video_title));
			MediaItem mi = MediaItemManager.getInstance()
					.findFirstByFolderAndStatus(
							"video",
							PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,""),
							MediaItem.STATUS_NO_BACKUP);
			if(mi==null){
				item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
				item.setDate(DateUtils.getCurrentDateTime());
			}else{
				item.setSize(mi.getSize());
			}
			item.setNeedTime(MediaItemManager.getInstance()
					.queryByFolderAndStatus("video",PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,""),MediaItem.STATUS_NO_BACKUP).size() + "");
		}
		
		item.setPercent(0.0);
		item.setIscancel(false);
		// A checked box saves or merges the whole item; an unchecked one only merges its status
		// into the stored entry.
		if(isOpen){
			TransferItemManager.getInstance()
					.saveOrMergeItem(item);
		}else{
			TransferItemManager.getInstance()
			.mergeItemStatus(item);
		}

	}
	/**
	 * Looks up the first unbacked image so that both branches know whether anything remains.
	 * Checking starts the backup only when such an image exists. Unchecking always broadcasts the
	 * stop action, but writes a paused entry only when images remain. onCheckedChanged calls this
	 * only from its unchecked branch.
	 */
	private void updateImageBackup(boolean isChecked) {
		MediaItem mi = MediaItemManager.getInstance()
				.findFirstByFolderAndStatus(
						"image",
						PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,""),
						MediaItem.STATUS_NO_BACKUP);
		if (isChecked) {
			if(mi!=null){
				Intent mIntent = new Intent();
				mIntent.setAction("start_image_backup_action");
				sendBroadcast(mIntent);
				queueTransfer("PV/image", TransferItem.STATUS_UPLOADING,isChecked);
				AppSettings.setTransferImg(true);
			}
			
		} else {
			Intent mIntent = new Intent();
			mIntent.setAction("stop_image_backup_action");
			sendBroadcast(mIntent);
			
			if(mi!=null){
				queueTransfer("PV/image", TransferItem.STATUS_UPLOADING_PAUSE,isChecked);
			}
		}
	}
	/**
	 * Same flow as updateImageBackup for videos, using the video folder preference and the
	 * "PV/video" entry.
	 */
	private void updateVideoBackup(boolean isChecked) {
		MediaItem mi = MediaItemManager.getInstance()
				.findFirstByFolderAndStatus(
						"video",
						PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,""),
						MediaItem.STATUS_NO_BACKUP);
		if (isChecked) {
			if(mi!=null){
				Intent mIntent = new Intent();
				mIntent.setAction("start_video_backup_action");
				sendBroadcast(mIntent);
				
				queueTransfer("PV/video", TransferItem.STATUS_UPLOADING,isChecked);
				AppSettings.setTransferImg(true);
			}
			
		} else {
			Intent mIntent = new Intent();
			mIntent.setAction("stop_video_backup_action");
			sendBroadcast(mIntent);
			
			if(mi!=null){
				queueTransfer("PV/video", TransferItem.STATUS_UPLOADING_PAUSE,isChecked);
			}
		}
	}
	
	/**
	 * A missing extra defaults to false, so no result code is set on leaving.
	 */
	private void readIntentExtras() {
		fromMainActivity = getIntent()
				.getBooleanExtra("from_back_main_activity", false);
	}

	/**
	 * Listeners are attached before the stored values are applied, so these setChecked calls may
	 * fire onCheckedChanged. Each case compares with the same AppSettings value it was set from,
	 * so these first calls find no change and send nothing.
	 */
	private void initViews() {
		titleBar.setCenterText(getString(R.string.back_up_setting));
		titleBar.setLeftImag(R.mipmap.back);
		
		titleBar.leftImage.setOnClickListener(this);
		
		findViewById(R.id.rl_r1).setOnClickListener(this);
		findViewById(R.id.rl_r2).setOnClickListener(this);
		
		photoCheckBox = (CheckBox) findViewById(R.id.cb1);
		videoCheckBox = (CheckBox) findViewById(R.id.cb2);
		thirdCheckBox = (CheckBox)findViewById(R.id.cb3);
		fourthCheckBox = (CheckBox)findViewById(R.id.cb4);
		
		photoCheckBox.setOnCheckedChangeListener(this);
		videoCheckBox.setOnCheckedChangeListener(this);
		thirdCheckBox.setOnCheckedChangeListener(this);
		fourthCheckBox.setOnCheckedChangeListener(this);

		photoCheckBox.setChecked(AppSettings.isAutoBackupPhoto());
		videoCheckBox.setChecked(AppSettings.isAutoBackupVideo());
		thirdCheckBox.setChecked(AppSettings.isBackupOnlyInWifi());
		fourthCheckBox.setChecked(AppSettings.isAutoPauseBackupByCharge());
	}

	@Override
	public void onBackPressed() {
		// Result 2001 is set only when the screen was opened from the main screen, and before
		// the screen finishes.
		if (fromMainActivity) {
			setResult(2001);
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case acts only when the new state differs from the stored flag, so setting a box to
		// its current value is ignored.
		switch (buttonView.getId()) {
		case R.id.cb1: // 自动备份相片
			// Checking only broadcasts a load request. The flag is saved after the broadcasts and
			// the backup update in either direction.
			if(AppSettings.isAutoBackupPhoto() != isChecked){
				if (isChecked) {
					sendBroadcast(new Intent("load_photo_backup_db_action"));
				} else {
					sendBroadcast(new Intent("stop_load_photo_backup_db_action"));
					ToastUtils.showShortToastText("自动备份相册已关闭");
					updateImageBackup(isChecked);
				}
				AppSettings.setAutoBackupPhoto(isChecked);
			}
			break;
		case R.id.cb2: // 自动备份视频
			if(AppSettings.isAutoBackupVideo() != isChecked){
				if (isChecked) {
					sendBroadcast(new Intent("load_video_backup_db_action"));
				} else {
					sendBroadcast(new Intent("stop_load_video_backup_db_action"));
					ToastUtils.showShortToastText("自动备份视频已关闭");
					updateVideoBackup(isChecked);
				}
				AppSettings.setAutoBackupVideo(isChecked);
			}
			break;
		case R.id.cb3: // 只有在wifi环境中才开始备份
			if(AppSettings.isBackupOnlyInWifi() != isChecked){
				AppSettings.setBackupOnlyInWifi(isChecked);
			}
			break;
		case R.id.cb4:// 电量过低时只暂停备份
			if(AppSettings.isAutoPauseBackupByCharge() != isChecked){
				AppSettings.setAutoPauseBackupByCharge(isChecked);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Matches onBackPressed: result 2001 is set only when the screen was opened from the main
		// screen.
		case R.id.title_left_img:
			if(fromMainActivity){
				setResult(2001);
			}
			this.finish();
			break;

		case R.id.rl_r1://选择备份的相册
			startActivity(new Intent(this, ChooseAlbumActivity.class)
		.putExtra("type", "photo"));
			break;
		case R.id.rl_r2://选择备份的视频相册
			startActivity(new Intent(this, ChooseAlbumActivity.class)
			.putExtra("type", "video"));
			break;
		}
	}

	/**
	 * readIntentExtras runs before any click can arrive, and setContentView must come before
	 * initViews, which looks up the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_back_up);
		readIntentExtras();
		initViews();
	}

}
