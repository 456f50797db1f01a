/*
 * Sends one bulk delete request for a set of files in a directory and passes its lifecycle to a
 * DeleteView: a progress text before the request goes out, the deleted files with their directory
 * key, path and white-list value on success, and the failure info otherwise. Each callback checks
 * view for null, so the request can finish after the view has been cleared without touching the
 * UI.
 */
package com.quarinor.phicloud.presenter;

import android.util.Log;

import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.MoveFileBean;
import com.quarinor.phicloud.view.DeleteView;

import java.util.ArrayList;

import okhttp3.Request;

public class DeletePresenter {

    /**
     * Public and non-final, so callers can set it to null; every callback below checks it before
     * use.
     */
    public DeleteView view;

    public DeletePresenter(DeleteView view){
        this.view = view;
    }

    /**
     * Only dirKey, whiteList and files are sent to the API. dirPath is not sent; it is only handed
     * back to the view on success, together with the same files list the caller passed in.
     */
    public void deleteFiles(final String dirKey, final String dirPath, final String whiteList,final ArrayList<MoveFileBean> files){  //批量删除
        Log.i("fcr","批量删除：：："+dirPath+"isWhiteList::"+whiteList);
        ApiManager.getInstance().deleteFilesBulk(dirKey,whiteList,
                files, new JsonCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(String response, MetadataBean bean,String info) {
                        if(view!=null) {
                            view.onFilesDeleted(files, whiteList,dirKey,dirPath);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        if(view!=null) {
                            view.onProgress("删除中");
                        }

                    }

                    @Override
                    public void onFailure(String response, MetadataBean bean, String info) {
                        Log.i("fcr","deleteFilesFail"+info);
                        if(view!=null) {
                            view.onDeleteFailed(info);
                        }
                    }

                }));
    }
}
