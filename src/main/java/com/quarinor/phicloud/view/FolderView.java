package com.quarinor.phicloud.view;

import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MoveFileBean;

import java.util.ArrayList;

/**
 * What FileOperationPresenter reports to a file list screen: folder create, move, folder delete
 * and rename, plus the batch delete of DeleteView.
 */
public interface FolderView extends DeleteView {

    void onFolderCreated();

    void onFolderCreateFailed(String message);

    void onFilesMoved(String destKey, String destPath, ArrayList<MoveFileBean> files);

    void onMoveFailed(String message);

    void onFolderDeleted(String message);

    void onFolderDeleteFailed(String message);

    void onFolderRenamed(FileItem item, String oldPath, String message);

    void onRenameFailed(String message);

    void onFileRenamed(FileItem item, String message);

    void onFileRenameFailed(String message);
}
