package com.quarinor.phicloud.view;

/**
 * Hears about bulk transfer control (TransferWorker, TransferController).
 */
public interface BackupObserver {

    /**
     * task 0 is upload and 1 is download; state 0 means paused and 1 started.
     */
    void onBackupStateChanged(int task, int state);

    void onBackupMessage(String message);
}
