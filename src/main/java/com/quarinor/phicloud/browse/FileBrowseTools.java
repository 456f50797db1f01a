/*
 * Opens a cloud file picked in the browser according to its MIME type, using the Activity given at
 * construction to start screens. browseFile is the entry point. A video plays from a complete
 * local copy in the download or cache directory; without one, it plays from a freshly fetched
 * download URL in VideoPlayActivity. Other types that an installed app can view are also reused
 * from a complete local copy, or fetched through getDownloadAddress, downloaded into the cache by
 * downloadFile and handed to an external app. The downloading flag, the downloadCalls list and the
 * single loadingDialog belong to that one download, and the back key on the dialog cancels it;
 * browseImages separately sends a window of image items to ImageVIewBrowseActivity.
 */
package com.quarinor.phicloud.browse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ImageVIewBrowseActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.FileDownloadCallback;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileOpenUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class FileBrowseTools {
    private Activity activity;
    /**
     * Set when downloadAndShowImage starts and cleared by the download callbacks on both success
     * and failure; cancelDownloads acts only while it is true.
     */
    public boolean downloading; // 是否下载中
    /**
     * In-flight file download calls: downloadFile adds each one and its callbacks remove it, while
     * cancelDownloads cancels only the first entry before clearing the list.
     */
    private ArrayList<RequestCall> downloadCalls = new ArrayList<>(); // 下载列表
    /**
     * Created on the first showLoadingDialog and reused afterwards, so the back-key listener is
     * attached only once.
     */
    private Dialog loadingDialog; // 下载dialog

    public FileBrowseTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * 开启系统应用，打开本地文件
     */
    private void openFileWithSystemApp(FileItem fileItem, String path) {
        // Any MIME containing "image/" is only logged here, so such files are not handed to an
        // external app; every other type goes to FileOpenUtils.openFile with the local path.
        if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg")
                || fileItem.getMime().contains("image/")) {
            Log.i("BrowseFileByTypeTools", "图片");
        } else {
            FileOpenUtils.openFile(activity, fileItem.getMime(), path);
        }
    }

    /**
     * 播放视频
     *
     * @param path
     * @param fileItem
     */
    private void playVideo(String path, FileItem fileItem, String videoRemotePath, boolean isBelongHistoryList) {
        // Plays a complete local copy, with video_path set to the file path; the result returns
        // under request code 1002, the same code downloadAndPlayVideo uses.
        Intent intent = new Intent();
        intent.setClass(activity, VideoPlayActivity.class);
        intent.putExtra("is_belong_history_list", isBelongHistoryList);
        intent.putExtra("video_path", path);
        intent.putExtra("video_download_url", "video_request_download_url");
        intent.putExtra("video_name", fileItem.getName());
        intent.putExtra("video_size", fileItem.getSize());
        intent.putExtra("video_time", DateUtils.formatDate(fileItem.getCtime(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("video_remote_path", videoRemotePath);
        intent.putExtra("video_file_key", fileItem.getKey());
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * 点击视频后执行
     * 1、调用接口获取视频的下载链接
     * 2、通过intent跳到VideoPlayActivity 页面
     */
    private void downloadAndPlayVideo(String folderPath, final FileItem fileItem, final boolean isBelongHistoryList) {
        // The remote path is the current folder and the file name joined by a slash, e.g.
        // "/photos" and "a.mp4" give "/photos/a.mp4"; together with the key it identifies the file
        // to getDownloadAddress.
        final String videoRemotePath = folderPath + "/" + fileItem.getName();
        ApiManager.getInstance().getDownloadAddress(fileItem.getKey(), videoRemotePath, null, new JsonCallback(new
                ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onSuccess(String response, MetadataBean metadataBean, String path) {
                if (response != null) {
                    DownloadUrlBean bean = JsonUtils.fromJson(DownloadUrlBean.class, response);
                    String downloadPath = bean.getDownloadUrl();
                    // When the response carries no download URL, nothing happens: there is no
                    // toast and no activity start. Otherwise the URL is passed both as the
                    // playback path and as the download URL, so the player is given the remote
                    // address rather than a local file.
                    if (downloadPath != null) {
                        Intent intent = new Intent();
                        intent.setClass(activity, VideoPlayActivity.class);
                        intent.putExtra("is_belong_history_list", isBelongHistoryList);
                        intent.putExtra("video_path", downloadPath);
                        intent.putExtra("video_download_url", downloadPath);
                        intent.putExtra("video_name", fileItem.getName());
                        intent.putExtra("video_size", fileItem.getSize());
                        intent.putExtra("video_time", DateUtils.formatDate(fileItem.getCtime(), "yyyy-MM-dd HH:mm"));
                        intent.putExtra("video_remote_path", videoRemotePath);
                        intent.putExtra("video_file_key", fileItem.getKey());
                        activity.startActivityForResult(intent, 1002);
                    }
                } else {
                    ToastUtils.showShortToastText("获取失败");
                }
            }

            @Override
            public void onFailure(String errorcode, MetadataBean metadataBean, String errormsg) {
                ToastUtils.showShortToastText("获取失败");
            }
        }));
    }

    /**
     * 显示下载的loading
     */
    private void showLoadingDialog() {
        // Built lazily on the first call; later calls only show the existing dialog again.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(activity);
            loadingDialog.setOnKeyListener(new BackKeyListener());
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 设置loading的提示语
     *
     * @param loadingMsg 提示语
     */
    private void setLoadingMessage(String loadingMsg) {
        // While the dialog is showing, the given text is set; otherwise the text falls back to
        // "正在加载", which is how dismissLoadingDialog resets the progress text.
        TextView msg = (TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            msg.setText(loadingMsg);
        } else {
            msg.setText("正在加载");
        }

    }

    /**
     * 隐藏loading并初始化
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            // Runs after dismiss, so the dialog is no longer showing and the default text is
            // written instead of the empty string, ready for the next download.
            setLoadingMessage(""); // 初始值
        }
    }

    /**
     * 下载图片文件
     * 1 通过http请求获取到图片的下载的url
     * 2 下载url 并保存到内存卡中
     *
     * @param folderPath 当前的层级目录
     * @param fileItem   图片的数据item
     */
    private void downloadAndShowImage(String folderPath, final FileItem fileItem) {
        // browseFile reaches this for any non-video file without a complete local copy. The dialog
        // is shown and downloading is set before the URL request, and each failure branch below
        // undoes both.
        showLoadingDialog();
        // 获取图片下载的地址
        String imagekey = fileItem.getKey();
        final String imageremotepath = folderPath + "/" + fileItem.getName();
        downloading = true;

        ApiManager.getInstance().getDownloadAddress(imagekey, imageremotepath, null, new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onSuccess(String response, MetadataBean metadataBean, String path) {
                if (response != null) {
                    DownloadUrlBean bean = JsonUtils.fromJson(DownloadUrlBean.class, response);
                    // On success the flag and dialog stay active, because downloadFile takes them
                    // over and clears them when the transfer ends or its name check fails.
                    String downloadPath = bean.getDownloadUrl();
                    Log.i("BrowseFileByTypeTools", "downloadPath----" + downloadPath);
                    // 保存到缓存目录
                    downloadFile(downloadPath, fileItem);
                } else {
                    ToastUtils.showShortToastText("获取文件失败");
                    downloading = false;
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(String errorcode, MetadataBean metadataBean, String errormsg) {
                ToastUtils.showShortToastText("查看图片错误");
                downloading = false;
                dismissLoadingDialog();
            }
        }));
    }

    /**
     * 下载文件并保存到指定目录
     *
     * @param downloadPath 下载地址
     * @param fileItem     文件item
     */
    private void downloadFile(String downloadPath, final FileItem fileItem) {
        // The name must resolve inside glideCacheDir before anything is requested or written, so names
        // such as "../x" are refused.
        final String path = AppSettings.glideCacheDir;
        if (!isInsideDir(path, fileItem.getName())) {
            // A rejected name ends the download the same way a failed URL request does: a toast,
            // the flag cleared and the dialog dismissed.
            ToastUtils.showShortToastText("获取文件失败");
            downloading = false;
            dismissLoadingDialog();
            return;
        }
        // A GET with no extra parameters; the callback is built with the cache directory and the
        // item name, and its error path deletes that same file.
        final RequestCall requestCall = HttpHelper.createGetCall("", downloadPath, new HashMap());
        requestCall.execute(new FileDownloadCallback(path, fileItem.getName()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.i("BrowseFileByTypeTools", "onError file----" + e.toString());
                // Only a socket timeout shows a toast; any other error ends with just the log
                // line.
                if (e.toString().contains("SocketTimeoutException")) {
                    ToastUtils.showShortToastText("查看失败");
                }
                // Clearing the flag, dropping the call and deleting the file keep a partial
                // download from being left in the cache.
                downloading = false; // 取消查看
                downloadCalls.remove(requestCall); // 从集合中移除 call
                // 删除下载到内存中的文件
                if (FileUtil.deleteFile(path + "/" + fileItem.getName())) {
                    Log.i("BrowseFileByTypeTools", "取消查看并删除缓存文件");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onProgress(long current, long total, int id) {
                super.onProgress(current, total, id);
                DecimalFormat fnum = new DecimalFormat("#.#");
                // Percentage of the expected size: for example, 512 bytes of size "2048" gives
                // 25.0, shown as "25%", and because "#.#" keeps at most one decimal, 1 byte of "3"
                // shows "33.3%". getSize must parse as a number.
                double d = current * 1.0 * 100 / Float.valueOf(fileItem.getSize()).floatValue();
                setLoadingMessage(fnum.format(d) + "%");
            }

            @Override
            public void onSuccess(File response, int id) {
                // Dismissal and state reset happen before the file is opened, so the dialog is
                // already gone when the external app starts.
                dismissLoadingDialog();
                downloadCalls.remove(requestCall); // 从集合中移除 call
                downloading = false;
                openFileWithSystemApp(fileItem, response.getAbsolutePath()); // 开启系统应用打开文件
            }

            @Override
            public void onResponse(Object response, int id) {
                // Responses delivered through the generic callback are routed to onSuccess, so
                // both paths share the same cleanup.
                onSuccess((File) response, id);
            }

        });
        // Registering the call makes it reachable from cancelDownloads through the back key on the
        // loading dialog.
        downloadCalls.add(requestCall);
    }

    /**
     * 判断文件名在指定目录下解析后是否仍位于该目录内
     */
    private static boolean isInsideDir(String dir, String name) {
        // A null or empty name never counts as inside.
        if (name == null || name.length() == 0) {
            return false;
        }
        try {
            // Both paths are canonicalized so ".." and symlinks are resolved before comparing:
            // with dir "/c", the name "a/../b" gives "/c/b" and passes, while "../x" gives "/x"
            // and fails. Because of the trailing separator, a sibling such as "/cache2" is not
            // inside "/cache", and a name that resolves to the directory itself is refused.
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside.
            return false;
        }
    }

    /**
     * Builds a FileItem from a local record: the local path becomes thumbnail_big, and the MIME is
     * read from the file only when that file exists; otherwise FileItem's default is left in
     * place.
     */
    public FileItem toFileItem(WXFileItem item) {
        FileItem fileItem = new FileItem();
        fileItem.setSize(item.getSize());
        fileItem.setCtime(item.getcTime());
        fileItem.setKey(item.getKey());
        fileItem.setThumbnail_big(item.getPath());
        File file = new File(item.getPath());
        if (file.exists()) {
            fileItem.setMime(FileUtil.resolveMimeType(file));
        }
        fileItem.setMtime(item.getMTime());
        fileItem.setName(item.getName());
        return fileItem;
    }

    /**
     * 取消下载文件
     */
    public void cancelDownloads() {
        // Acts only while downloading is set: it cancels the first call in the list and clears the
        // whole list, but does not reset downloading itself.
        if (downloading) {
            if (downloadCalls != null && downloadCalls.size() > 0) {
                RequestCall requestCall = downloadCalls.get(0);
                if (requestCall != null) {
                    requestCall.cancel();
                }
            }
            downloadCalls.clear();
        }
    }

    public void browseFile(String folderPath, FileItem fileItem) {
        Log.i("BrowseFileByTypeTools", "browseFile:::folderPath::::" + folderPath);
        Log.i("BrowseFileByTypeTools", "browseFile:::fileItem::::" + fileItem.toString());
        // 图片文件只打印日志
        if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg")) {
            Log.i("BrowseFileByTypeTools", "图片文件");
        }
        // 播放视频
        else if (fileItem.getMime().contains("video/")) {
            String videoRemotePath = folderPath + "/" + fileItem.getName();
            String path = AppSettings.glideCacheDir + fileItem.getName();
            String downloadPath = AppSettings.downloadDir + fileItem.getName();
            File cacheFile = new File(path);
            // The download directory is checked before the cache. A copy counts as complete only
            // when its length, written as a decimal string, equals getSize exactly, e.g. 1048576
            // bytes matches "1048576".
            File downloadFile = new File(downloadPath);
            // The name must stay inside both directories before either local copy is trusted;
            // otherwise the video always goes through the network path.
            boolean localNameValid = isInsideDir(AppSettings.glideCacheDir, fileItem.getName())
                    && isInsideDir(AppSettings.downloadDir, fileItem.getName());
            // 如果下载目录有文件
            if (localNameValid && downloadFile.exists()
                    && String.valueOf(downloadFile.length()).equals(fileItem.getSize())) {
                Log.i("BrowseFileByTypeTools", "download 文件存在");
                playVideo(downloadFile.getAbsolutePath(), fileItem, videoRemotePath, false);
            }
            // 缓存目录完全下载了视频文件
            else if (localNameValid && cacheFile.exists()
                    && String.valueOf(cacheFile.length()).equals(fileItem.getSize())) {
                Log.i("BrowseFileByTypeTools", "缓存 文件存在");
                playVideo(cacheFile.getAbsolutePath(), fileItem, videoRemotePath, false);
            }
            // 本地没有完整的视频文件，获取下载地址后播放
            else {
                // With no complete local copy, playback uses a freshly fetched URL, and this class
                // writes nothing to disk for it.
                downloadAndPlayVideo(folderPath, fileItem, false);
            }
        }
        // 第三方应用打开本地文件
        else {
            // Only MIME types that some installed app can view go further; these then use the same
            // local lookup order as videos.
            if (canOpenMimeType(fileItem.getMime())) {
                String localPath = AppSettings.glideCacheDir + fileItem.getName();
                String downloadPath = AppSettings.downloadDir + fileItem.getName();
                File cacheFile = new File(localPath);
                File file2 = new File(downloadPath);
                boolean localNameValid = isInsideDir(AppSettings.glideCacheDir, fileItem.getName())
                        && isInsideDir(AppSettings.downloadDir, fileItem.getName());
                // 如果下载目录有文件
                if (localNameValid && file2.exists() && String.valueOf(file2.length()).equals(fileItem.getSize())) {
                    Log.i("BrowseFileByTypeTools", "download 文件存在");
                    openFileWithSystemApp(fileItem, downloadPath);
                }
                // 缓存目录完全下载了文件
                else if (localNameValid && cacheFile.exists()
                        && String.valueOf(cacheFile.length()).equals(fileItem.getSize())) {
                    Log.i("BrowseFileByTypeTools", "缓存 文件存在");
                    openFileWithSystemApp(fileItem, localPath);
                }
                // 下载文件到缓存目录下
                else {
                    Log.i("BrowseFileByTypeTools", "文件不存在");
                    // Downloading needs a network; when offline, only a toast is shown.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        ToastUtils.showShortToastText("无网络");
                    } else {
                        // Despite its name, downloadAndShowImage handles every non-video file that
                        // reaches this point.
                        downloadAndShowImage(folderPath, fileItem);
                    }
                }

            } else {
                ToastUtils.showShortToastText("不支持此格式的文件");
            }
        }
    }

    /**
     * 查看图片
     *
     * @param fileKey    图片的key 查看大图中哪一张图片需要高亮
     * @param folderPath 当前层级目录
     * @param datas      当前层级目录下的所有图片的item
     */
    public void browseImages(String fileKey, String folderPath, ArrayList<FileItem> datas) {
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            ToastUtils.showShortToastText("无网络");
        } else {
            // 图片总数
            int totalCount = 0;
            // 图片的总位置
            int position = 0;
            if (datas.size() > 0) {
                // The last item whose key equals fileKey wins, and position stays 0 when none
                // matches.
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getKey().equals(fileKey)) {
                        position = i;
                    }
                }
                totalCount = datas.size();
            }
            int startPostion = 0; // 截取小于300张图片 从list的第一张图片开始返回
            int endPostion = 0; // 截取list 的最后一张图片的下标
            ArrayList<FileItem> briefData = new ArrayList<FileItem>(); // 小于300的展示的查看集合
            // 不足300个图片
            if (totalCount < 300) {
                for (int i = 0; i < datas.size(); i++) {
                    briefData.add(datas.get(i));
                }
            }
            // 存在超过300个图片 需要截取
            else {
                // Above 300 items, a window of up to 150 items before and 150 after the selection
                // is sent: start is max(0, position - 150) and end is min(total, position + 150).
                // With 1000 items, position 500 gives 350 to 650 (300 items), position 100 gives 0
                // to 250, and position 950 gives 800 to 1000.
                if (position >= 150) {
                    startPostion = (position - 150);
                }
                if (totalCount - position <= 150) {
                    endPostion = totalCount;
                } else {
                    endPostion = position + 150;
                }
                for (int i = startPostion; i < endPostion; i++) {
                    briefData.add(datas.get(i));
                }
            }
            int briefPosition = 0;
            if (totalCount < 300) {
                briefPosition = position;
            } else {
                // The selection is rebased into the window, e.g. 500 - 350 = 150.
                briefPosition = position - startPostion;
            }
            Log.i("fcr", "position----" + position);
            Intent intent = new Intent();
            intent.putExtra("position", briefPosition);
            intent.putExtra("folderpath", folderPath);
            // Only the window travels in the intent, which keeps the extras bounded.
            intent.putExtra("datas", briefData);
            intent.setClass(activity, ImageVIewBrowseActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 判断系统中是否有应用能打开该mime类型的文件
     *
     * @param mimeType 例：html 对应 text/html
     */
    public boolean canOpenMimeType(String mimeType) {
        boolean flag;
        // An ACTION_VIEW intent with an empty file Uri and the given MIME asks whether any app can
        // view a local file of that type, e.g. "text/html". resolveActivity returns null when no
        // default-capable activity matches.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromParts("file", "", null), mimeType);
        ResolveInfo ri = activity.getPackageManager()
                .resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri == null) {
            flag = false;
            Log.i("BrowseFileByTypeTools", "系统不支持查看的类型");
        } else {
            flag = true;
            Log.i("BrowseFileByTypeTools", "可以查看的类型");
        }
        return flag;
    }

    // 打开本地已下载的文件
    public void openLocalFile(String path, FileItem fileItem) {
        File file = new File(path);
        // A missing file is ignored without any feedback.
        if (file.exists()) {
            openFileWithSystemApp(fileItem, path);
        }
    }

    /**
     * Attached to the loading dialog. The first back press (repeat count 0) cancels the running
     * download, and returning false leaves the key to the dialog's own handling.
     */
    public class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // 点击返回按钮的具体操作
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        Log.i("vvv", "onKey");
                        cancelDownloads();
                    }
                    break;
            }
            return false;
        }

    }
}
