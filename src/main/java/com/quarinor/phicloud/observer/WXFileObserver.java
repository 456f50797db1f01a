/*
 * Watches two WeChat message folders and turns new files into backup work. Events are resolved
 * against every child folder. Created files go through WxFileUploadTask, which waits for writing
 * to finish and filters out temporary names. A MOVED_FROM event for a "_tmp" name in Download
 * handles the same name without that suffix. handleFile records each file by category, and if the
 * matching setting, an idle uploader and the Wi-Fi check allow it, it broadcasts a start action
 * and saves a TransferItem.
 */
package com.quarinor.phicloud.observer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;
import com.quarinor.phicloud.util.FileUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forwards create and move events from child observers on the Download and WeiXin folders under
 * AppConstants.WECHAT_MSG_DIR. Because the overridden startWatching never calls super, this object's own root is
 * not watched.
 */
public class WXFileObserver extends FileObserver {

    private final String tag = "WXFileObserver";
    /**
     * Volatile so that onEvent, which runs on FileObserver's event thread, sees the null set by
     * stopWatching. The copy-on-write list lets loops already running in onEvent finish while
     * stopWatching clears it.
     */
    private volatile List<WxDirectoryObserver> watchers = new CopyOnWriteArrayList<>();
    private String userDir;

    /**
     * Returns the name of the first directory under WECHAT_MSG_DIR, in listFiles order, whose name
     * is 32 characters long. Returns null if the folder is missing, cannot be listed or has no
     * such directory.
     */
    private String findWxUserDir() {
        //查找所在目录下md5 命名的为用户目录
        File file = new File(AppConstants.WECHAT_MSG_DIR);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        if (f.getName().length() == 32) {
                            return f.getName();
                        }
                    }
                }
            }
        }
        return null;
    }

    public WXFileObserver(String root) {
        super(root, FileObserver.CREATE | FileObserver.MOVED_FROM);
        userDir = findWxUserDir();
    }


    /**
     * 保存item
     */
    private void saveItem(TransferItem item) {
        TransferItemManager.getInstance().saveOrMergeItem(item);
    }

    /**
     * The category comes from FileUtil.getMediaCategory on the file name: "image" and "video" each
     * have their own id, setting and uploader, and anything else goes to the "WX/other" branch.
     * needTime is the number of same-category items still at STATUS_NO_BACKUP after this file is
     * added, for example 4 unsent items including this one gives "4". Any exception is printed and
     * ends the handling.
     */
    private void handleFile(File file) {
        TransferItem transferItem = new TransferItem();
        try {
            WXFileItemDataManager.getInstance().addFile(file, FileUtil.getMediaCategory(file.getName()));
            int needTime = WXFileItemDataManager.getInstance()

                    .listByBucketAndMime(FileUtil.getMediaCategory(file.getName()), WXFileItem.STATUS_NO_BACKUP).size();
            int totalCount = WXFileItemDataManager.getInstance().listByBucket(FileUtil.getMediaCategory(file.getName())).size();
            transferItem.setNeedTime("" + needTime);
            transferItem.setSize("" + file.length());
            transferItem.setPercent(0);
            transferItem.setStatus(TransferItem.STATUS_UPLOADING);
            switch (FileUtil.getMediaCategory(file.getName())) {
                case "image":
                    transferItem.setFileId("WX/" + "image");
                    transferItem.setName(BaseApplication.getInstance()
                            .getString(R.string.wx_photo_title));
                    if (AppSettings.isAutoWxPhoto()
                            && !BackupService.getWxPhotoUploader().isUploading()
                            && BackupConditions.checkWifiBackupSilently()) {
                        // The broadcast is sent before the item is saved, and no item is saved if
                        // any condition fails.
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("start_wx_image_backup_action"));
                        saveItem(transferItem);
                    }

                    break;
                case "video":
                    transferItem.setName(BaseApplication.getInstance().getString(R.string.wx_video_title));
                    transferItem.setFileId("WX/" + "video");
                    if (AppSettings.isAutoWxVideo()
                            && !BackupService.getWxVideoUploader().isUploading()
                            && BackupConditions.checkWifiBackupSilently()) {
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("start_wx_video_backup_action"));
                        saveItem(transferItem);
                    }

                    break;
                default:
                    transferItem.setName(BaseApplication.getInstance().getString(R.string.wx_file_title));
                    transferItem.setFileId("WX/" + "other");
                    if (AppSettings.isAutoWxFile()
                            && !BackupService.getWxFileUploader().isUploading()
                            && BackupConditions.checkWifiBackupSilently()) {
                        BaseApplication.getInstance().sendBroadcast(new Intent().setAction("start_wx_file_backup_action"));
                        saveItem(transferItem);
                    }
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int event, String path) {
        // Read once into a local variable so that a concurrent stopWatching, which sets the field
        // to null, cannot break the loops below.
        List<WxDirectoryObserver> current = watchers;
        if (current == null) {
            return;
        }
        // Masking with ALL_EVENTS drops flag bits outside the event set, so an event that carries
        // extra flags still matches its case.
        switch (event & FileObserver.ALL_EVENTS) {

            // Every child is visited, but only the Download folder qualifies. Example:
            // "doc.pdf_tmp" gives ".../Download/doc.pdf_tmp", and removing the last four
            // characters gives ".../Download/doc.pdf", which is handled if it exists. Names
            // without a dot are ignored.
            case FileObserver.MOVED_FROM:
                Log.i(tag, "MOVED_FROM");
                for (WxDirectoryObserver wxDirectoryObserver : current) {
                    String directoryPath = wxDirectoryObserver.getPath();
                    String filePath = directoryPath + "/" + path;
                    File f = new File(filePath);
                    if (wxDirectoryObserver.getPath().equals(AppConstants.WECHAT_MSG_DIR + "Download")) {
                        if (path.endsWith("_tmp")) {
                            if (path.contains(".")) {

                                String val = filePath.substring(0, filePath.length() - 4);
                                File file = new File(val);
                                if (file.exists()) {
                                    handleFile(file);
                                }
                            }
                        }
                    }

                }
                break;

            case FileObserver.CREATE:
                // The event carries only a bare name, so it is joined to each child's folder and a
                // task starts only where the file exists; a name that exists in both folders
                // starts two tasks.
                for (WxDirectoryObserver wxDirectoryObserver : current) {
                    String filePath = wxDirectoryObserver.getPath() + "/" + path;
                    File f = new File(filePath);
                    if (f.exists()) {
                        Log.i(tag, "path:" + wxDirectoryObserver.getPath() + "/" + path);
                        new WxFileUploadTask(f).execute(new String[0]);
                    }
                }
                break;
        }
    }

    @Override
    public void startWatching() {
        // Builds the same WECHAT_MSG_DIR + "Download" string that onEvent compares against, so the
        // two must be kept identical.
        watchers.add(new WxDirectoryObserver(AppConstants.WECHAT_MSG_DIR + "Download"));
        watchers.add(new WxDirectoryObserver(AppConstants.WECHAT_MSG_DIR + "WeiXin"));
        if (!TextUtils.isEmpty(userDir)) {
        }

        for (WxDirectoryObserver watcher : watchers) {
            watcher.startWatching();
        }

    }

    @Override
    public void stopWatching() {

        // Once the field is null, onEvent returns early for any event that arrives late.
        if (watchers != null) {
            for (WxDirectoryObserver watcher : watchers) {
                watcher.stopWatching();
            }
            watchers.clear();
            watchers = null;
        }

    }


    /**
     * Child watcher for one folder with the same CREATE and MOVED_FROM mask. It keeps its own copy
     * of the path because the outer onEvent needs it to rebuild full paths.
     */
    class WxDirectoryObserver extends FileObserver {
        private String path;

        public WxDirectoryObserver(String path) {
            super(path, FileObserver.CREATE | FileObserver.MOVED_FROM);
            this.path = path;
        }


        public String getPath() {
            return path;
        }

        @Override
        public void onEvent(int event, String path) {
            // Events with a null name are dropped, because the outer handler joins the name into a
            // path.
            if (path != null) {
                WXFileObserver.this.onEvent(event, path);
            }
        }
    }


    class WxFileUploadTask extends AsyncTask {
        private File file;

        public WxFileUploadTask(File file) {
            this.file = file;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Runs inside doInBackground. It waits for FileUtil.waitForFileStable, then handles the
         * file only if the name contains a dot, does not end with ".tmp" or "_tmp", does not start
         * with "tmp", and the file still exists. Example: "a.jpg_tmp" is skipped here and left for
         * the MOVED_FROM branch to handle as "a.jpg".
         */
        protected Integer backupFile(String... params) {
            //判断文件是否写入完成
            FileUtil.waitForFileStable(file);

            if (file.getName().contains(".")) {
                if (!file.getName().endsWith(".tmp")
                        && !file.getName().startsWith("tmp")
                        && !file.getName().endsWith("_tmp")
                        && file.exists()) {
                    handleFile(file);
                }
            }


            return null;

        }


        /**
         * Runs on the main thread after backupFile with a null result, and broadcasts
         * update_wx_db_action whether or not the file passed the filters.
         */
        protected void notifyWxDbUpdate(Integer integer) {

            super.onPostExecute(integer);
            BaseApplication.getInstance().sendBroadcast(
                    new Intent("update_wx_db_action"));
        }


        @Override
        protected Object doInBackground(Object[] params) {
            return backupFile((String[]) params);
        }

        @Override
        protected void onPostExecute(Object object) {
            notifyWxDbUpdate((Integer) object);
        }
    }


}
