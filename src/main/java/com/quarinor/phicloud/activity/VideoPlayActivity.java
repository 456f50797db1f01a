/*
 * Plays one video, local or remote, in a fullscreen player and offers a bottom menu to download it
 * to the device, delete it, or show its details. needLoadData copies the path, name, size, time,
 * remote folder, file key and download URL from the launching intent. initListener then checks the
 * path, sets the window flags, binds the views and chooses how to start playback. An http: video
 * smaller than AppConstants.MAX_FILE_SIZE is saved into the cache directory while it plays from
 * the URL, and it is then replayed from the saved file; any other video goes straight to the
 * player. Deleting sets result code 2001 and finishes the activity, and the lifecycle callbacks
 * pause, resume and stop playback and end native profiling.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.OperatePopAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.FileDownloadCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.OperatePopBean;
import com.quarinor.phicloud.ijkplayer.MyMediaController;
import com.quarinor.phicloud.ijkplayer.QuarinorIjkPlayer;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.CustomPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

    QuarinorIjkPlayer player;
    View rootView;
    MyMediaController mediaController;
    ProgressBar loadingBar;
    private Dialog loadingDialog;
    private CustomPopupWindow morePopup;
    private CustomPopupWindow infoPopup;

    private String videoPath = null;
    private String downloadUrl = "";
    private String videoName = "";
    private String videoSize = "";
    private String videoTime = "";
    private String remotePath = "";
    private String fileKey = "";

    /**
     * Set by the first progress event of a download. This keeps startPlayer from running on every
     * later progress event, and it lets onError start playback only when no data had arrived.
     */
    private boolean downloading = false;

    /**
     * Becomes true once startPlayer has begun native profiling; onDestroy ends profiling only in
     * that case.
     */
    private boolean profileStarted = false;

    ArrayList<OperatePopBean> operateItems = new ArrayList<>(); //底部弹出菜单内容

    /**
     * 是否显示更多菜单
     */
    private boolean showMoreMenu = true;

    /**
     * 获取播放的时间
     */
    private String formatDuration(int millis) {
        // Milliseconds are split into hours, minutes and seconds. For example, 3723000 gives 3723
        // s, which is 1 h, 2 min and 3 s, printed as 01小时02分03秒. 65000 gives 0 h, so the short
        // form 01分05秒 is used.
        int second = millis / 1000;
        int hour = second / 3600;
        int munite = (second % 3600) / 60;
        second = second % 60;

        if (hour != 0) {
            return String.format("%02d小时%02d分%02d秒", hour, munite, second);
        } else {
            return String.format("%02d分%02d秒", munite, second);
        }
    }

    /**
     * Receives the controller's fullscreen, back and more-menu buttons.
     */
    private final MyMediaController.OtherControlListener controlListener = new MyMediaController.OtherControlListener() {


        @Override
        public void onFullscreen() {


            //下面四行代码判断是否处于全屏，如果是则设置成非全屏，反之则设置成全屏
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
                // The current system UI flags are read and only the hide-navigation and
                // immersive-sticky bits change, so other bits survive the toggle in both
                // directions.
                int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                int newUiOptions = uiOptions;
                newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar
                newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;// immersive sticky
                getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

            } else {
                int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
                int newUiOptions = uiOptions;
                newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // show nav bar
                newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;// leave immersive sticky
                getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);     //竖屏
            }
        }

        @Override
        public void onBack() {
            // Skips a second back press while the activity is already finishing.
            if (!isFinishing()) {
                onBackPressed();
            }
        }

        @Override
        public void onMore() {

            // The popup is built on the first tap and reused afterwards, so its items reflect the
            // state at that first tap.
            if (morePopup == null) {
                try {
                    View view = buildMoreMenuView();
                    morePopup = new CustomPopupWindow(getContextActivity(), view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            morePopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        }
    };

    /**
     * 下载视频
     */
    private void downloadVideo(final String url) {

        loadingBar.setVisibility(View.VISIBLE);

        // The target file is the cache directory plus the video name; for a name such as a.mp4 it
        // is the cache directory followed by a.mp4.
        String path = AppSettings.glideCacheDir;
        final String filePath = path + videoName;

        // Any file already at the target path is removed before the new download writes there.
        FileUtil.deleteByRename(filePath);

        RequestCall requestCall = OkHttpUtils.get().url(url).build();
        // Read and write timeouts are 20 seconds each.
        requestCall.readTimeOut(20 * 1000);
        requestCall.writeTimeOut(20 * 1000);
        requestCall.execute(new FileDownloadCallback(path, videoName) {

            @Override
            public void onProgress(long total, long current, int id) {
                super.onProgress(total, current, id);
                // The first progress event runs startPlayer; until onSuccess sets videoPath, it
                // still holds the original URL.
                if (!downloading) {
                    downloading = true;
                    startPlayer();
                }
            }

            @Override
            public void onSuccess(File response, int id) {
                Log.i("xu", "下载完成");
                // Once the file is complete, videoPath points to the local copy and playback
                // restarts from it.
                videoPath = filePath;
                startPlayer();
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                Log.e(tag, "downloadFile  onError e----" + e.toString());
                ToastUtils.showShortToastText("网络连接出错");
                // If no data ever arrived, playback falls back to the original URL. If streaming
                // had already started, it continues as it is.
                if (!downloading) {
                    startPlayer();
                }
            }

            @Override
            public void onResponse(File response, int id) {
                // A completed response is handled the same way as onSuccess.
                onSuccess(response, id);
            }

        });

    }

    /**
     * 初始化人view
     */
    private void initViews() {

        player = (QuarinorIjkPlayer) findViewById(R.id.ijk_player);
        rootView = findViewById(R.id.root_view);
        mediaController = (MyMediaController) findViewById(R.id.ly_media_controller);

        Log.i("fcr","isMoreMenuShow:::" + showMoreMenu);
        // needLoadData turns this off when the video was opened from the history list, which hides
        // the more button.
        if (showMoreMenu) {
            mediaController.setMoreButtonVisible(true);
        } else {
            mediaController.setMoreButtonVisible(false);
        }

        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * 初始化播放器
     */
    private void startPlayer() {
        // Loading the native libraries is done once per process, so repeated calls only cost a
        // check.
        IjkMediaPlayer.loadLibrariesOnce(null);
        // Profiling begins on every call, including the second call after a download; the flag
        // records that onDestroy must end it.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        profileStarted = true;

        // A null path leaves the player with whatever path it already had.
        if (videoPath != null) {
            player.setVideoPath(videoPath);
        }
        mediaController.setMediaPlayer(player);
        mediaController.setMediaControlListener(new MyMediaController.MediaControlListener() {

            @Override
            public void onPrepared2() {
                // The loading bar is hidden once the video is prepared or fails; completion
                // changes nothing.
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion2() {

            }

            @Override
            public void onError2() {
                loadingBar.setVisibility(View.GONE);
            }
        });

        player.startPlayback();
    }

    /**
     * Reuses the photo details layout. The title row is relabelled for duration, the mime field
     * shows the duration, and the date field shows videoTime.
     */
    private View buildInfoView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pop_window_photo_info = inflater.inflate(R.layout.pop_window_bottom_photoview_info, null);

        TextView tv_photo_name = (TextView) pop_window_photo_info.findViewById(R.id.photo_name);
        TextView tv_photo_size = (TextView) pop_window_photo_info.findViewById(R.id.photo_size);
        TextView tv_title = (TextView) pop_window_photo_info.findViewById(R.id.tv_pop_title3);
        TextView tv_photo_mime = (TextView) pop_window_photo_info.findViewById(R.id.photo_mime);
        TextView photoExifDate = (TextView) pop_window_photo_info.findViewById(R.id.photo_ctime);
        TextView tv_cancel_btn = (TextView) pop_window_photo_info.findViewById(R.id.cancel_btn);
        tv_title.setText("时  长:   ");
        tv_photo_name.setText(videoName);
        try {
            // A null or non-numeric size leaves the size text unset.
            tv_photo_size.setText(FileUtil.formatSize(Long.valueOf(videoSize)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The duration is read from the player each time the details popup is built.
        tv_photo_mime.setText(formatDuration(player.getDuration()));
        photoExifDate.setText(videoTime);
        tv_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoPopup != null) {
                    infoPopup.dismiss();
                }
            }
        });
        return pop_window_photo_info;
    }

    /**
     * 构建底部弹框跟预览图的更多的内容，主要是网盘列表显示"下载到手机"和"删除"和"详情"。
     * 本地列表只显示"删除"和"详情"。
     */
    private View buildMoreMenuView() {

        // operateItems is a field, so it is cleared first to keep repeated builds from stacking
        // duplicate items.
        operateItems.clear();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_window_bottom_photoview, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_bottom_photoview);
        TextView cancelView = (TextView) view.findViewById(R.id.cancel_btn);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (morePopup != null) {
                    morePopup.dismiss();
                }
            }
        });
        //是网盘列表则显示下载到手机
        if (videoPath.contains("http") || !TextUtils.isEmpty(downloadUrl)) {
            // Tags "0" download, "2" delete and "3" details are the strings the click handler
            // switches on, so each tag must match its case label.
            operateItems.add(new OperatePopBean("0", "下载到手机"));
        }
        operateItems.add(new OperatePopBean("2", "删除"));
        operateItems.add(new OperatePopBean("3", "详情"));

        OperatePopAdapter adapter = new OperatePopAdapter(this, operateItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {

                // The handler switches on the tag rather than the position, because positions
                // shift when the download item is absent.
                switch (operateItems.get(pos).getTag()) {
                    case "0":
                        // 下载到手机
                        if (!TextUtils.isEmpty(remotePath) && !TextUtils.isEmpty(fileKey)) {
                            // Without a network connection, a toast is shown and nothing is
                            // queued.
                            if (!NetworkUtils.isNetworkAvailable(getContextActivity())) {
                                ToastUtils.showShortToastText("请检查网络");
                                break;
                            }
                            // With no download URL the tap does nothing and the popup stays open.
                            if (!TextUtils.isEmpty(downloadUrl)) {
                                ToastUtils.showShortToastText("已添加到下载列表");
                                // The task is queued with the remote folder, file key, size
                                // string, an empty argument and the type "video", and then the
                                // transfer queue is started.
                                TransferManager.getInstance(getContextActivity()).addDownloadTask(remotePath, fileKey, videoSize, "", "video");

                                TransferManager.getInstance(getContextActivity()).startDownloadQueue();
                                morePopup.dismiss();
                            }
                        } else {
                            // A missing remote path or file key is only logged.
                            Log.w(tag, "video File key is null!");
                        }
                        break;
                    case "2": // 删除
                        // A URL path or a file key counts as remote: the file goes to the recycle
                        // bin, and deleteRemoteFile finishes the activity on success.
                        if (videoPath.contains("http") || !TextUtils.isEmpty(fileKey)) {
                            deleteRemoteFile(videoName, fileKey);
                            morePopup.dismiss();
                        } else {
                            // Otherwise the local file is deleted. Only a successful delete
                            // returns 2001 and closes the player; a failure shows a toast and
                            // playback stays.
                            if (FileUtil.deleteFile(videoPath)) {
                                ToastUtils.showShortToastText("删除成功");
                                setResult(2001);
                                finish();
                            } else {
                                ToastUtils.showShortToastText("删除失败");
                            }
                        }
                        break;

                    case "3":

                        // A new details popup is built every time, so it shows the current
                        // duration.
                        View infoView = buildInfoView();
                        infoPopup = new CustomPopupWindow(getContextActivity(), infoView);
                        morePopup.dismiss();
                        infoPopup.showAtLocation(rootView, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

                        break;
                }
            }
        });
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_player_v2;
    }

    /**
     * The dialog is created on the first call with that call's message, and later calls reuse it,
     * so the first message stays.
     */
    public void showLoading(String msg) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialogWithMessage(this, msg);
        }
        loadingDialog.show();

    }

    /**
     * 删除远程的服务器上的视频文件
     */
    public void deleteRemoteFile(final String name, final String fileKey) {

        // The folder sent to the server is the remote path taken from the intent.
        String folderPath = remotePath;

        ApiManager.getInstance().moveToRecycleBin(fileKey, folderPath, new JsonCallback(new ResponseCallback() {

            @Override
            public void onSuccess(String arg0, MetadataBean arg1, String arg2) {
                // The dialog opened in onBefore is dismissed on both outcomes, and the server's
                // description is shown as a toast.
                dismissLoading();
                ToastUtils.showShortToastText(arg2);
                Intent intent = new Intent();
                intent.putExtra("video_file_key", fileKey);
                // The caller receives the deleted file's key with result 2001. A local delete
                // returns the same code without extras.
                setResult(2001, intent);
                finish();
            }

            @Override
            public void onBefore(Request arg0, int arg1) {
                showLoading("删除中...");

            }

            @Override
            public void onFailure(String arg0, MetadataBean arg1, String arg2) {
                dismissLoading();
                ToastUtils.showShortToastText(arg2);


            }
        }));
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

        // videoPath is assigned only in needLoadData from the intent. A missing or empty path ends
        // the screen before any view is bound.
        if (TextUtils.isEmpty(videoPath)) {
            ToastUtils.showShortToastText("传入的视频地址为空");
            finish();
            return;
        }


        // The lock-screen and keep-awake flags are set first, then FLAG_FULLSCREEN is added to the
        // current attributes to hide the status bar.
        setFullScreenFlags();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);

        initViews();
        mediaController.setOtherControlListener(controlListener);
        mediaController.setTitle(videoName);

        // A null or non-numeric video_size keeps this default.
        long videoSize_L = 104857600L;//默认大文件

        try{
            videoSize_L = Long.valueOf(videoSize);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        if(videoSize_L<AppConstants.MAX_FILE_SIZE&&videoPath.contains("http:")){
            downloadVideo(videoPath);
        }else{
            loadingBar.setVisibility(View.VISIBLE);
            startPlayer();
        }
    }

    @Override
    protected boolean needLoadData() {

        // intent is the launching intent, read through the base class.
        if (intent != null) {

            if(intent.hasExtra("is_belong_history_list")){

                // Only an explicit true hides the more menu; a missing extra or false shows it.
                if(intent.getBooleanExtra("is_belong_history_list",false)==true){
                    showMoreMenu = false;
                }else{
                    showMoreMenu = true;
                }
            }else{
                showMoreMenu = true;
            }

            // getStringExtra returns null for absent keys, so the empty-string defaults can become
            // null. The later checks use TextUtils.isEmpty, which treats null as empty.
            videoPath = intent.getStringExtra("video_path");
            downloadUrl = intent.getStringExtra("video_download_url");
            videoName = intent.getStringExtra("video_name");
            videoSize = intent.getStringExtra("video_size");
            videoTime = intent.getStringExtra("video_time");
            remotePath = intent.getStringExtra("video_remote_path");
            fileKey = intent.getStringExtra("video_file_key");
        }

        return super.needLoadData();
    }

    @SuppressWarnings("deprecation")
    protected void setFullScreenFlags() {
        // The mask equals the flag set, so only these four window flags are changed.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
    }

    public void dismissLoading() {
        // Safe to call when the dialog was never created or is already closed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {

        if (mediaController != null) {
            // The controller stops playback before native profiling ends and the popups close.
            mediaController.stopVideo();
        }

        if (profileStarted) {
            IjkMediaPlayer.native_profileEnd();
        }

        // Both popups are dismissed so that no popup window outlives the activity.
        if(morePopup!=null){
            morePopup.dismiss();

        }

        if(infoPopup!=null){
            infoPopup.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // Both references are set only once initViews has run, so an early-finished screen skips
        // pausing.
        if (mediaController != null && player != null) {
            mediaController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {


        // Playback resumes through the controller only after the views have been bound.
        if (mediaController != null && player != null) {
            mediaController.play();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Nothing beyond the superclass work happens on stop; pausing is handled in onPause.
        super.onStop();


    }
}
