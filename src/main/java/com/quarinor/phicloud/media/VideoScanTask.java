/*
 * Scans the configured video folders with the same two-phase shape as the image scan. The worker
 * thread registers matching files with MediaItemManager under type "video" and prunes vanished
 * ones. The main thread then either clears the waiting "PV/video" transfer entry or records one
 * and broadcasts the start action. Compared with the image scan, the extension test treats letter
 * case differently and the file loop has no cancellation check.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Same flow as the image scan, applied to BACKUP_VIDEO_FOLDER_PATH_KEY, using the "PV/video" entry and
 * start_video_backup_action.
 */
public class VideoScanTask extends AsyncTask<String, Integer, Integer> {

    /**
     * 解析文件夹路径
     */
    private List<String> parseFileList(String default_item) {
        List<String> items = new ArrayList<String>();
        // A null or empty preference gives an empty folder list, so nothing is scanned.
        if (!TextUtils.isEmpty(default_item)) {
            // the stored value ends with a trailing separator
            String val = default_item.substring(0, default_item.length() - 1);
            // For example, "/m/Movies,/m/Camera," loses its trailing comma and becomes two
            // folders.
            String[] filestring = val.split(",");
            for (int i = 0; i < filestring.length; i++) {
                items.add(filestring[i]);
            }
        }
        return items;
    }

    /**
     * In this task it is called only with "PV/video" and isSave true, so the entry is saved or
     * merged through saveOrMergeItem.
     */
    private void addTransferItem(String path, int progress, boolean isSave) {
        TransferItem item = new TransferItem();
        item.setFileId(path);
        item.setStatus(progress);
        if (path.equals("PV/image")) {
            item.setName(BaseApplication.getInstance().getString(R.string.pv_image_title));
            MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            List<MediaItem> needItems = MediaItemManager.getInstance().queryByFolderAndStatus("image", PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            item.setNeedTime("" + needItems.size());
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(mediaItem.getSize());
            }
        } else if (path.equals("PV/video")) {
            // The video branch reads BACKUP_VIDEO_FOLDER_PATH_KEY. The status becomes complete
            // with a date when nothing is pending; otherwise the size comes from the first pending
            // video.
            item.setName(BaseApplication.getInstance().getString(R.string.pv_video_title));
            MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(mediaItem.getSize());
            }
            // needTime is the pending video count as text. It is set after the status decision,
            // and that order does not change either value.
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
     * 扫描视频
     */
    protected Integer scanVideos(String... params) {
        List<String> dirs = parseFileList(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""));
        for (int index = 0; index < dirs.size(); index++) {
            List<String> imageList = new ArrayList<String>();
            File dirs_file = new File(dirs.get(index));
            if (dirs_file.exists()) {
                // Only files directly inside each folder are considered. A null from listFiles,
                // for a path that is unreadable or not a directory, skips that folder.
                File[] files = dirs_file.listFiles();
                if (files != null) {
                    // There is no isCancelled check here, so a cancelled task still scans every
                    // folder before returning.
                    for (File file : files) {
                        String fileName = file.getName();
                        // prefix is the text after the last dot. With no dot, lastIndexOf gives -1
                        // and prefix is the whole name, so a file named "demomp4" also passes the
                        // mp4 test.
                        String prefix = fileName.substring(fileName.lastIndexOf(".") + 1);
                        prefix = prefix.toLowerCase();
                        // Only the mp4 test ignores case, so "clip.MP4" matches. The other tests
                        // are exact, so "a.flv" matches but "a.FLV" does not; only MPEG and F4V
                        // are listed in both cases.
                        if (!file.isDirectory() && (prefix.endsWith("mp4") || file.getName().endsWith(".flv") || file.getName().endsWith(".mkv")
                                || file.getName().endsWith(".m3u8") || file.getName().endsWith(".wmv") || file.getName().endsWith(".mpeg")
                                || file.getName().endsWith(".MPEG") || file.getName().endsWith(".avi") || file.getName().endsWith(".3gp")
                                || file.getName().endsWith(".mov") || file.getName().endsWith(".f4v") || file.getName().endsWith(".F4V")
                                || file.getName().endsWith(".rmvb"))) {
                            imageList.add(file.getAbsolutePath());
                            MediaItemManager.getInstance().addFile(file, "video");
                        }
                    }
                }
            }

        }
        // Prunes records for vanished files once all folders have been scanned.
        MediaItemManager.getInstance().removeMissingFiles(PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""));
        return null;
    }

    /**
     * 处理结果
     */
    protected void handleScanResult(Integer result) {
        super.onPostExecute(result);
        // Main-thread check: null means no video in the configured folders still awaits backup.
        MediaItem mediaItem = MediaItemManager.getInstance().findFirstByFolderAndStatus("video", PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""), MediaItem.STATUS_NO_BACKUP);
        if (mediaItem == null) {
            List<TransferItem> items = TransferItemManager.getInstance().getUploadWaitingPvWxItems();
            for (TransferItem item : items) {
                // Only the waiting "PV/video" entry is removed; a waiting "PV/image" entry in the
                // same list is left alone.
                if (item.getFileId().equals("PV/video")) {
                    TransferItemManager.getInstance().deleteById(item.getId());
                }
            }
            // Clears the same flag, through setTransferImg, that the image task clears.
            AppSettings.setTransferImg(false);
        } else {
            // A pending video exists, so the entry keeps uploading status. The broadcast then
            // starts the video backup.
            addTransferItem("PV/video", TransferItem.STATUS_UPLOADING, true);
            BaseApplication.getInstance().sendBroadcast(new Intent().setAction("start_video_backup_action"));
        }
    }

    @Override
    protected Integer doInBackground(String... params) {
        return scanVideos(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Skipped on cancel, since AsyncTask then calls onCancelled instead.
        handleScanResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
