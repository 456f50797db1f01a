/*
 * Watches the MediaStore image or video table and, when its row count grows, treats the newest row
 * as a new file to record and possibly back up. The constructor stores a baseline count. Each
 * onChange call queries the table again, compares the result with that baseline and updates it, so
 * only growth triggers work and a shrinking table just lowers the baseline. A new file is acted on
 * only if its parent folder is in the backup-folder preference. It is then added to
 * MediaItemManager, and when auto-backup is on, the uploader is idle and BackupConditions passes,
 * a TransferItem with the pending count is saved and a backup start is signalled.
 */
package com.quarinor.phicloud.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.PrefsUtils;

import java.io.File;

public class MediaContentObserver extends ContentObserver {

    private final String logTag = "MediaContentObserver";
    /**
     * 0 selects images and 1 selects videos in onChange; the constructor counts videos for any
     * nonzero value, while onChange does nothing for values other than 0 and 1.
     */
    private int mediaType;
    private Context context;
    private Handler handler;
    /**
     * Baseline row counts from the last query; only the one matching mediaType is kept current.
     */
    private int imageCount;
    private int videoCount;


    public MediaContentObserver(Context context, Handler handler, int type) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.mediaType = type;
        // 0 = images, otherwise videos
        if (type == 0) {
            initImageCount();
        } else {
            initVideoCount();
        }

    }

    /**
     * Counts the rows of the external image table to seed imageCount. If the query fails, the
     * error is printed and the count stays 0, so the first change check treats any non-empty table
     * as growth.
     */
    private void initImageCount() {
        Cursor cursor = null;
        try {
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projImage = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(mImageUri, projImage, null, null, "datetaken DESC ");
            if (cursor != null) {
                imageCount = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks for the folder as a comma-terminated entry in the stored list. Example: with
     * "/sdcard/DCIM/Camera,/sdcard/Pictures," stored and file "/sdcard/Pictures", the text
     * "/sdcard/Pictures," is found. An entry without a trailing comma, or an empty preference,
     * never matches.
     */
    private boolean isInBackupDir(String keyBackup, String file) {
        String backupDirs = PrefsUtils.getString(keyBackup, "");
        return backupDirs.contains(file + ",");
    }

    /**
     * Same as initImageCount, but reads the external video table to seed videoCount.
     */
    private void initVideoCount() {
        Cursor cursor = null;
        try {
            Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projImage = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(mImageUri, projImage, null, null, "datetaken DESC ");
            if (cursor != null) {
                videoCount = cursor.getCount();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs uploadFile off the main thread, then broadcasts the video backup start from
     * onPostExecute on the main thread.
     */
    class VideoBackupTask extends AsyncTask {
        private File file;

        public VideoBackupTask(File file) {
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Waits for FileUtil.waitForFileStable to return, then stores the finished length on the
         * file's MediaItem so the recorded size matches the complete file; it always returns null.
         */
        protected Integer uploadFile(String... params) {
            /**判断文件是否写入完成**/
            FileUtil.waitForFileStable(file);
            //更新数据库文件大小
            MediaItem image = MediaItemManager.getInstance().getByPath(file.getAbsolutePath());
            image.setSize(file.length() + "");
            MediaItemManager.getInstance().update(image);

            if (file.getName().contains(".")) {
                if (!file.getName().endsWith(".tmp")
                        && !file.getName().startsWith("tmp")
                        && file.getName().endsWith("_tmp")) {

                }
            }


            return null;
        }

        /**
         * Receives the null result and sends start_video_backup_action only after uploadFile has
         * finished.
         */
        protected void notifyBackupDone(Integer integer) {
            super.onPostExecute(integer);
            context.sendBroadcast(new Intent().setAction("start_video_backup_action"));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The parameters come from execute(new String[0]), so the array passed in is a
            // String[] and the cast holds.
            return uploadFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            notifyBackupDone( (Integer) object);
        }
    }

    /**
     * Compares the current video count with the baseline. A drop only updates the baseline. A rise
     * reads just the first row, which the "datetaken DESC" order makes the newest entry.
     */
    private void checkVideoChange() {
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projImage = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(mImageUri, projImage, null, null, "datetaken DESC ");
        if (cursor != null) {
            if (videoCount != cursor.getCount()) {

                if (videoCount > cursor.getCount()) {
                    videoCount = cursor.getCount();
                    //删除

                } else {
                    videoCount = cursor.getCount();
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // A null path, or a path with no parent, ends the check; the cursor is
                        // closed here because this early return skips the close call further down.
                        File parent = path == null ? null : new File(path).getParentFile();
                        if (parent == null) {
                            cursor.close();
                            return;
                        }

                        if (isInBackupDir(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, parent.getAbsolutePath())) {
                            Log.i(logTag, "在备份目录下");

                            File file = new File(path);

                            MediaItemManager.getInstance().addFile(file, "video");
                            // Backup starts only if auto video backup is on, the video uploader is
                            // not transferring and the silent condition check passes; otherwise
                            // the file is only recorded.
                            if (AppSettings.isAutoBackupVideo()
                                    && !BackupService.getPvVideoUploader().isTransferring()
                                    && BackupConditions.checkBackupSilently()) {

                                TransferItem transferItem = new TransferItem();
                                transferItem.setFileId("PV/" + "video");
                                transferItem.setName(BaseApplication.getInstance().getString(R.string.pv_video_title));
                                transferItem.setStatus(TransferItem.STATUS_UPLOADING);
                                // Counts video items in the configured folders that are still
                                // STATUS_NO_BACKUP and stores the count as text, for example 3
                                // becomes "3".
                                int mCount = MediaItemManager.getInstance()
                                        .queryByFolderAndStatus("video",
                                                PrefsUtils.getString(AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, ""),
                                                MediaItem.STATUS_NO_BACKUP).size();
                                transferItem.setNeedTime(mCount + "");
                                TransferItemManager.getInstance().saveOrMergeItem(transferItem);

                                // The task waits for the file to stop changing before it
                                // broadcasts, so a video still being written does not trigger the
                                // start signal early.
                                new VideoBackupTask(file).execute(new String[0]);
                            }

                        }

                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Image version of checkVideoChange with the same count and first-row logic. It differs in
     * merging the item through mergeItemDetails and sending start_image_backup_action directly,
     * without a task that waits for the file.
     */
    private void checkImageChange() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projImage = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(mImageUri, projImage, null, null, "datetaken DESC ");
        if (cursor != null) {
            if (imageCount != cursor.getCount()) {
                if (imageCount > cursor.getCount()) {
                    imageCount = cursor.getCount();
                    //删除
                } else {
                    imageCount = cursor.getCount();
                    if (cursor.moveToNext()) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        File parent = path == null ? null : new File(path).getParentFile();
                        if (parent == null) {
                            cursor.close();
                            return;
                        }

                        if (isInBackupDir(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, parent.getAbsolutePath())) {
                            Log.i(logTag, "在备份目录下");

                            File file = new File(path);
                            MediaItemManager.getInstance().addFile(file, "image");
                            if (AppSettings.isAutoBackupPhoto()) {
                                if (!BackupService.getPvImageUploader().isTransferring()
                                        && BackupConditions.checkBackupSilently()) {
                                    TransferItem transferItem = new TransferItem();
                                    transferItem.setFileId("PV/" + "image");
                                    transferItem.setName(BaseApplication.getInstance().getString(R.string.pv_image_title));
                                    transferItem.setStatus(TransferItem.STATUS_UPLOADING);
                                    int mCount = MediaItemManager.getInstance()
                                            .queryByFolderAndStatus("image",
                                                    PrefsUtils.getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, ""),
                                                    MediaItem.STATUS_NO_BACKUP).size();
                                    transferItem.setNeedTime(mCount + "");
                                    TransferItemManager.getInstance().mergeItemDetails(transferItem);

                                    context.sendBroadcast(new Intent().setAction("start_image_backup_action"));
                                }
                            }

                        }

                    }
                }
            }
            cursor.close();
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Each call refreshes the count for only one media type; the other type's baseline is
        // never updated here.
        if (mediaType == 0) {
            checkImageChange();
        } else {
            if (mediaType == 1) {
                checkVideoChange();
            }
        }

    }
}
