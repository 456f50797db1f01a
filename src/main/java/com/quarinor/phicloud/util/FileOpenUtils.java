package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 用系统中的应用打开本地文件
 */
public class FileOpenUtils {

    /**
     * Opens the file at path with an app that views the given MIME type. From Android 7 on the
     * file is shared through the app's FileProvider. Without such an app a toast is shown.
     */
    public static void openFile(Activity activity, String mime, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity, "com.quarinor.fileprovider", file);
            intent.setDataAndType(contentUri, mime);
        } else {
            intent.setDataAndType(Uri.fromFile(file), mime);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToastText("没有可以打开该文件的应用");
        }
    }
}
