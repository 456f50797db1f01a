package com.quarinor.phicloud.view;

import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

/**
 * What FileOperationPresenter reports to a file list screen: folder create, move, folder delete
 * and FileActionCallback's rename and batch delete.
 */
public interface FolderView extends FileActionCallback {

    void onFolderCreated();

    void onFolderCreateFailed(String message);

    void onFilesMoved(String destKey, String destPath, ArrayList<MoveFileBean> files);

    void onMoveFailed(String message);

    void onFolderDeleted(String message);

    void onFolderDeleteFailed(String message);
}
