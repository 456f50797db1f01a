/*
 * Stores upload and download records in a greenDAO table and reads or changes them by status. A
 * lazily built singleton takes the TransferItemDao from the application's DaoSession, opening that
 * session for the UserSession uid when none exists yet. Every other method goes through that
 * static dao, so getInstance must run first. Query methods return rows matching sets of status
 * constants, some ordered by date, while the bulk methods rewrite status, cancel flag and speed
 * inside one session transaction. Merge methods find a row by fileId whose status is not
 * STATUS_UPLOAD_COMPLETE and copy chosen fields into it from an incoming item.
 */
package com.quarinor.phicloud.data;

import android.text.TextUtils;
import android.util.Log;

import com.admin.greendaodemo.db.gen.TransferItemDao;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.bean.HistoryTransferItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.util.UserSession;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no per-instance fields; all methods share the static dao, which is reassigned only when
 * getInstance builds a new instance.
 */
public class TransferItemManager {
    /**
     * Set only inside the locked block of getInstance, from the session BaseApplication holds at
     * that moment. releaseInstance leaves it pointing at that session until the next getInstance
     * call replaces it.
     */
    private static volatile TransferItemDao dao;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile TransferItemManager instance;

    /**
     * The outer unlocked check keeps later calls free of the lock. The second check under the
     * class lock stops two racing threads from each building an instance.
     */
    public static TransferItemManager getInstance() {
        if (instance == null) {
            synchronized (TransferItemManager.class) {
                if (instance == null) {
                    // When the application has no DaoSession yet, one is opened for the current
                    // uid first. Otherwise getTransferItemDao on the next step would be called on
                    // a null session.
                    if (BaseApplication.getInstance().getDaoSession() == null) {
                        BaseApplication.getInstance().initDaoSession(UserSession.getUid());
                    }
                    // dao is written before the volatile instance, so a thread that sees a
                    // non-null instance also sees this dao.
                    dao = BaseApplication.getInstance().getDaoSession().getTransferItemDao();
                    instance = new TransferItemManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the singleton. The next getInstance call then fetches the dao again from
     * whichever DaoSession the application holds at that time.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Returns rows in either upload-fail state. It starts from an empty list so the result is
     * non-null even on the branch where no query was built.
     */
    public List<TransferItem> getFailedUploads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    /**
     * Inserts transferItem through dao.insert when findCompletedByFileId finds nothing. Otherwise it
     * merges into the found row: a name is filled in only when the row has none, status is always
     * overwritten, and needTime is replaced only by a non-empty value. TextUtils.isEmpty treats
     * null and "" alike.
     */
    public void saveOrMergeItem(TransferItem transferItem) {
        // The lookup only returns a row with this fileId whose status is not
        // STATUS_UPLOAD_COMPLETE, taking the first one if several match.
        TransferItem curItem = findCompletedByFileId(transferItem.getFileId());
        if (curItem == null) {
            //not found
            dao.insert(transferItem);
        } else {
            // A row that is already upload-complete is left as it is, and the incoming item goes
            // in through dao.insert rather than being merged.
            if (curItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                dao.insert(transferItem);
            } else {
                if (TextUtils.isEmpty(curItem.getName())) {
                    curItem.setName(transferItem.getName());
                }
                curItem.setStatus(transferItem.getStatus());
                if (!TextUtils.isEmpty(transferItem.getNeedTime())) {
                    curItem.setNeedTime(transferItem.getNeedTime());
                }
                // Only the merged existing row is written here. The incoming item itself is not
                // stored, so its fields other than name, status and needTime are dropped.
                dao.update(curItem);
            }
        }
    }

    /**
     * greenDAO ANDs the key match with the OR of four download states: downloading, fail, waiting
     * and pause. A completed download at the same path is therefore not returned. When several
     * rows match, the first row of the unordered result is used, and no match gives null.
     */
    public TransferItem findDownloadTask(String path) {
        List<TransferItem> transferItems = dao.queryBuilder().where(TransferItemDao.Properties.key.eq(path))
                .whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE)).build().list();
        return transferItems.size() == 0 ? null : transferItems.get(0);
    }

    /**
     * A null or empty list does nothing. Each HistoryTransferItem is unwrapped with getItem and
     * passed to dao.deleteInTx one at a time inside the Runnable (clearing the history list).
     */
    public void insertHistoryItems(final ArrayList<HistoryTransferItem> items) {
        // The null and empty check sits inside the transaction, so runInTx is still entered when
        // the list is empty.
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    for (int i = 0; i < items.size(); i++) {
                        dao.deleteInTx(new TransferItem[]{items.get(i).getItem()});
                    }
                }
            }
        });
    }

    /**
     * Even when several rows share the key, only the first one returned is passed to dao.deleteInTx.
     */
    public void deleteByPath(String key) {
        // The query has no ordering, so which of several rows sharing the key gets deleted depends
        // on the order the database returns them in.
        ArrayList<TransferItem> items = (ArrayList<TransferItem>) dao.queryBuilder()
                .where(TransferItemDao.Properties.key.eq(key)).list();
        if (items != null && items.size() > 0) {
            Log.i("fcr", "deleteFileItem items:::" + items.size());
            dao.deleteInTx(new TransferItem[]{items.get(0)});
        }
    }

    public void insertItem(TransferItem item) {
        dao.insert(item);
    }

    /**
     * Returns null when no row has this hash. Otherwise the name without its extension is tested
     * as a substring of each row's remotepath. A row is only kept if it is in neither complete
     * state nor ready-delete.
     */
    public TransferItem findItemByNameAndHash(String fileName, String fileHash) {
        Log.i("fcr", "query===" + fileName + ",hash:::" + fileHash);
        TransferItem transferItem = null;
        List<TransferItem> transferItems = dao.queryBuilder().where(TransferItemDao.Properties.filehash.eq(fileHash),
                TransferItemDao.Properties.status.notEq(TransferItem.STATUS_UPLOAD_READY_DELETE)).build()
                .list();
        if (transferItems.size() == 0) {
            Log.i("fcr", "没有hash记录");
            return transferItem;
        } else {
            // Cuts from the last dot on, so "report.v2.pdf" becomes "report.v2" and a name with no
            // dot is used whole.
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            Log.i("fcr", "queryByHash name:::" + fileName);
            // only the result for the last record is kept
            for (int i = 0; i < transferItems.size(); i++) {
                TransferItem curItem = transferItems.get(i);
                // A row whose remotepath is null throws here.
                if (curItem.getRemotepath().contains(fileName)) {
                    // The query already drops STATUS_UPLOAD_READY_DELETE, so in practice this test
                    // only filters out the two complete states.
                    if (curItem.getStatus() != TransferItem.STATUS_UPLOAD_COMPLETE &&
                            curItem.getStatus() != TransferItem.STATUS_DOWNLOAD_COMPLETE &&
                            curItem.getStatus() != TransferItem.STATUS_UPLOAD_READY_DELETE) {
                        transferItem = transferItems.get(i);
                        Log.i("fcr", "queryByHash transferItem:::::" + transferItem.toString());
                    } else {
                        transferItem = null;
                    }
                } else {
                    transferItem = null;
                }
            }
            return transferItem;
        }
    }

    public void deleteById(long id) {
        dao.deleteByKey(id);
    }

    /**
     * Items whose fileId starts with "WX" or "PV" are skipped and keep their status. Every other
     * item is un-cancelled, set to STATUS_UPLOAD_WAITTING and passed to dao.updateInTx. items must not be
     * null, and a null fileId throws.
     */
    public void resumeUploads(final ArrayList<TransferItem> items) {
        // The WX/PV prefix test calls startsWith on each fileId, so the order of checks means a
        // null fileId fails before any status is changed for that item.
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId()
                            .startsWith("PV")) {
                        items.get(i).setIscancel(false);
                        items.get(i).setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
                        // Each item gets its own one-element updateInTx call nested in the outer
                        // transaction. The objects in items are changed in place, so the caller
                        // also sees the new status and the cleared cancel flag.
                        dao.updateInTx(new TransferItem[]{items.get(i)});
                    }
                }
            }
        });
    }

    /**
     * Returns the first row with this fileId whose status is anything but STATUS_UPLOAD_COMPLETE,
     * or null. saveOrMergeItem, mergeItemDetails and mergeItemStatus use it to choose the row they
     * merge into.
     */
    public TransferItem findCompletedByFileId(String fileId) {
        List<TransferItem> transferItems = dao.queryBuilder().where(TransferItemDao.Properties.fileId.eq(fileId),
                TransferItemDao.Properties.status.notEq(TransferItem.STATUS_UPLOAD_COMPLETE)).build().list();
        return transferItems.size() == 0 ? null : transferItems.get(0);
    }

    /**
     * Applies to every item, with no WX/PV fileId filter, unlike the upload list methods. Each
     * item is marked cancelled, its speed set to the string "0" and its status to
     * STATUS_DOWNLOAD_FAIL, in the caller's objects as well as in the rows. A null list throws.
     */
    public void cancelDownloads(final ArrayList<TransferItem> items) {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setIscancel(true);
                    items.get(i).setSpeed("0");
                    items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                    dao.updateInTx(new TransferItem[]{items.get(i)});
                }
            }
        });
    }

    /**
     * recoverInterruptedTransfers calls this to remove rows in either ready-delete state.
     */
    public void deleteItem(TransferItem item) {
        dao.delete(item);
    }

    /**
     * Runs as one transaction. Rows marked ready-delete for upload or download are removed, then
     * every row left in an in-flight, waiting or failed transfer state is cancelled and collapsed
     * to the matching fail status.
     */
    public void recoverInterruptedTransfers() {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                // The paused states and STATUS_UPLOAD_WAITTING_PVWX are not in this OR list, so
                // rows in them keep their status.
                Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem
                                .STATUS_UPLOADING),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADQN_SUCCESS),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
                                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build();
                Query<TransferItem> deleteItems = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem
                                .STATUS_UPLOAD_READY_DELETE),
                        TransferItemDao.Properties.status.eq(TransferItem
                                .STATUS_DOWNLOAD_READY_DELETE)).build();
                // This list is read before the delete pass runs, so the deletions cannot change
                // which rows are reset below.
                List<TransferItem> list = items.list();
                List<TransferItem> list1 = deleteItems.list();
                ArrayList<TransferItem> deleteArrays = (ArrayList<TransferItem>) list1;
                if (deleteArrays != null && deleteArrays.size() > 0) {
                    for (int i = 0; i < deleteArrays.size(); i++) {
                        deleteItem(deleteArrays.get(i));
                    }
                }
                for (int i = 0; i < list.size(); i++) {
                    TransferItem item = list.get(i);
                    item.setIscancel(true);
                    // Worked case: a row in STATUS_UPLOADQN_SUCCESS becomes STATUS_UPLOAD_FAIL and
                    // one in STATUS_DOWNLOAD_WAITTING becomes STATUS_DOWNLOAD_FAIL, and both get
                    // iscancel set to true.
                    if (item.getStatus() == TransferItem.STATUS_UPLOADING ||
                            item.getStatus() == TransferItem.STATUS_UPLOADQN_SUCCESS ||
                            item.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL ||
                            item.getStatus() == TransferItem.STATUS_UPLOAD_FAIL ||
                            item.getStatus() == TransferItem.STATUS_UPLOAD_WAITTING) {
                        item.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    } else if (item.getStatus() == TransferItem.STATUS_DOWNLOADING ||
                            item.getStatus() == TransferItem.STATUS_DOWNLOAD_FAIL ||
                            item.getStatus() == TransferItem.STATUS_DOWNLOAD_WAITTING) {
                        item.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                    }
                    // Each row is written on its own, inside the surrounding transaction.
                    updateUnlessDeleted(item);
                }
            }
        });
    }

    /**
     * Only an in-memory status of STATUS_UPLOAD_READY_DELETE blocks the write. Any other status,
     * including STATUS_DOWNLOAD_READY_DELETE, is written through dao.update.
     */
    public void updateUnlessDeleted(TransferItem item) {
        if (item.getStatus() != TransferItem.STATUS_UPLOAD_READY_DELETE) {
            dao.update(item);
        }
    }

    /**
     * 根据文件id查询状态不是上传中的文件
     */
    public TransferItem findUploadingByFileId(String fileId) {
        // Returns the first match of an unordered query, or null when no row matches.
        List<TransferItem> transferItems = dao.queryBuilder().where(TransferItemDao.Properties.fileId.eq(fileId),
                TransferItemDao.Properties.status.notEq(TransferItem.STATUS_UPLOADING)).build().list();
        return transferItems.size() == 0 ? null : transferItems.get(0);
    }

    /**
     * Does the same merge as the update branch of saveOrMergeItem and also replaces date, but only
     * with a non-empty value. It never inserts: with no matching row, or a row already
     * upload-complete, it returns without writing.
     */
    public void mergeItemDetails(TransferItem newItem) {
        TransferItem curItem = findCompletedByFileId(newItem.getFileId());
        if (curItem == null || curItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
            return;
        }

        if (TextUtils.isEmpty(curItem.getName())) {
            curItem.setName(newItem.getName());
        }
        curItem.setStatus(newItem.getStatus());
        if (!TextUtils.isEmpty(newItem.getNeedTime())) {
            curItem.setNeedTime(newItem.getNeedTime());
        }
        if (!TextUtils.isEmpty(newItem.getDate())) {
            curItem.setDate(newItem.getDate());
        }
        dao.update(curItem);
    }

    /**
     * 合并item状态
     */
    public void mergeItemStatus(TransferItem newItem) {
        TransferItem curItem = findCompletedByFileId(newItem.getFileId());
        // Also leaves rows in STATUS_UPLOAD_WAITTING_PVWX untouched, which mergeItemDetails does
        // not.
        if (curItem == null || curItem.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE || curItem
                .getStatus() == TransferItem.STATUS_UPLOAD_WAITTING_PVWX) {
            return;
        }

        if (TextUtils.isEmpty(curItem.getName())) {
            curItem.setName(newItem.getName());
        }
        // An incoming STATUS_UPLOAD_COMPLETE is not copied, so this method cannot move a row to
        // upload-complete. Even then the name and needTime may still be merged and the row is
        // written.
        if (newItem.getStatus() != TransferItem.STATUS_UPLOAD_COMPLETE) {
            curItem.setStatus(newItem.getStatus());
        }
        if (!TextUtils.isEmpty(newItem.getNeedTime())) {
            curItem.setNeedTime(newItem.getNeedTime());
        }
        dao.update(curItem);
    }

    /**
     * Checks the same four download states as getUnfinishedDownloads, but returns the result typed
     * as List.
     */
    public List<TransferItem> getIncompleteDownloads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    /**
     * Covers waiting or downloading only. Paused and failed downloads are left out, unlike
     * getIncompleteDownloads, and the condition matches hasActiveDownloads.
     */
    public List<TransferItem> getPendingDownloads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    /**
     * Returns only rows in STATUS_DOWNLOAD_WAITTING.
     */
    public List<TransferItem> getWaitingDownloads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem
                .STATUS_DOWNLOAD_WAITTING)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    public List<TransferItem> getFailedDownloads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem
                .STATUS_DOWNLOAD_FAIL)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    public List<TransferItem> getPendingUploads() {
        List<TransferItem> transferItems = new ArrayList<>();
        Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING), TransferItemDao
                .Properties.status.eq(TransferItem.STATUS_UPLOADING)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    /**
     * Returns both completion kinds in one list, ordered descending by the date property.
     */
    public List<TransferItem> getCompletedItems() {
        List<TransferItem> transferItems = new ArrayList<>();
        transferItems = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem
                        .STATUS_DOWNLOAD_COMPLETE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_COMPLETE))
                .orderDesc(TransferItemDao.Properties.date)
                .build().list();
        return transferItems;
    }

    /**
     * Same ordering as getCompletedItems, limited to finished downloads.
     */
    public List<TransferItem> getDownloadCompleted() {
        List<TransferItem> transferItems = new ArrayList<>();
        transferItems = dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem
                .STATUS_DOWNLOAD_COMPLETE))
                .orderDesc(TransferItemDao.Properties.date).build().list();
        return transferItems;
    }

    public List<TransferItem> getUploadCompleted() {
        List<TransferItem> transferItems = new ArrayList<>();
        transferItems = dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem
                .STATUS_UPLOAD_COMPLETE))
                .orderDesc(TransferItemDao.Properties.date).build().list();
        return transferItems;
    }

    /**
     * The widest upload set here: it adds STATUS_UPLOAD_WAITTING_PVWX and STATUS_UPLOADQN_SUCCESS
     * to the four states of getActiveUploads. The count is logged only when the list is non-empty.
     */
    public List<TransferItem> getUnfinishedUploads() {
        List transferItems = new ArrayList<TransferItem>();
        List<TransferItem> list = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem
                        .STATUS_UPLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING_PVWX),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADQN_SUCCESS)
        ).build().list();
        if (list == null || list.size() == 0) {
        } else {
            Log.i("fcr", "query===" + list.size());
        }
        return list;
    }

    public ArrayList<TransferItem> getUnfinishedDownloads() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {

        }
        return transferItems;
    }

    /**
     * Uses the state set of getUnfinishedDownloads without STATUS_DOWNLOAD_PAUSE, so paused
     * downloads are not returned.
     */
    public ArrayList<TransferItem> getRetryableDownloads() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {

        }
        return transferItems;
    }


    /**
     * True when at least one row is in STATUS_DOWNLOADING. Waiting rows do not count here, unlike
     * hasActiveDownloads.
     */
    public boolean hasDownloading() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Among STATUS_UPLOADING rows, reports whether any fileId starts with neither "WX" nor "PV".
     * For fileIds ["WX12", "abc"] it returns true, and for ["PV1", "WX2"] false. The loop never
     * resets result, so one qualifying row is enough, and a row with a null fileId throws.
     */
    public boolean hasUploadingNonPvWx() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {
            return false;
        } else {
            boolean result = false;
            for (int i = 0; i < transferItems.size(); i++) {
                if (!transferItems.get(i).getFileId().startsWith("WX") && !transferItems.get(i)
                        .getFileId().startsWith("PV")) {
                    result = true;
                }
            }
            return result;
        }
    }

    /**
     * Covers uploading, failed and waiting uploads; paused ones are left out.
     */
    public ArrayList<TransferItem> getUploadingOrFailed() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {

        }
        return transferItems;
    }

    /**
     * Adds STATUS_UPLOADING_PAUSE to the set of getUploadingOrFailed.
     */
    public ArrayList<TransferItem> getActiveUploads() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {

        }
        return transferItems;
    }

    /**
     * Takes the set of getActiveUploads without STATUS_UPLOADING, so rows still transferring are
     * not returned.
     */
    public ArrayList<TransferItem> getPausedOrFailedUploads() {
        ArrayList<TransferItem> transferItems = new ArrayList<>();
        transferItems = (ArrayList<TransferItem>) dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING_PAUSE),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_FAIL),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build().list();
        if (transferItems == null || transferItems.size() == 0) {

        }
        return transferItems;
    }

    /**
     * Selects waiting and downloading rows inside the transaction and marks each one failed and
     * cancelled. Speed is left as stored, unlike cancelDownloads.
     */
    public void failAllDownloads() {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING)).list();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                    items.get(i).setIscancel(true);
                    dao.updateInTx(new TransferItem[]{items.get(i)});
                }
            }
        });
    }

    /**
     * Selects the same rows as failAllDownloads and differs only in the target status,
     * STATUS_DOWNLOAD_PAUSE.
     */
    public void pauseAllDownloads() {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING)).list();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
                    items.get(i).setIscancel(true);
                    dao.updateInTx(new TransferItem[]{items.get(i)});
                }
            }
        });
    }

    /**
     * Paused and failed downloads go back to waiting with the cancel flag cleared, which puts them
     * back in the set that pauseAllDownloads and failAllDownloads select.
     */
    public void resumeAllDownloads() {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_PAUSE),
                        TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_FAIL)).list();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setIscancel(false);
                    items.get(i).setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
                    dao.updateInTx(new TransferItem[]{items.get(i)});
                }
            }
        });
    }

    /**
     * Uses the same condition as getPendingDownloads, reduced to a boolean. It loads every
     * matching row to test the size.
     */
    public boolean hasActiveDownloads() {
        ArrayList<TransferItem> items = new ArrayList<TransferItem>();
        Query<TransferItem> transferItems = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOAD_WAITTING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_DOWNLOADING)).build();
        if (transferItems != null && transferItems.list().size() > 0) {
            return true;
        }
        return false;
    }

    public List<TransferItem> getWaitingUploads() {
        List<TransferItem> transferItems = new ArrayList<TransferItem>();
        Query<TransferItem> items = dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING)).build();
        if (items != null) {
            transferItems = items.list();
        }
        return transferItems;
    }

    /**
     * Waiting and uploading rows count. Paused, failed and PVWX-waiting uploads do not.
     */
    public boolean hasWaitingUploads() {
        Query<TransferItem> items = dao.queryBuilder().whereOr(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING),
                TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOADING)).build();
        if (items != null && items.list().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Skips items whose fileId starts with WX or PV, like resumeUploads. The rest are cancelled,
     * their speed set to "0" and their status to STATUS_UPLOAD_FAIL, both in memory and in their
     * rows.
     */
    public void failUploads(final ArrayList<TransferItem> items) {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId()
                            .startsWith("PV")) {
                        items.get(i).setIscancel(true);
                        items.get(i).setSpeed("0");
                        items.get(i).setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        dao.updateInTx(new TransferItem[]{items.get(i)});
                    }
                }
            }
        });
    }

    /**
     * Same skip and field changes as failUploads, but the target is STATUS_UPLOADING_PAUSE, which
     * resumeUploads later turns back to STATUS_UPLOAD_WAITTING.
     */
    public void pauseUploads(final ArrayList<TransferItem> items) {
        dao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    if (!items.get(i).getFileId().startsWith("WX") && !items.get(i).getFileId()
                            .startsWith("PV")) {
                        items.get(i).setIscancel(true);
                        items.get(i).setSpeed("0");
                        items.get(i).setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                        dao.updateInTx(new TransferItem[]{items.get(i)});
                    }
                }
            }
        });
    }

    /**
     * Returns rows in STATUS_UPLOAD_WAITTING_PVWX. When dao is null the empty list is returned
     * without querying.
     */
    public List<TransferItem> getUploadWaitingPvWxItems() {
        List<TransferItem> items = new ArrayList<TransferItem>();
        if (dao != null) {
            items = (List<TransferItem>) dao.queryBuilder().where(TransferItemDao.Properties.status.eq(TransferItem.STATUS_UPLOAD_WAITTING_PVWX)).build().list();
            if (items == null || items.size() == 0) {
                return items;
            }
        }
        return items;
    }

    /**
     * 更新TransferItem
     */
    public void updateItem(TransferItem item) {
        // Writes whatever status the item holds, unlike updateUnlessDeleted, which skips upload
        // ready-delete items.
        dao.update(item);
    }
}
