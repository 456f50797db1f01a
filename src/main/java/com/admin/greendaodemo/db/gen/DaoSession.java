package com.admin.greendaodemo.db.gen;

import com.quarinor.phicloud.bean.ContainerBundleBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.bean.WxCacheBean;

import java.util.Map;

import org.a.a.b.d;
import org.a.a.c_2;

/**
 * Holds one DAO per entity. Each DAO is built from its own config, taken from the map passed in.
 */
public class DaoSession extends c_2 {

    private final org.a.a.c.a_2 containerBundleBeanDaoConfig;
    private final org.a.a.c.a_2 fileItemDaoConfig;
    private final org.a.a.c.a_2 folderTempBeanDaoConfig;
    private final org.a.a.c.a_2 mediaItemDaoConfig;
    private final org.a.a.c.a_2 transferItemDaoConfig;
    private final org.a.a.c.a_2 wxCacheBeanDaoConfig;
    private final org.a.a.c.a_2 wxFileItemDaoConfig;

    private final ContainerBundleBeanDao containerBundleBeanDao;
    private final FileItemDao fileItemDao;
    private final FolderTempBeanDao folderTempBeanDao;
    private final MediaItemDao mediaItemDao;
    private final TransferItemDao transferItemDao;
    private final WxCacheBeanDao wxCacheBeanDao;
    private final WXFileItemDao wxFileItemDao;

    public DaoSession(org.a.a.a.a_2 db, d type, Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for every DAO class. A missing key makes get return
        // null, and the a() call then throws NullPointerException.
        containerBundleBeanDaoConfig = daoConfigMap.get(ContainerBundleBeanDao.class).a();
        containerBundleBeanDaoConfig.a(type);

        fileItemDaoConfig = daoConfigMap.get(FileItemDao.class).a();
        fileItemDaoConfig.a(type);

        folderTempBeanDaoConfig = daoConfigMap.get(FolderTempBeanDao.class).a();
        folderTempBeanDaoConfig.a(type);

        mediaItemDaoConfig = daoConfigMap.get(MediaItemDao.class).a();
        mediaItemDaoConfig.a(type);

        transferItemDaoConfig = daoConfigMap.get(TransferItemDao.class).a();
        transferItemDaoConfig.a(type);

        wxCacheBeanDaoConfig = daoConfigMap.get(WxCacheBeanDao.class).a();
        wxCacheBeanDaoConfig.a(type);

        wxFileItemDaoConfig = daoConfigMap.get(WXFileItemDao.class).a();
        wxFileItemDaoConfig.a(type);

        // Each config is prepared above before its DAO is built, because the DAO constructor takes
        // that config.
        containerBundleBeanDao = new ContainerBundleBeanDao(containerBundleBeanDaoConfig, this);
        fileItemDao = new FileItemDao(fileItemDaoConfig, this);
        folderTempBeanDao = new FolderTempBeanDao(folderTempBeanDaoConfig, this);
        mediaItemDao = new MediaItemDao(mediaItemDaoConfig, this);
        transferItemDao = new TransferItemDao(transferItemDaoConfig, this);
        wxCacheBeanDao = new WxCacheBeanDao(wxCacheBeanDaoConfig, this);
        wxFileItemDao = new WXFileItemDao(wxFileItemDaoConfig, this);

        // Links each entity class to its DAO. Every DAO created above needs a line here.
        a(ContainerBundleBean.class, containerBundleBeanDao);
        a(FileItem.class, fileItemDao);
        a(FolderTempBean.class, folderTempBeanDao);
        a(MediaItem.class, mediaItemDao);
        a(TransferItem.class, transferItemDao);
        a(WxCacheBean.class, wxCacheBeanDao);
        a(WXFileItem.class, wxFileItemDao);
    }
    
    /**
     * Calls c() on every config. A DAO added to this session must also be added here, or its
     * config is skipped.
     */
    public void clearIdentityScopes() {
        containerBundleBeanDaoConfig.c();
        fileItemDaoConfig.c();
        folderTempBeanDaoConfig.c();
        mediaItemDaoConfig.c();
        transferItemDaoConfig.c();
        wxCacheBeanDaoConfig.c();
        wxFileItemDaoConfig.c();
    }

    public FileItemDao getFileItemDao() {
        return fileItemDao;
    }

    public FolderTempBeanDao getFolderTempBeanDao() {
        return folderTempBeanDao;
    }

    public MediaItemDao getMediaItemDao() {
        return mediaItemDao;
    }

    public TransferItemDao getTransferItemDao() {
        return transferItemDao;
    }

    public WxCacheBeanDao getWxCacheBeanDao() {
        return wxCacheBeanDao;
    }

    public WXFileItemDao getWXFileItemDao() {
        return wxFileItemDao;
    }

}
