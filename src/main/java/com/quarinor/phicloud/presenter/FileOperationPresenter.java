/*
 * Runs folder and file operations against the cloud API (create, bulk delete, bulk move, folder
 * delete, folder rename and file rename) and reports each outcome to the view the presenter was
 * built with. Each constructor fills only one of folderView and fileView, so at most one is
 * non-null, and the rename methods choose between them with an if/else-if chain. Bulk deletion is
 * handed to a new DeletePresenter on each call, with the view itself serving as its DeleteView.
 * Create, move and folder delete report to folderView only.
 */
package com.quarinor.phicloud.presenter;

import android.util.Log;

import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.FileActionCallback;
import com.quarinor.phicloud.view.FolderView;

import java.util.ArrayList;

import okhttp3.Request;

public class FileOperationPresenter {

    /**
     * Set only by the FolderView constructor; it stays null when the presenter is built with a
     * FileActionCallback.
     */
    private FolderView folderView;
    /**
     * Set only by the FileActionCallback constructor; it stays null when the presenter is built
     * with a FolderView.
     */
    private FileActionCallback fileView;

    public FileOperationPresenter(FolderView view){this.folderView = view;}
    public FileOperationPresenter(FileActionCallback fileView){
        this.fileView = fileView;
    }

    /**
     * Creates a folder named name under dirPath. On success info is toasted. If a body came back,
     * it is parsed into a KeyBean for the log and info is toasted a second time. onFolderCreated
     * is called in both cases. onBefore does nothing, so no progress text is shown.
     */
    public void createFolder(String dirPath,String name){
        ApiManager.getInstance().newFolder(dirPath,name, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean bean, String info) {
                ToastUtils.showShortToastText(info);
                if(response!=null){
                    KeyBean keyBean = JsonUtils.fromJson(KeyBean.class,response);
                    Log.i("fcr","keyBean----"+keyBean.toString());
                    ToastUtils.showShortToastText(info);
                }

                folderView.onFolderCreated();
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onFailure(String response, MetadataBean bean, String info) {
                folderView.onFolderCreateFailed(info);
            }

        }));
    }

    /**
     * Each constructor fills only one field, so one branch runs and one request is sent. With
     * neither view set, nothing is sent. The arguments are passed on unchanged.
     */
    public void deleteFiles(String dirKey,String dirPath,String whiteList,ArrayList<MoveFileBean> files){  //删除
        if(folderView!=null){
            DeletePresenter presenter = new DeletePresenter(folderView);
            presenter.deleteFiles(dirKey,dirPath,whiteList,files);
        }
        if(fileView!=null){
            DeletePresenter presenter = new DeletePresenter(fileView);
            presenter.deleteFiles(dirKey,dirPath,whiteList,files);
        }
    }


    /**
     * Moves files from the directory keyed srcdir to the one keyed destdir in a single bulk
     * request. destdirPath is not sent; it is only passed back to onFilesMoved. files.size() is
     * logged before the request is made, so files must be non-null. Progress, success and failure
     * all go to folderView.
     */
    public void moveFiles(String srcdir,String destdir,String destdirPath,String whiteList,ArrayList<MoveFileBean> files){
        Log.i("fcr","批量移动文件"+" srcdirkey:::"+srcdir+",destdirkey::::"+destdir);
        Log.i("fcr","isWhiteList :::"+whiteList);
        Log.i("fcr","Data size:::"+files.size());
        ApiManager.getInstance().moveFilesBulk(srcdir, destdir, whiteList,
                files, new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean,String info) {
                        Log.i("fcr","data:::"+(files));
                        folderView.onFilesMoved(destdir,destdirPath,files);
                    }
                    @Override
                    public void onBefore(Request request, int id) {
                        folderView.onProgress("移动中");
                    }
                    @Override
                    public void onFailure(String response, MetadataBean bean, String info) {
                        folderView.onMoveFailed(info);
                    }

                }));
    }

    /**
     * Deletes one folder by its key through the API's deleteNote call. The server's info text
     * reaches onFolderDeleted or onFolderDeleteFailed unchanged, and no progress text is shown.
     */
    public void deleteFolder(String dirKey){
        ApiManager.getInstance().deleteNote(dirKey,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean,String info) {
                        folderView.onFolderDeleted(info);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                    }

                    @Override
                    public void onFailure(String response, MetadataBean bean, String info) {
                        folderView.onFolderDeleteFailed(info);
                    }

                }));
    }

    /**
     * Asks the server to rename oldPath to newPath under dirKey, with newDirPath also sent.
     * newTitle is not sent; it is only applied to the local item after the server reports success,
     * so on failure item keeps its old name.
     */
    public void renameFolder(final FileItem item, final String newTitle, String dirKey, final String oldPath, final String newPath, String newDirPath) {  //重命名文件夹
        Log.i("fcr","重命名文件夹 "+"oldPath:::"+oldPath+",newPath::::"+newPath);
        ApiManager.getInstance().changeFolder(dirKey,oldPath,newPath,newDirPath,
                    new JsonCallback(new ResponseCallback() {
                        @Override
                        public void onSuccess(String response, MetadataBean bean,String info) {
                            // Changes the caller's item in place before the view is notified, so
                            // the view already sees newTitle. The view also receives oldPath.
                            item.setName(newTitle);
                            if(folderView!=null) {
                                folderView.onFolderRenamed(item, oldPath,info);
                            }else if(fileView!=null) {
                                fileView.onFolderRenamed(item, oldPath,info);
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            // The if/else-if picks the view filled by the constructor. If neither
                            // is set, the progress text is dropped.
                            if(folderView!=null) {
                                folderView.onProgress("重命名中");
                            }else if(fileView!=null) {
                                fileView.onProgress("重命名中");
                            }
                        }

                        @Override
                        public void onFailure(String response, MetadataBean bean, String info) {
                            Log.i("fcr","response:::"+response);
                            // The failure body is parsed as a ResultBean. Response code 414 is
                            // reported with a fixed name-exists message. Any other code, or a body
                            // that parses to null, passes info through unchanged.
                            ResultBean re = JsonUtils.fromJson(ResultBean.class, response);
                            if(re!=null) {
                                if (re.getResponseCode() == 414) {
                                    if(folderView!=null) {
                                        folderView.onRenameFailed("文件名已存在");
                                    }else if(fileView!=null) {
                                        fileView.onRenameFailed("文件名已存在");
                                    }
                                }else {
                                    if(folderView!=null) {
                                        folderView.onRenameFailed(info);
                                    }else if(fileView!=null) {
                                        fileView.onRenameFailed(info);
                                    }
                                }
                            }else {
                                if(folderView!=null) {
                                    folderView.onRenameFailed(info);
                                }else if(fileView!=null) {
                                    fileView.onRenameFailed(info);
                                }
                            }

                        }

                    }));
    }

    /**
     * Same flow as renameFolder, but it goes through renameFile and the file callbacks. oldPath
     * is not handed to the view here.
     */
    public void renameFile(final FileItem file, final String newTitle, String dirKey, final String oldPath, final String newPath, String newDirPath) {  //重命名文件
        ApiManager.getInstance().renameFile(dirKey,oldPath,newPath,newDirPath,
                new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean,String info) {
                        // The name is set only after success. The server-side rename relies on
                        // oldPath and newPath, not on newTitle.
                        file.setName(newTitle);
                        if(folderView!=null) {
                            folderView.onFileRenamed(file, info);
                        }else if(fileView!=null) {
                            fileView.onFileRenamed(file, info);
                        }

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        if(folderView!=null) {
                            folderView.onProgress("重命名中");
                        }else if(fileView!=null) {
                            fileView.onProgress("重命名中");
                        }
                    }

                    @Override
                    public void onFailure(String response, MetadataBean bean, String info) {
                        Log.i("fcr","response:::"+response);
                        // A null ResultBean falls through to the outer else branch, so the view
                        // gets info unchanged, just as it does for any code other than 414.
                        ResultBean re = JsonUtils.fromJson(ResultBean.class,response);
                        if(re!=null){
                            if(re.getResponseCode()==414){
                                if(folderView!=null) {
                                    folderView.onFileRenameFailed("文件名已存在");
                                }else if(fileView!=null) {
                                    fileView.onFileRenameFailed("文件名已存在");
                                }
                            }else {
                                if(folderView!=null) {
                                    folderView.onFileRenameFailed(info);
                                }else if(fileView!=null) {
                                    fileView.onFileRenameFailed(info);
                                }
                            }
                        }else {
                            if(folderView!=null) {
                                folderView.onFileRenameFailed(info);
                            }else if(fileView!=null) {
                                fileView.onFileRenameFailed(info);
                            }
                        }
                    }

                }));
    }
}
