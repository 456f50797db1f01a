/*
 * Tracks files in a greenDAO table keyed by absolute path, with the same lazy DAO setup and
 * clearInstance reset as MediaItemManager. addFile stores a row only when its path is new, and
 * removeMissingFiles walks the whole table and drops rows whose file no longer exists. After
 * clearInstance, the methods that check the DAO for null do nothing or return null, but getAll and
 * removeMissingFiles do not check.
 */
package com.quarinor.phicloud.data;

import com.admin.greendaodemo.db.gen.WxCacheBeanDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.WxCacheBean;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.util.List;

public class WxCacheManager {
    private static WxCacheManager  instance;
    private static WxCacheBeanDao wxCacheDao;

    public static WxCacheManager getInstance() {
        if (instance == null) {
            if(BaseApplication.getInstance().getDaoSession()==null){
                String userId = UserSession.getUid();
                BaseApplication.getInstance().initDaoSession(userId);
            }
            wxCacheDao = BaseApplication.getInstance().getDaoSession().getWxCacheBeanDao();
            instance = new WxCacheManager();
        }
        return instance;
    }


    public static void clearInstance() {
        if (instance != null) {
            instance = null;
            wxCacheDao = null;
        }
    }

    public WxCacheBean getByPath(String path) {
        WxCacheBean wxCacheBean = null;
        if(wxCacheDao != null){
            List<WxCacheBean> items = wxCacheDao.queryBuilder().where(WxCacheBeanDao.Properties.Path.eq(path)).build().list();
            // Returns the first row with this path, or null; it also returns null when the DAO has
            // been cleared.
            wxCacheBean =  (items.size() == 0 ? null : items.get(0));
        }
        return wxCacheBean;
    }

    public void deleteById(long id) {
        if(wxCacheDao != null){
            wxCacheDao.deleteByKey(id);
        }

    }

    public void saveIfNotExists(WxCacheBean wxCacheBean) {
        if (wxCacheDao != null) {
            // When the path already exists, the new bean is dropped rather than merged into the
            // stored row.
            if (getByPath(wxCacheBean.getPath()) == null) {
                wxCacheDao.insert(wxCacheBean);
            }
        }
    }

    public void addFile(java.io.File file,String mimeType) {

        // if you find the data insert it to database.(if you find the file in
        // device's filesystem)
        WxCacheBean wxCacheBean = new WxCacheBean();
        // file needs a parent directory, because getParentFile returns null for a bare relative
        // name.
        String dirPath = file.getParentFile().getAbsolutePath();
        wxCacheBean.setName(file.getName());
        wxCacheBean.setPath(file.getAbsolutePath());
        wxCacheBean.setmTime(file.lastModified());
        wxCacheBean.setBunketName(dirPath);
        // The byte count is stored as text, so a missing file gives "0".
        wxCacheBean.setSize(file.length() + "");
        wxCacheBean.setMime(mimeType);
        saveIfNotExists(wxCacheBean);

    }

    public void deleteByPath(String path) {
        WxCacheBean wxCacheBean = getByPath(path);
        if(wxCacheBean != null){
            // Only the first row with this path is removed.
            deleteById(wxCacheBean.getId());
        }
    }

    public List<WxCacheBean> getAll() {
        return wxCacheDao.loadAll();
    }

    public void removeMissingFiles() {
        // The whole table is loaded at once, and rows are deleted one by one while the loop walks
        // the loaded list, not the live table.
        List<WxCacheBean> items = getAll();
        for (WxCacheBean wxCacheBean : items) {
            java.io.File file = new java.io.File(wxCacheBean.getPath());
            if (!file.exists()) {
                deleteByPath(file.getPath());
            }
        }
    }

}
