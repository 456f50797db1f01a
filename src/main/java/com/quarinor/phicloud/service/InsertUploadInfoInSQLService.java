/*
 * Records a batch of pending uploads in the transfer database. It reads the target remote folder
 * key and path, plus the selected local files, from the intent. It then inserts one upload row per
 * file and sends an update notice after each insert. The database is closed once all files have
 * been handled.
 */
package com.quarinor.phicloud.service;

import android.app.IntentService;
import android.content.Intent;

import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.db.TransferDatabase;

import java.util.ArrayList;

/**
 * 保存上传信息到数据库
 */
public class InsertUploadInfoInSQLService extends IntentService {


    private String remoteFolderKey;// 上传到的远端文件夹的key
    private String remoteFolderPath;// 上传到的远端文件夹的path
    private ArrayList<FileBean> selectList; // 选中的列表

    public InsertUploadInfoInSQLService() {
        super("InsertUploadInfoInSQLService");
    }

    public InsertUploadInfoInSQLService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            remoteFolderKey = intent.getStringExtra("remote_folder_key");
            remoteFolderPath = intent.getStringExtra("remote_folder_path");
            // The select_list extra is required, because size() is called on it below without a
            // check.
            selectList = intent.getParcelableArrayListExtra("select_list");

            for (int i = 0; i < selectList.size(); i++) {
                // Every row shares the same remote folder key and path. Only the local directory
                // and mime type change from file to file.
                TransferDatabase.getInstance(getApplicationContext()).insertUpload(
                        remoteFolderKey,
                        selectList.get(i).getDir(),
                        remoteFolderPath,
                        selectList.get(i).getMime());
                // The update_data_upload notice is sent once per inserted file, so selecting three
                // files sends three notices.
                TransferDatabase.getInstance(getApplicationContext()).notifyUpdate(null, "update_data_upload");
            }
            TransferDatabase.getInstance(getApplicationContext()).close();
        }
    }


}
