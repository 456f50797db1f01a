/*
 * Keeps FolderTempBean rows, which are looked up by key or by a substring of their path, through a
 * lazily fetched greenDAO DAO. getInstance first creates the application session for the current
 * user id when none exists, then takes the DAO from it. Once set, the instance and the DAO stay
 * for the rest of the process, because nothing in this class resets them.
 */
package com.quarinor.phicloud.data;

import android.text.TextUtils;
import android.util.Log;

import com.admin.greendaodemo.db.gen.FolderTempBeanDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class FolderTempManager {
    private static FolderTempManager            instance;
    private static FolderTempBeanDao folderTempDao;

    public static FolderTempManager getInstance() {
        if (instance == null) {
            if (BaseApplication.getInstance().getDaoSession() == null) {
                String userId = UserSession.getUid();
                BaseApplication.getInstance().initDaoSession(userId);
            }
            folderTempDao = BaseApplication.getInstance().getDaoSession().getFolderTempBeanDao();
            instance = new FolderTempManager();
        }
        return instance;
    }

    public FolderTempBean getByKey(String key) {
        // Returns the first row with this key, or null when none exists; any further rows with the
        // same key are ignored.
        List<FolderTempBean> folderTempBeanList = folderTempDao.queryBuilder().where(FolderTempBeanDao.Properties.key.eq(key)).list();
        if (folderTempBeanList == null || folderTempBeanList.size() == 0) {
            return null;
        }else{
            return folderTempBeanList.get(0);
        }
    }


    public void insert(FolderTempBean bean){
        folderTempDao.insert(bean);
    }


    public void deleteMoveFiles(ArrayList<MoveFileBean> moveFiles) {
        // A null list does nothing, and beans with a null or empty key are skipped.
        if (moveFiles == null) return;
        try {
            for (int i = 0; i < moveFiles.size(); i++) {
                if (TextUtils.isEmpty(moveFiles.get(i).getKey())){
                    continue;
                }
                String key = moveFiles.get(i).getKey();
                /*根据唯一标识查出用户数据库中对应的数据并删除*/
                ArrayList<FolderTempBean> itemTemps = (ArrayList<FolderTempBean>) folderTempDao.queryBuilder().where(FolderTempBeanDao.Properties.key.eq(key)).list();
                if(itemTemps!=null&&itemTemps.size()>0){
                    for(int item=0;item<itemTemps.size();item++){
                        Log.i("fcr", "删除 item:::" + itemTemps.get(item).toString());
                        folderTempDao.delete(itemTemps.get(item));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void saveOrUpdate(FolderTempBean folderTempBean){
        ArrayList<FolderTempBean> items = (ArrayList<FolderTempBean>) folderTempDao.queryBuilder().where(FolderTempBeanDao.Properties.key.eq(folderTempBean.getKey())).list();
        if(items!=null&&items.size()>0){
            // This is the same key-based upsert as in FileItemManager: a bean without an id takes
            // the first matching row's id, so update overwrites that row.
            if (folderTempBean.getId() == null) {
                folderTempBean.setId(items.get(0).getId());
            }
            folderTempDao.update(folderTempBean);
        }else {
            folderTempDao.insert(folderTempBean);
        }
    }

    /**
     *根据路径包含删除相关数据
     * @param contains
     */
    public void deleteByPathContains(String contains) {
        // The whole table is loaded and filtered in memory by a plain substring test. For example,
        // contains "/a/b" deletes rows with path "/a/b/c" and also "/a/bc".
        ArrayList<FolderTempBean> items = (ArrayList<FolderTempBean>)folderTempDao.queryBuilder().build().list();
        if(items != null){
            Log.i("Fcr","items:::" + items.size());
            for(int i=0;i<items.size();i++){
                // Rows with a null or empty path are skipped, so contains is never called on null.
                if(TextUtils.isEmpty(items.get(i).getPath())){
                    continue;
                }
                Log.i("Fcr","item:::"+items.get(i));
                if(items.get(i).getPath().contains(contains)){
                    folderTempDao.delete(items.get(i));
                }
            }
        }
    }
}
