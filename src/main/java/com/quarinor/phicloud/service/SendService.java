/*
 * Handles share intents from other apps on the IntentService worker thread. onHandleIntent sends a
 * multi-item rfc822 share to a chat-log path, which gathers the text and attached files and opens
 * WeixinDataUploadActivity with them. Other typed single or multiple shares go to an upload path.
 * That path resolves each URI to a local file path and drops paths inside this app's data
 * directory. It then looks up the cloud folder root/file/转存文件 through ApiManager, creating it when
 * the lookup returns no key. Finally it stores the folder key in parentKey and queues each path
 * with TransferManager before starting the queue.
 */
package com.quarinor.phicloud.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quarinor.phicloud.activity.WeixinDataUploadActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

/**
 * 从其他应用程序发送 文本消息 或 图片
 *
 */
public class SendService extends IntentService {
    private String logTag = "SendService";
    /**
     * Files gathered for the chat-log path. The list is recreated on each handleSendText call and
     * handed to WeixinDataUploadActivity.
     */
    private ArrayList<WeixinChatLogBean> chatLogs;
    /**
     * The leading part of the shared text up to and including its chat-log marker, or null when
     * the marker is absent.
     */
    private String chatTitle;
    private String shareText;
    /**
     * Cloud key of the destination folder. It stays null until findNode or newFolder succeeds, and
     * uploadFile does nothing while it is null.
     */
    private String parentKey = null;
    /**
     * Remote path passed with every queued upload. It names the same folder that saveToCloud looks
     * up.
     */
    private String parentPath = "root/file/转存文件";

    /**
     * 默认构造方法
     */
    public SendService() {
        // The no-argument constructor is the one Android uses to create the service. The name
        // labels the worker thread.
        super("SendService");
    }

    public SendService(String name) {
        super(name);
    }

    /**
     * onHandleIntent runs on a worker thread, so the toast is posted to the main looper.
     * lengthShort is passed straight to Toast.makeText as the duration.
     */
    private void showToast(final IntentService context, CharSequence msg, final int lengthShort) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, lengthShort).show();
            }
        });
    }

    /**
     * Reports whether path lies inside this app's data directory. Both sides are canonicalized,
     * which resolves ".." and symbolic links first.
     */
    private boolean isPrivateFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        try {
            String canonical = new File(path).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // With dataDir "/data/user/0/app", "/data/user/0/app/files/a.db" gives true.
            // "/data/user/0/app2/x" gives false because the separator is appended before the
            // prefix test.
            return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as private, so it is rejected instead of
            // uploaded.
            return true;
        }
    }

    /**
     * Tries FileUtil.getPathFromUri first. Only when that gives nothing does it read the
     * MediaStore DATA column of the first row, returning "" when there is no cursor or no row.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String filePath = FileUtil.getPathFromUri(this, contentUri);
        Log.i(logTag, "getRealPathFromURI pa1th:::==" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                Log.i(logTag, "getRealPathFromURI cursor:::==null");
                return "";
            }
            if (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(idx);//文件路径
                cursor.close();
                Log.i(logTag, "多媒体文件 filePath:::" + filePath);
            } else {
                cursor.close();
                return "";
            }
        }
        return filePath;
    }

    /**
     * 接收其它应用传递过来的数据
     *
     * @param intent
     */

    private void handleSendText(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (text != null || imageUris != null) {
            shareText = text;
            Log.i(logTag, "text:" + shareText);
            if (text != null) {
                // chatTitle keeps the text through the four-character marker 聊天记录, which is why 4
                // is added: "群聊的聊天记录…" becomes "群聊的聊天记录". Without the marker, chatTitle is null.
                int lastIndex = text.indexOf("聊天记录");
                chatTitle = lastIndex >= 0 ? text.substring(0, lastIndex + 4) : null;
            }
            Log.i(logTag, "text:" + chatTitle);
            // A fresh list for each share keeps files from an earlier intent out.
            // handleSendMultiple fills it, so it must run after this line.
            chatLogs = new ArrayList<WeixinChatLogBean>();
            handleHtmlText(intent);
            handleSendMultiple(intent);

        }
    }

    /**
     * 上传单个文件
     *
     * @param filePath
     */
    private void uploadFile(String filePath) {
        // Paths arriving before the folder key is known are dropped without any message.
        if (parentKey == null || parentPath == null) {
            return;
        }
        TransferManager.getInstance(getApplicationContext()).addUploadFile(parentKey, filePath, parentPath);

    }

    /**
     * 队列添加文件
     *
     * @param list
     */
    private void uploadFiles(final ArrayList<String> list) {
        // Queuing runs on its own thread, apart from the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    // Empty or null entries, which the path resolvers can produce, are skipped
                    // here.
                    if (TextUtils.isEmpty(list.get(i)))
                        continue;
                    uploadFile(list.get(i));
                }
                // The flag is set and the queue started only after every path is queued, so one
                // start covers the whole batch.
                AppSettings.setTransferImg(true);
                TransferManager
                        .getInstance(getApplicationContext())
                        .startUploadQueue();
            }
        }).start();
    }

    private void handleHtmlText(Intent intent) {
        String htmlText = intent
                .getStringExtra(Intent.EXTRA_HTML_TEXT);
        // The HTML text is only logged. It is not stored or uploaded.
        if (htmlText != null) {
            Log.i(logTag, "text:" + htmlText);
        }

    }

    private void saveToCloud(final ArrayList<String> list) {
        // If the folder lookup returns a key, files are uploaded into that folder. Otherwise the
        // folder is created under a new key first. On failure nothing is uploaded and the reason
        // is shown.
        ApiManager.getInstance().findNode("root/file/转存文件", new JsonCallback(new ResponseCallback() {

            @Override
            public void onSuccess(String data, MetadataBean metadataBean, String msg) {
                Log.i("fcr", "onResponse:::" + data);
                // A success with no data ends the flow: nothing is uploaded and no message is
                // shown.
                if (data == null)
                    return;
                FileItem item = JsonUtils.fromJson(FileItem.class, data);
                if (item.getKey() != null) {
                    Log.i("fcr", "查询到分享文件夹:::" + data);
                    parentKey = item.getKey();
                    Log.i(logTag, "parentKey:::" + parentKey + ",parentPath:::" + parentPath);
                    uploadFiles(list);
                } else {
                    Log.i("fcr", "没有查询分享文件夹 新建");
                    // The root path from CloudPaths serves as the parent key when the folder is
                    // created.
                    String folderKey = CloudPaths.getRootPath();
                    uploadToFolder(folderKey, "root/file/转存文件", list);
                }
            }

            @Override
            public void onBefore(Request request, int msg) {

            }

            @Override
            public void onFailure(String data, MetadataBean metadataBean, String msg) {
                // A failed lookup only shows the server's message, and the paths are not uploaded.
                showToast(SendService.this, msg, 500);
            }

        }));
    }

    /**
     * Resolves each URI the same two ways as getRealPathFromUri, but skips URIs that yield
     * nothing, so the result can be shorter than uris.
     */
    private ArrayList<String> resolveUriPaths(ArrayList<Uri> uris) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < uris.size(); i++) {
            String filePath = FileUtil.getPathFromUri(this, uris.get(i));
            Log.i(logTag, "getRealPathFromURI pa1th:::==" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                paths.add(filePath);
                continue;
            }
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uris.get(i), proj, null, null, null);
            if (cursor == null) {
                Log.i(logTag, "getRealPathFromURI cursor:::==null");
                continue;

            }
            if (cursor.moveToNext()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(idx);//文件路径
                cursor.close();
                Log.i(logTag, "多媒体文件 filePath:::" + filePath);
                // A null DATA value is still added. isPrivateFile returns false for it, and
                // uploadFiles skips it later.
                paths.add(filePath);
            } else
                cursor.close();
        }
        return paths;

    }


    private void handleSendMultiple(Intent intent) {
        ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                Uri uri = imageUris.get(i);
                // The path comes straight from Uri.getPath, with no content-resolver lookup.
                String path = uri.getPath();
                // 获取图片的路径：
                Log.i(logTag, "path---- " + path);
                if (path == null || isPrivateFile(path))
                    continue;
                File file = new File(path);
                // File.length() is 0 for a path that does not exist, so such an entry shows the
                // formatted size of zero.
                String size = FileUtil.formatSize(file.length());
                WeixinChatLogBean multi = new WeixinChatLogBean(path,
                        file.getName(), size);
                chatLogs.add(multi);
            }
            Log.i(logTag, "handleSendMultipleImages localList---- "
                    + chatLogs.toString());
        }

        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            Log.i(logTag, "text:" + text);
        }

        Intent intent2 = new Intent();
        // The upload screen opens only when at least one file was kept or the shared text is
        // non-empty.
        if ((chatLogs != null && chatLogs.size() > 0)
                || (shareText != null && shareText.length() > 0)) {
            openUploadActivity(intent2);
        }

    }

    private void handleSendSingle(Intent intent) {
        // Without a login the share is ignored silently, with no toast.
        if (!UserSession.isLoggedIn())
            return;
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        String path;
        // A share with no stream is treated as a link: a toast says it cannot be saved, and
        // nothing is uploaded.
        if (uri == null) {
            String shareUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            showToast(this, "网址，无法分享到示例云盘", 500);
            path = shareUrl;
            Log.i(logTag, "文件路径:" + path);
        } else {
            // onHandleIntent calls this only with a non-null type. Audio, image and video types
            // also get the MediaStore fallback, while other types rely on FileUtil alone.
            if (intent.getType().startsWith("audio/") || intent.getType().startsWith("image/") || intent.getType().startsWith("video/"))
                path = getRealPathFromUri(uri);
            else
                path = FileUtil.getPathFromUri(getApplicationContext(), uri);
            Log.i(logTag, "文件路径:" + path);
            if (TextUtils.isEmpty(path) || isPrivateFile(path)) {
                showToast(this, "分享失败", 500);
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            paths.add(path);
            saveToCloud(paths);
            // This toast is shown without regard to whether the later folder lookup or upload
            // succeeds.
            showToast(this, "已保存到转存文件", 500);
        }


    }

    /**
     * 多个文件分享 上传队列，直接上传到分享文件夹
     *
     * @param intent
     */
    private void handleSendMultipleFiles(Intent intent) {
        if (!UserSession.isLoggedIn())
            return;
        ArrayList<Uri> imageUris = intent
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        Log.i(logTag, "uri:" + imageUris);
        // A multi-share with no stream list only shows the link toast and returns.
        if (imageUris == null) {
            String shareUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
            showToast(this, "网址，无法分享到示例云盘", 500);
            Log.i(logTag, "文件路径:" + shareUrl);
            return;

        }
        ArrayList<String> paths = new ArrayList<>();
        // Non-media types keep one entry per URI even when FileUtil returns nothing. Media types
        // go through resolveUriPaths, which drops URIs it cannot resolve.
        if (!intent.getType().startsWith("audio/") && !intent.getType().startsWith("image/") && !intent.getType().startsWith("video/")) {
            for (int i = 0; i < imageUris.size(); i++) {
                String filePath = FileUtil.getPathFromUri(getApplicationContext(), imageUris.get(i));
                Log.i(logTag, "非多媒体文件 filePath:::" + filePath);
                paths.add(filePath);
            }
        } else {
            paths = resolveUriPaths(imageUris);
        }
        if (paths != null) {
            // Walks backwards so removing an element does not shift the indices still to be
            // checked.
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (isPrivateFile(paths.get(i)))
                    paths.remove(i);
            }
        }
        // An empty list, for example when every path was private, ends with the failure toast and
        // no upload.
        if (paths == null || paths.size() == 0) {
            showToast(this, "分享失败", 500);
            return;
        }
        showToast(this, "已保存到转存文件", 500);
        saveToCloud(paths);
    }


    private void openUploadActivity(Intent intent) {
        Bundle b = new Bundle();

        // 为新的Activity传递参数以显示
        intent.setClass(getApplicationContext(), WeixinDataUploadActivity.class);
        // These three keys are what WeixinDataUploadActivity receives: the file list, the title
        // and the full shared text.
        b.putParcelableArrayList("weixindata", chatLogs);
        b.putString("weixindata_title", chatTitle);
        b.putString("weixindata_content", shareText);
        // 打开wxinfo上传页面
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(b);
        startActivity(intent);
    }

    public void uploadToFolder(String folderKey, String folderPath, final ArrayList<String> list) {
        Log.i("fcr", "folderKey::;" + folderKey + "folderPath :::" + folderPath);
        // Creates the folder through newFolder, then uploads the list using the key the server
        // returns.
        ApiManager.getInstance().newFolder(folderKey, folderPath, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean metadataBean, String msg) {
                // The server message is shown first, even when data then turns out to be null.
                ToastUtils.showShortToastText(msg);
                if (data == null)
                    return;
                FileItem item = JsonUtils.fromJson(FileItem.class, data);
                Log.i("fcr", "item----" + item.toString());
                // parentKey is set before uploadFiles because uploadFile returns early while it is
                // null.
                parentKey = item.getKey();
                uploadFiles(list);

            }

            @Override
            public void onBefore(Request request, int msg) {

            }

            @Override
            public void onFailure(String data, MetadataBean metadataBean, String msg) {
                showToast(SendService.this, msg, 500);
            }

        }));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(logTag, "onHandleIntent intent:::" + intent);
        // A null intent is ignored.
        if (intent == null)
            return;
        String action = intent.getAction();
        String type = intent.getType();

        // The rfc822 check must come before the generic ACTION_SEND_MULTIPLE branch. In the other
        // order, chat exports would go down the file upload path.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && "message/rfc822".equals(type)) {
            // 处理文本
            handleSendText(intent);
        } else if (Intent.ACTION_SEND.equals(action)) {
            // ACTION_SEND without a MIME type is ignored.
            if (type != null) {
                handleSendSingle(intent);
            }

        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)
                && type != null) {
            // 处理多个文件
            handleSendMultipleFiles(intent);
        }
    }
}
