/*
 * Wraps the greenDAO FileItem table for folder listings, where each row is found by its own key or
 * by its folder, a parentkey plus a path. getInstance lazily takes the DAO from the application's
 * session, first creating that session for the current user id when none exists. clearInstance
 * drops both the instance and the DAO, so the next call rebinds to whatever session is current.
 * The delete and update methods support moving files: rows leave their old folder by key, and
 * updateInBackground clears a target folder before writing the moved items into it.
 */
package com.quarinor.phicloud.data;

import android.util.Log;

import com.admin.greendaodemo.db.gen.FileItemDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class FileItemManager {
    /**
     * volatile, together with the double check in getInstance, lets threads skip the lock once the
     * instance is published; fileItemDao is assigned before instance, so a thread that sees the
     * instance also sees the DAO.
     */
    private static volatile FileItemManager instance;
    private static FileItemDao fileItemDao;

    public static FileItemManager getInstance() {
        if (instance == null) {
            synchronized (FileItemManager.class) {
                if (instance == null) {
                    if (BaseApplication.getInstance().getDaoSession() == null) {
                        String userId = UserSession.getUid();
                        BaseApplication.getInstance().initDaoSession(userId);
                    }
                    fileItemDao = BaseApplication.getInstance().getDaoSession().getFileItemDao();
                    instance = new FileItemManager();
                }
            }
        }
        return instance;
    }


    public static void clearInstance() {
        if (instance != null) {
            instance = null;
            // Both must be cleared together, because getInstance only refetches the DAO when
            // instance is null.
            FileItemManager.fileItemDao = null;
        }
    }


    /**
     * 根据父路径和key来查找文件列表
     */
    public List<FileItem> queryByParentAndPath(String key, String path) {
        Log.i("fcr_myfile_sql", "queryMyFileByParent ---parentKey:::" + key + ",parentPath::::" + path);
        // The two where calls are ANDed, so only rows whose path and parentkey both match are
        // returned.
        return fileItemDao.queryBuilder().where(FileItemDao.Properties.path.eq(path)).where(FileItemDao.Properties.parentkey.eq(key)).list();
    }


    public void saveOrUpdate(FileItem fileItem) {
        // Rows are matched by key alone, whatever folder they sit in.
        ArrayList<FileItem> items = (ArrayList<FileItem>) fileItemDao.queryBuilder().where(FileItemDao.Properties.key.eq(fileItem.getKey())).list();
        if (items != null && items.size() > 0) {
            // An item without an id borrows the id of the first stored row with the same key, so
            // update targets that row; an id the caller already set is kept.
            if (fileItem.getId() == null) {
                fileItem.setId(items.get(0).getId());
            }
            fileItemDao.update(fileItem);
        } else {
            fileItemDao.insert(fileItem);
        }
    }


    /**
     * 移动文件时的数据库操作：
     * 将黑名单中的文件从父目录中删除
     * 根据文件的唯一标识和父目录key删除对应数据
     */
    public void deleteBlackList(final ArrayList<FileItem> items, final String parentKey) {
        // The whole loop runs in one transaction, so all the per-row deletes commit together.
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    /**
                     * 根据文件的唯一标识获得当前文件夹中对应的数据
                     */
                    String key = items.get(i).getKey();
                    // Only rows with this key inside parentKey are removed; the same key under
                    // another folder stays.
                    ArrayList<FileItem> items = (ArrayList<FileItem>) fileItemDao.queryBuilder().where(FileItemDao.Properties.parentkey.eq(parentKey)).where(FileItemDao.Properties.key.eq(key)).list();
                    if (items != null && items.size() > 0) {
                        Log.i("fcr", "deleteBlackList items:::" + items.size());
                        for (int i2 = 0; i2 < items.size(); i2++) {
                            fileItemDao.deleteInTx(new FileItem[]{items.get(i2)});
                        }
                    }
                }
            }
        });
    }

    /**
     * 移动文件时的数据库操作：
     * 将白名单中的文件从父目录中删除
     */
    public void deleteWhiteList(final ArrayList<MoveFileBean> items, final String parentKey) {
        // Unlike deleteBlackList, this loop has no shared transaction, so each delete commits on
        // its own; only each bean's key is read.
        for (int i = 0; i < items.size(); i++) {
            String key = items.get(i).getKey();
            ArrayList<FileItem> fList = (ArrayList<FileItem>) fileItemDao.queryBuilder().where(FileItemDao.Properties.parentkey.eq(parentKey)).where(FileItemDao.Properties.key.eq(key)).list();
            if (fList != null && fList.size() > 0) {
                Log.i("fcr", "deleteWhiteList items:::" + fList.size());
                for (int i2 = 0; i2 < fList.size(); i2++) {
                    fileItemDao.deleteInTx(new FileItem[]{fList.get(i2)});
                }
            }
        }
    }

    /**
     * 根据父key和路径删除数据
     */
    public void deleteByParentAndPath(final String parentKey, final String path) {
        Log.i("fcr_", "deleteByPath start");
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                ArrayList<FileItem> items = (ArrayList<FileItem>) fileItemDao.queryBuilder().where(FileItemDao.Properties.parentkey.eq(parentKey)).where(FileItemDao.Properties.path.eq(path)).list();
                if (items != null && items.size() > 0) {
                    for(int i=0;i<items.size();i++){
                        fileItemDao.deleteInTx(new FileItem[]{items.get(i)});
                    }
                }
                Log.i("fcr_", "deleteByPath end");
            }
        });
    }


    /**
     * 修改父目录
     */
    public void updateParentAndPath(ArrayList<FileItem> items, String parentKey, String path) {
        Log.i("fcr_", "updateListData start");
        for (int i = 0; i < items.size(); i++) {
            FileItem fileItem = items.get(i);
            fileItem.setParentkey(parentKey);
            fileItem.setPath(path);
            // insertOrReplace writes by primary key and replaces the stored row, so an item keeps
            // its id while its folder changes.
            fileItemDao.insertOrReplace(fileItem);
        }
        Log.i("fcr_", "updateListData end");
    }

    /**
     * 通过会话批量修改父目录
     *
     * @param items
     * @param parentKey
     * @param path
     */
    public void updateParentAndPathAsync(final ArrayList<FileItem> items, final String parentKey, final String path) {
        Log.i("fcr_", "updateListData start");
        // runInTx returns only after the transaction commits, so this runs on the calling thread,
        // with all writes committed together.
        fileItemDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    FileItem fileItem = items.get(i);
                    fileItem.setParentkey(parentKey);
                    fileItem.setPath(path);
                    fileItemDao.insertOrReplaceInTx(new FileItem[]{fileItem});
                }
            }
        });
        Log.i("fcr_", "updateListData end");
    }

    /**
     * 手动new一个线程
     * 先删除当前目录数据再修改父目录
     *
     * @param items
     * @param parentKey
     * @param path
     */
    public void updateInBackground(final ArrayList<FileItem> items, final String parentKey, final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Order matters: the target folder's old rows are deleted first and the moved
                    // items are written afterwards, since the reverse order would delete the items
                    // just written. The two calls are separate transactions, so an exception in
                    // the second leaves the old rows already deleted; exceptions are only logged.
                    deleteByParentAndPath(parentKey, path);
                    updateParentAndPathAsync(items, parentKey, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("fcr", "eeee::" + e.toString());
                }
            }
        }).start();
    }

}
