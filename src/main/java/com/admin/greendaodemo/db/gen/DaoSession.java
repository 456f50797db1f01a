/*
 * Holds one DAO per entity table, each built over a session-private clone of the master's config.
 * The constructor clones the config for each DAO class and sets up an identity scope of the
 * requested type on that clone. It then builds the DAO on the clone and maps the entity class to
 * that DAO, so the session's generic entity methods can find it. clearIdentityScopes empties the
 * caches of all seven configs. The getters return DAOs that share this session's database and
 * caches.
 */
package com.admin.greendaodemo.db.gen;

import com.quarinor.phicloud.bean.ContainerBundleBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.FolderTempBean;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.bean.WxCacheBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are the cloned per-session configs. Keeping them as fields lets clearIdentityScopes
     * reach each DAO's cache later.
     */
    private final DaoConfig containerBundleBeanDaoConfig;
    private final DaoConfig fileItemDaoConfig;
    private final DaoConfig folderTempBeanDaoConfig;
    private final DaoConfig mediaItemDaoConfig;
    private final DaoConfig transferItemDaoConfig;
    private final DaoConfig wxCacheBeanDaoConfig;
    private final DaoConfig wxFileItemDaoConfig;

    private final ContainerBundleBeanDao containerBundleBeanDao;
    private final FileItemDao fileItemDao;
    private final FolderTempBeanDao folderTempBeanDao;
    private final MediaItemDao mediaItemDao;
    private final TransferItemDao transferItemDao;
    private final WxCacheBeanDao wxCacheBeanDao;
    private final WXFileItemDao wxFileItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Hands the database to the base class before any DAO is built on this session.
        super(db);

        // daoConfigMap must hold an entry for every DAO class. A missing key makes get return
        // null, and the clone() call then throws NullPointerException.
        containerBundleBeanDaoConfig = daoConfigMap.get(ContainerBundleBeanDao.class).clone();
        // Because this is a clone, the cache stays apart from other sessions made from the same
        // master. With IdentityScopeType.None, no entities are cached.
        containerBundleBeanDaoConfig.initIdentityScope(type);

        fileItemDaoConfig = daoConfigMap.get(FileItemDao.class).clone();
        fileItemDaoConfig.initIdentityScope(type);

        folderTempBeanDaoConfig = daoConfigMap.get(FolderTempBeanDao.class).clone();
        folderTempBeanDaoConfig.initIdentityScope(type);

        mediaItemDaoConfig = daoConfigMap.get(MediaItemDao.class).clone();
        mediaItemDaoConfig.initIdentityScope(type);

        transferItemDaoConfig = daoConfigMap.get(TransferItemDao.class).clone();
        transferItemDaoConfig.initIdentityScope(type);

        wxCacheBeanDaoConfig = daoConfigMap.get(WxCacheBeanDao.class).clone();
        wxCacheBeanDaoConfig.initIdentityScope(type);

        wxFileItemDaoConfig = daoConfigMap.get(WXFileItemDao.class).clone();
        wxFileItemDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config carries its identity scope, and each receives
        // this session as its owner.
        containerBundleBeanDao = new ContainerBundleBeanDao(containerBundleBeanDaoConfig, this);
        fileItemDao = new FileItemDao(fileItemDaoConfig, this);
        folderTempBeanDao = new FolderTempBeanDao(folderTempBeanDaoConfig, this);
        mediaItemDao = new MediaItemDao(mediaItemDaoConfig, this);
        transferItemDao = new TransferItemDao(transferItemDaoConfig, this);
        wxCacheBeanDao = new WxCacheBeanDao(wxCacheBeanDaoConfig, this);
        wxFileItemDao = new WXFileItemDao(wxFileItemDaoConfig, this);

        // Keyed by entity class, so a call such as insert(entity) on the session is routed to the
        // DAO for that object's class.
        registerDao(ContainerBundleBean.class, containerBundleBeanDao);
        registerDao(FileItem.class, fileItemDao);
        registerDao(FolderTempBean.class, folderTempBeanDao);
        registerDao(MediaItem.class, mediaItemDao);
        registerDao(TransferItem.class, transferItemDao);
        registerDao(WxCacheBean.class, wxCacheBeanDao);
        registerDao(WXFileItem.class, wxFileItemDao);
    }
    
    /**
     * Calls clearIdentityScope() on every config. A DAO added to this session must also be added here, or its
     * config is skipped.
     */
    public void clearIdentityScopes() {
        // Clearing drops the cached instances, so later loads build fresh objects from the
        // database instead of returning earlier ones.
        containerBundleBeanDaoConfig.clearIdentityScope();
        fileItemDaoConfig.clearIdentityScope();
        folderTempBeanDaoConfig.clearIdentityScope();
        mediaItemDaoConfig.clearIdentityScope();
        transferItemDaoConfig.clearIdentityScope();
        wxCacheBeanDaoConfig.clearIdentityScope();
        wxFileItemDaoConfig.clearIdentityScope();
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
