/*
 * Runs an image backup scan as an AsyncTask in two phases. On the worker thread it reads the
 * stored comma list of folders, registers each matching file directly inside them with
 * MediaItemManager under type "image", and then prunes records whose files are gone. On the main
 * thread it asks MediaItemManager whether any image is still unbacked, and uses the answer to
 * update the transfer store and possibly broadcast. The phases pass nothing to each other but a
 * null result; they share only the media and transfer stores and the folder preference.
 */
package com.quarinor.phicloud.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.tencent.mm.opensdk.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans the folders listed under BACKUP_IMAGE_FOLDER_PATH_KEY on a background thread. Afterwards it either
 * removes the waiting PV/image transfer entry or queues one and starts image backup.
 */
public class ImageScanTask extends AsyncTask<String, Integer, Integer> {

    /**
     * 解析文件夹路径
     */
    private List<String> parseFileList(String default_item) {
        List<String> items = new ArrayList<String>();
        // A null or empty preference yields an empty list, so the scan loop does nothing.
        if (!TextUtils.isEmpty(default_item)) {
            // the stored value ends with a trailing separator
            String val = default_item.substring(0, default_item.length() - 1);
            // For example, "/sdcard/A,/sdcard/B," loses its last character and splits into
            // "/sdcard/A" and "/sdcard/B". The last character is dropped whatever it is, so the
            // stored list must end with a comma or its final path loses a letter.
            String[] filestring = val.split(",");
            for (int i = 0; i < filestring.length; i++) {
                items.add(filestring[i]);
            }
        }
        return items;
    }

    /**
     * Builds a transfer-list entry for the pseudo-paths "PV/image" or "PV/video"; any other path
     * gets only fileId, status, percent 0 and the cancel flag. When isSave is true the entry goes
     * through saveOrMergeItem, otherwise through mergeItemStatus.
     */
    private void addTransferItem(String path, int progress, boolean isSave) {
        TransferItem item = new TransferItem();
        item.setFileId(path);
        item.setStatus(progress);
        if (path.equals("PV/image")) {
            item.setName(BaseApplication.getInstance().getString(R.string.pv_image_title));
            MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            List<MediaItem> needItems = MediaItemManager.getInstance().queryByFolderAndStatus("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            // needTime carries the pending image count as text, so three unbacked files give "3".
            item.setNeedTime("" + needItems.size());
            // When nothing is pending, the passed status is overridden to complete and the date is
            // stamped. Otherwise the size comes from the first pending item.
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(mediaItem.getSize());
            }
        } else if (path.equals("PV/video")) {
            item.setName(BaseApplication.getInstance().getString(R.string.pv_video_title));
            MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(mediaItem.getSize());
            }
            item.setNeedTime("" + MediaItemManager.getInstance().queryByFolderAndStatus("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP).size());
        }
        item.setPercent(0.0d);
        item.setIscancel(false);
        if (isSave) {
            TransferItemManager.getInstance().saveOrMergeItem(item);
        } else {
            TransferItemManager.getInstance().mergeItemStatus(item);
        }
    }

    /**
     * 扫描图片
     */
    protected Integer scanImages(String... params) {
        // Only the direct children of each folder are examined; subfolders are neither entered nor
        // added.
        List<String> dirs = parseFileList(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""));
        for (int index = 0; index < dirs.size(); index++) {
            List<String> imageList = new ArrayList<String>();
            File dirs_file = new File(dirs.get(index));
            if (dirs_file.exists()) {
                File[] files = dirs_file.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read, so
                // such entries are skipped.
                if (files != null) {
                    for (File file : files) {
                        // Cancelling ends only the current folder's loop. Later folders are still
                        // scanned and removeMissingFiles still runs.
                        if (isCancelled()) {
                            break;
                        }
                        // Every extension test ignores case, so "A.JPG" and "A.PNG" are both
                        // added.
                        if (!file.isDirectory() && (file.getName().toLowerCase().endsWith(".jpg")
                                || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".gif")
                                || file.getName().toLowerCase().endsWith(".bmp") || file.getName().toLowerCase().endsWith(".tiff")
                                || file.getName().toLowerCase().endsWith(".jpeg"))) {
                            imageList.add(file.getAbsolutePath());
                            MediaItemManager.getInstance().addFile(file, "image");
                        }
                    }
                }
            }
        }
        // Runs once after all folders, with the raw stored list, to drop records whose files no
        // longer exist.
        MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""));
        // The result is always null, and that null is what onPostExecute receives.
        return null;
    }

    /**
     * 处理结果
     */
    protected void handleScanResult(Integer result) {
        super.onPostExecute(result);
        // Runs on the main thread. A null here means no image in the configured folders still
        // awaits backup.
        MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
        if (mediaItem == null) {
            // Only waiting PV/WX entries are examined, and of those only the "PV/image" one is
            // removed.
            List<TransferItem> items = TransferItemManager.getInstance().getUploadWaitingPvWxItems();
            for (TransferItem item : items) {
                if (item.getFileId().equals("PV/image")) {
                    TransferItemManager.getInstance().deleteById(item.getId());
                }
            }
            AppSettings.setTransferImg(false);
        } else {
            // A pending item exists, so addTransferItem keeps this uploading status and fills in
            // size and count. The broadcast that follows is what starts the upload.
            addTransferItem("PV/image", TransferItem.STATUS_UPLOADING, true);
            BaseApplication.getInstance().sendBroadcast(new Intent().setAction("start_image_backup_action"));
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return scanImages(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Not reached after cancel, because AsyncTask calls onCancelled instead; no transfer entry
        // is then added or removed.
        handleScanResult(result);
    }

    @Override
    protected void onCancelled() {
        Log.i("xu", "onCancelled");
        super.onCancelled();
    }

}
