package com.quarinor.phicloud.view;

import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

/**
 * What DeletePresenter reports about one batch delete.
 */
public interface DeleteView {

    /**
     * The server deleted the files; the request's files, whiteList, dirKey and dirPath come back
     * unchanged.
     */
    void onFilesDeleted(ArrayList<MoveFileBean> files, String whiteList, String dirKey, String dirPath);

    /** The request started; the text says what is going on. */
    void onProgress(String message);

    void onDeleteFailed(String message);
}
