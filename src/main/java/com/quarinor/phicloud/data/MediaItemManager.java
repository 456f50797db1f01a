/*
 * Indexes media files on the device in a greenDAO table, one row per absolute path, with columns
 * for the parent directory (bunketName), the mime type and the backup status. addFile builds a row
 * from a File and stores it through saveIfNotExists, which uses getByPath to avoid a second row
 * for the same path. removeMissingFiles later deletes rows whose file is gone. The query methods
 * take a directory list as one comma-joined string and turn it into an IN filter.
 */
package com.quarinor.phicloud.data;

import android.util.Log;

import com.admin.greendaodemo.db.gen.MediaItemDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaItemManager {
    private static MediaItemManager  instance;
    private static MediaItemDao mediaItemDao;

    public static MediaItemManager getInstance() {
        if (instance == null) {
            if(BaseApplication.getInstance().getDaoSession()==null){
                String userId = UserSession.getUid();
                BaseApplication.getInstance().initDaoSession(userId);
            }
            mediaItemDao = BaseApplication.getInstance().getDaoSession().getMediaItemDao();
            instance = new MediaItemManager();
        }
        return instance;
    }


    public static void clearInstance() {
        if (instance != null) {
            instance = null;
            MediaItemManager.mediaItemDao = null;
        }
    }

    /**
     * 根据目录和类型查询
     * @param dirKeys 目录，以逗号分隔
     * @param mime 类型
     * @return 符合的数据
     */
    public List<MediaItem> queryByStatuses(String dirKeys,String mime) {
        // dirKeys is expected to end with a comma, and the last character is cut before splitting.
        // For example, "/sdcard/DCIM,/sdcard/Pictures," becomes the two names /sdcard/DCIM and
        // /sdcard/Pictures. A string with no comma is used whole, as one directory.
        if(dirKeys.contains(",")){
            dirKeys = dirKeys.substring(0,dirKeys.length()-1);
        }
        String[] bunketNames = dirKeys.split(",");
        List<String> dirNames = Arrays.asList(bunketNames);
        // The two conditions are ANDed: a row must have this mime and a bunketName in the list.
        return mediaItemDao.queryBuilder().where(MediaItemDao.Properties.mime.eq(mime),MediaItemDao.Properties.bunketName.in(dirNames)).build().list();
    }

    public List<MediaItem> queryByBucket(String mime) {
        return mediaItemDao.queryBuilder().where(MediaItemDao.Properties.mime.eq(mime)).build().list();
    }

    public List<MediaItem> queryByBucketAndFolder(String mime, String folder) {
        // folder is matched against the backupStatus column, not against a directory.
        return mediaItemDao.queryBuilder().where(MediaItemDao.Properties.mime.eq(mime),MediaItemDao.Properties.backupStatus.eq(folder)).build().list();
    }

    public List<MediaItem> queryByFolderAndStatus(String mime,String dirKeys, String folder) {
        if(dirKeys.contains(",")){
            dirKeys = dirKeys.substring(0,dirKeys.length()-1);
        }
        String[] bunketNames = dirKeys.split(",");
        List<String> dirNames = Arrays.asList(bunketNames);
        List<MediaItem> items = mediaItemDao.queryBuilder().where(MediaItemDao.Properties.backupStatus.eq(folder),MediaItemDao.Properties.mime.eq(mime),MediaItemDao.Properties.bunketName.in(dirNames)).build().list();
        Log.i("xu","queryByFolderAndStatus size:"+items.size());
        return items;
    }

    public MediaItem findFirstByFolderAndStatus(String mime,String dirKeys, String folder) {
        if(dirKeys.contains(",")){
            dirKeys = dirKeys.substring(0,dirKeys.length()-1);
        }
        String[] bunketNames = dirKeys.split(",");
        List<String> dirNames = Arrays.asList(bunketNames);
        // limit(1) fetches at most one row, and the method returns null when no row matches.
        List<MediaItem> items = mediaItemDao.queryBuilder().where(MediaItemDao.Properties.backupStatus.eq(folder),MediaItemDao.Properties.mime.eq(mime),MediaItemDao.Properties.bunketName.in(dirNames)).limit(1).build().list();
        return (items.size() == 0 ? null : items.get(0));
    }


    public void update(MediaItem mediaItem){
        mediaItemDao.update(mediaItem);
    }

    /**
     * 去掉手机上不存在的文件数据
     */
    public void removeMissingFiles(String dirKeys) {
        // Returns quietly when clearInstance has dropped the DAO and getInstance has not been
        // called since.
        if (mediaItemDao == null) {
            Log.w("MediaItemSQLDataManager", "mediaItemDao is null");
            return;
        }
        if(dirKeys.contains(",")){
            dirKeys = dirKeys.substring(0,dirKeys.length()-1);
        }
        String[] bunketNames = dirKeys.split(",");
        List<String> dirNames = Arrays.asList(bunketNames);
        List<MediaItem> items = mediaItemDao.queryBuilder().where(MediaItemDao.Properties.bunketName.in(dirNames)).build().list();
        for (MediaItem mediaItem : items) {
            // Each stored path is checked on the file system, and a row whose file no longer
            // exists is removed by its path.
            File file = new File(mediaItem.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }


    public void deleteByPath(String path) {
        MediaItem mediaItem = getByPath(path);
        // Only the first row with this path is deleted.
        if(mediaItemDao != null && mediaItem != null){
            deleteById(mediaItem.getId());
            getByPath(path);
        }
    }

    public MediaItem getByPath(String path) {
        List<MediaItem> items = mediaItemDao.queryBuilder().where(MediaItemDao.Properties.path.eq(path)).build().list();
        return (items.size() == 0 ? null : items.get(0));
    }

    public void saveIfNotExists(MediaItem mediaItem) {
        if (mediaItemDao != null) {
            // The path is the uniqueness test: an item whose path is already stored is dropped,
            // not updated.
            if (getByPath(mediaItem.getPath()) == null) {
                mediaItemDao.insert(mediaItem);
            }
        }
    }

    public void deleteById(long id) {
        mediaItemDao.deleteByKey(id);
    }

    public void addFile(java.io.File file,String mimeType) {

        // if you find the data insert it to database.(if you find the file in
        // device's filesystem)
        MediaItem mediaItem = new MediaItem();
        // file must have a parent directory; for a bare relative name, getParentFile returns null
        // and this line throws.
        String dirPath = file.getParentFile().getAbsolutePath();
        mediaItem.setName(file.getName());
        // The size is stored as decimal text, so a 2048-byte file gives "2048" and a file that
        // does not exist gives "0".
        mediaItem.setSize(file.length() + "");
        mediaItem.setPath(file.getAbsolutePath());
        // New rows start as not backed up, which is the value the backupStatus queries above
        // filter on.
        mediaItem.setBackupStatus(MediaItem.STATUS_NO_BACKUP);
        mediaItem.setmTime(file.lastModified());
        mediaItem.setBunketName(dirPath);
        mediaItem.setMime(mimeType);
        saveIfNotExists(mediaItem);

    }
}
