/*
 * Keeps a database table of local file records through a greenDAO WXFileItemDao, held in static
 * fields behind a lazily created singleton. getInstance initializes the DAO session with the uid
 * from UserSession when none exists. release drops both the instance and the DAO, so the next
 * getInstance fetches the DAO again from the current session. addFile writes records through
 * saveIfAbsent, which treats the absolute path as a record's identity, and records are removed by
 * id or path. removeMissingFiles prunes records whose files no longer exist on disk.
 */
package com.quarinor.phicloud.data;

import android.util.Log;

import com.admin.greendaodemo.db.gen.WXFileItemDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.UserSession;

import org.greenrobot.greendao.Property;

import java.io.File;
import java.util.List;

/**
 * 微信文件数据缓存
 */
public class WXFileItemDataManager {
    private static WXFileItemDataManager instance;
    private static WXFileItemDao itemDao;

    public static WXFileItemDataManager getInstance() {
        if (instance == null) {
            if (BaseApplication.getInstance().getDaoSession() == null) {
                BaseApplication.getInstance().initDaoSession(UserSession.getUid());
            }

            itemDao = BaseApplication.getInstance().getDaoSession().getWXFileItemDao(); // 主要是获取会话
            instance = new WXFileItemDataManager();
        }
        return instance;
    }

    /**
     * Both static fields are cleared together, so the next getInstance rebuilds the instance and
     * looks up the DAO again.
     */
    public static void release() {
        if (instance != null) {
            instance = null;
            itemDao = null;
        }
    }

    public List<WXFileItem> listByBucketAndMime(String bucketName, String mime) {
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.eq(bucketName),
                WXFileItemDao.Properties.BackupStatus.eq(mime)).build().list();
        return items;
    }

    public List<WXFileItem> listByBucketsAndMime(List<String> buckets, String mime) {
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.in(buckets),
                WXFileItemDao.Properties.BackupStatus.eq(mime)).build().list();
        return items;
    }

    // 按id删除item
    public void deleteById(long id) {
        // Without a DAO, the delete is skipped silently.
        if (null != itemDao) {
            itemDao.deleteByKey(Long.valueOf(id));
        }
    }

    public void saveIfAbsent(WXFileItem item) {
        if (itemDao != null) {
            // Check-then-insert by path: when a record for the path already exists, nothing is
            // written, and the stored record keeps its fields.
            WXFileItem wxFileItem = findByPath(item.getPath());
            if (wxFileItem == null) {
                itemDao.insert(item); // 不存在时才保存
            }
        } else {
            Log.w("WXItemSQLDataManager", "wxFileItemDao is null");
        }
    }

    public void addFile(File file, String mime) {
        WXFileItem item = new WXFileItem();
        // The bucket name is the parent directory's absolute path, and the size is stored as a
        // decimal string of the byte length, e.g. 2048 becomes "2048". Every new record starts as
        // STATUS_NO_BACKUP.
        String bucketName = file.getParentFile().getAbsolutePath();
        item.setName(file.getName());
        String itempath = file.getAbsolutePath();
        item.setPath(itempath);
        item.setBackupStatus(WXFileItem.STATUS_NO_BACKUP);
        item.setmTime(file.lastModified());
        item.setBunketName(bucketName);
        item.setSize(file.length() + "");
        item.setMime(mime);
        saveIfAbsent(item);
    }

    public void deleteByPath(String path) {
        WXFileItem item = findByPath(path);
        // An unknown path is a no-op; a match is deleted by its id.
        if (item != null) {
            deleteById(item.getId());
        }
    }

    public WXFileItem findFirstByBucketAndMime(String bucketName, String mime) {
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.eq(bucketName),
                WXFileItemDao.Properties.BackupStatus.eq(mime)).limit(1).build().list();
        // Limited to one row; returns null rather than an empty list when nothing matches.
        return items.size() == 0 ? null : items.get(0);
    }

    public WXFileItem findFirstByBucketsAndMime(List<String> buckets, String mime) {
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.in(buckets),
                WXFileItemDao.Properties.BackupStatus.eq(mime)).limit(1).build().list();
        return items.size() == 0 ? null : items.get(0);
    }

    public List<WXFileItem> listByBucket(String bucketName) {
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.eq(bucketName)).build().list();
        Log.i("xu", "size:" + items.size());
        return items;
    }

    public void updateItem(WXFileItem item) {
        itemDao.update(item);
    }

    public List<WXFileItem> listAll() {
        return itemDao.loadAll();
    }

    /**
     * find items by name from database
     */
    public List<WXFileItem> searchByName(String name) {
        StringBuilder pattern = new StringBuilder();
        // The name is wrapped in % for a substring LIKE match, e.g. "doc" becomes "%doc%" and
        // matches "mydoc.pdf"; a % or _ inside the name also acts as a wildcard.
        pattern.append("%").append(name).append("%");
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Name.like(pattern.toString())).build().list();
        return items;
    }

    public WXFileItem findByPath(String path) {
        if (itemDao != null) {
            List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Path.eq(path)).build().list();
            // When several records share the path, the first one returned wins; the result is null
            // when none match or when no DAO is bound.
            return items.size() == 0 ? null : items.get(0);
        } else {
            return null;
        }
    }

    public void removeMissingFiles() {
        List<WXFileItem> items = listAll();
        for (WXFileItem item : items) {
            // Each missing file costs a lookup plus a delete, since deleteByPath searches by path
            // again.
            File file = new File(item.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }

    public long getLatestModifiedTime(String bucketName) {
        // Rows come newest first by MTime and only one is fetched, so that row holds the latest
        // time.
        List<WXFileItem> items = itemDao.queryBuilder().where(WXFileItemDao.Properties.Mime.eq(bucketName))
                .orderDesc(new Property[]{WXFileItemDao.Properties.MTime}).limit(1).build().list();
        // With no records, the current time is returned rather than 0.
        if (items == null || items.size() == 0) {
            return System.currentTimeMillis();
        }
        return items.get(0).getmTime();
    }

    public void resetBackupStatus(String bucketName) {
        // Each record is updated separately, one write per row.
        for (WXFileItem bean : listByBucket(bucketName)) {
            bean.setBackupStatus(WXFileItem.STATUS_NO_BACKUP);
            updateItem(bean);
        }
    }

}
