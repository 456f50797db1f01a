package com.quarinor.phicloud.db;

import android.content.Context;
import android.content.Intent;

import com.quarinor.phicloud.backup.TransferManager;


/**
 * Transfer records written by the Insert*InfoInSQLService classes. There is no second database:
 * the rows go into the app's greenDAO transfer table (TRANSFER_ITEM, through TransferItemManager),
 * built the way TransferManager builds the rows of its own upload and download queues.
 */
public class TransferDatabase {
    private static TransferDatabase instance;
    private final Context context;

    private TransferDatabase(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TransferDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TransferDatabase(context);
        }
        return instance;
    }

    /**
     * Records a download of the cloud file key to remotePath (same rules as
     * TransferManager.addDownloadTask: an existing unfinished row is reused).
     */
    public void insertDownload(String remotePath, String key, String size, String thumbnail, String mime) {
        TransferManager.getInstance(context).addDownloadTask(remotePath, key, size, thumbnail, mime);
    }

    /**
     * Records an upload of the local file localPath into the cloud folder folderKey/folderPath. An
     * empty mime is resolved from the file.
     */
    public void insertUpload(String folderKey, String localPath, String folderPath, String mime) {
        TransferManager.getInstance(context).insertUploadRecord(folderKey, localPath, folderPath, mime);
    }

    /**
     * Hands the download rows written so far to the download queue.
     */
    public void flush() {
        TransferManager.getInstance(context).startDownloadQueue();
    }

    /**
     * Tells the screens that show transfers that the table changed: a broadcast with the given
     * action (the one caller has no data to send).
     */
    public void notifyUpdate(Object data, String action) {
        context.sendBroadcast(new Intent(action));
    }

    /**
     * Lets go of this instance; the rows stay in the shared session's table.
     */
    public void close() {
        synchronized (TransferDatabase.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
