package com.quarinor.phicloud.view;

import com.quarinor.phicloud.bean.FileItem;

/**
 * What FileOperationPresenter reports to a screen that only renames and deletes: rename results,
 * plus the batch delete of DeleteView.
 */
public interface FileActionCallback extends DeleteView {

    void onFolderRenamed(FileItem item, String oldPath, String message);

    void onRenameFailed(String message);

    void onFileRenamed(FileItem item, String message);

    void onFileRenameFailed(String message);
}
