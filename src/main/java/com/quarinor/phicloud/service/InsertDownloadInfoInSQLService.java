/*
 * Runs on the IntentService worker thread, taking a list of shared download entries from the
 * intent and recording each one as a download row in the transfer database. The database is
 * flushed once, after the whole list is written, and nothing is done for a null intent or an empty
 * list.
 */
package com.quarinor.phicloud.service;

import android.app.IntentService;
import android.content.Intent;

import com.quarinor.phicloud.bean.HtmlParamsBean;
import com.quarinor.phicloud.db.TransferDatabase;

import java.util.ArrayList;

/**
 * 保存下载信息到数据库
 */
public class InsertDownloadInfoInSQLService extends IntentService {

    public InsertDownloadInfoInSQLService() {
        super("InsertDownloadInfoInSQLService");
    }

    public InsertDownloadInfoInSQLService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // The list is read under the share_download_list key. getExtras() is called without a
            // check, so the intent must carry extras.
            ArrayList<HtmlParamsBean> downloadList = intent.getExtras().getParcelableArrayList("share_download_list");
            if (downloadList != null && downloadList.size() > 0) {
                for (int i = 0; i < downloadList.size(); i++) {
                    // Each entry's stored path is its name under the root/file/ prefix, so a name
                    // of a.txt is stored as root/file/a.txt, alongside its key, size, thumbnail
                    // and mime type.
                    TransferDatabase.getInstance(getApplicationContext()).insertDownload(
                            "root/file/" + downloadList.get(i).getName(),
                            downloadList.get(i).getKey(),
                            downloadList.get(i).getSize(),
                            downloadList.get(i).getThumbnail(),
                            downloadList.get(i).getMime());
                }
                TransferDatabase.getInstance(getApplicationContext()).flush();
            }
        }
    }
}
