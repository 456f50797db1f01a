/*
 * Lists the device's photo or video folders, chosen by the "type" extra, and marks as selected
 * those whose paths appear in the saved comma-separated backup list. MediaStoreHelper delivers the
 * folders through a callback. Each result is filtered and turned into items on the UI thread, and
 * then the loading indicator, the adapter and the empty view are updated. The first time the list
 * is built for a media type, every shown folder is selected, the full list is written back to
 * preferences, and the first-pick flag is cleared. On leaving, if auto backup is on for that type,
 * a running backup is told to stop; if the adapter reports user changes, a recheck is also
 * broadcast.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.awen.photo.photopick.bean.PhotoDirectory;
import com.awen.photo.photopick.loader.MediaStoreHelper;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.MediaFolderAdapter;
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册选择
 */
public class ChooseAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView albumList;
    private MediaFolderAdapter albumAdapter;
    private View emptyView;
    /**
     * Backs the adapter. It is built afresh in loadAlbums and indexed by onItemClick.
     */
    private List<MediaFolderItem> albumItems;
    private String mediaType; // 当前活动的类型（图片/视频）

    /**
     * Saved folder paths, each followed by a comma, e.g. "/sdcard/DCIM/Camera,/sdcard/Pictures,".
     * A folder counts as selected when this string contains its path plus a comma.
     */
    private String selectedPaths;

    /**
     * 读取Intent中的参数
     */
    private void readMediaType() {
        // A missing or empty type falls back to "photo". Any value other than "photo" reads the
        // video preference key.
        mediaType = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(mediaType)) {
            mediaType = "photo";
        }
        selectedPaths = mediaType.equals("photo") ? PrefsUtils
                .getString(AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY, "") : PrefsUtils.getString(
                AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY, "");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar.setCenterText(getString(R.string.choose_album));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        albumList = (ListView) findViewById(R.id.lv_album);
        albumList.setOnItemClickListener(this);
        emptyView = findViewById(R.id.empty_view);
        TextView errorText = (TextView) findViewById(R.id.empty_error_text);
        errorText.setText(getString(R.string.empty_content_info));
    }

    /**
     * 构造相册列表
     */
    private void loadAlbums() {
        albumItems = new ArrayList<MediaFolderItem>();
        // Only exactly "video" loads video folders; every other type loads photo folders.
        if (mediaType.equals("video")) {
            // 加载视频相册
            showLoading();
            // Results arrive in a callback, and the item list and the views are updated inside
            // runOnUiThread, where views may be touched.
            MediaStoreHelper.getVideoDirs(ChooseAlbumActivity.this,
                    new MediaStoreHelper.PhotosResultCallback() {
                        @Override
                        public void onResultCallback(final List<PhotoDirectory> dirs) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Collects each shown folder path with a trailing comma, in
                                    // the same format as selectedPaths, to save as the first-pick
                                    // default.
                                    StringBuffer autoBackupPaths = new StringBuffer();
                                    for (PhotoDirectory dir : dirs) {
                                        if (!TextUtils.isEmpty(dir.getCoverPath())) {
                                            // The cover's parent directory serves as the folder
                                            // path for filtering, for selection matching and for
                                            // the item.
                                            File coverFile = new File(dir.getCoverPath());
                                            // 微信相册不再显示
                                            if ((!coverFile.getParent().contains(
                                                    "/tencent/MicroMsg")
                                                    && !coverFile.getParent().contains(
                                                    "/Tencent/MicroMsg")
                                                    // 全部不再显示
                                                    && !dir.getId().equals("ALL")
                                                    // PhiBox内部相册不再显示
                                                    && !coverFile
                                                    .getParent()
                                                    .contains(
                                                            Environment
                                                                    .getExternalStorageDirectory()
                                                                    + "/PhiBox/"))) {
                                                // The item count is the number of entries that the
                                                // directory reports.
                                                MediaFolderItem item = new MediaFolderItem(dir
                                                        .getCoverPath(), dir.getName(), coverFile
                                                        .getParent(), dir.getPhotos().size());
                                                // 首次进行视频备份，默认选中全部文件夹
                                                if (AppSettings.isFirstVideoPick()) {
                                                    item.setSelected(true);
                                                    autoBackupPaths.append(coverFile.getParent()
                                                            + ",");
                                                } else {
                                                    if (selectedPaths.contains(coverFile
                                                            .getParent() + ",")) {
                                                        item.setSelected(true);
                                                    }
                                                }
                                                albumItems.add(item);
                                            }
                                        }
                                    }
                                    // Only on the first pick, the all-folders string replaces
                                    // whatever video selection was saved.
                                    if (AppSettings.isFirstVideoPick()) {
                                        /** 勾选默认备份所有视频文件夹 */
                                        PrefsUtils.putString(
                                                AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY,
                                                autoBackupPaths.toString());
                                    }
                                    // The loading indicator shown before the query is hidden once
                                    // the items are built.
                                    hideLoading();
                                    // The adapter is created once and holds albumItems directly.
                                    if (albumAdapter == null) {
                                        // 设置ListView
                                        albumAdapter = new MediaFolderAdapter(
                                                ChooseAlbumActivity.this, albumItems, mediaType);
                                        albumList.setAdapter(albumAdapter);
                                    }
                                    // An empty result, including one where every folder was
                                    // filtered out, shows the empty view.
                                    if (albumItems.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    // Cleared after the list is saved, so the default selection
                                    // applies only to the first result.
                                    AppSettings.setFirstVideoPick(false);
                                }
                            });
                        }
                    });
        } else {
            // 加载图片相册
            showLoading();
            MediaStoreHelper.getPhotoDirs(ChooseAlbumActivity.this,
                    new MediaStoreHelper.PhotosResultCallback() {
                        @Override
                        public void onResultCallback(final List<PhotoDirectory> dirs) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same steps as the video branch, but using the photo
                                    // preference key and the photo first-pick flag.
                                    StringBuffer autoBackupPaths = new StringBuffer();
                                    for (PhotoDirectory dir : dirs) {
                                        if (!TextUtils.isEmpty(dir.getCoverPath())) {
                                            File coverFile = new File(dir.getCoverPath());
                                            // 微信相册不再显示
                                            if ((!coverFile.getParent().contains(
                                                    "/tencent/MicroMsg")
                                                    && !coverFile.getParent().contains(
                                                    "/Tencent/MicroMsg")
                                                    // 全部不再显示
                                                    && !dir.getId().equals("ALL")
                                                    // PhiBox内部相册不再显示
                                                    && !coverFile
                                                    .getParent()
                                                    .contains(
                                                            Environment
                                                                    .getExternalStorageDirectory()
                                                                    + "/PhiBox/"))) {
                                                MediaFolderItem item = new MediaFolderItem(dir
                                                        .getCoverPath(), dir.getName(), coverFile
                                                        .getParent(), dir.getPhotos().size());
                                                // 首次进行图片备份，默认选中全部文件夹
                                                if (AppSettings.isFirstPhotoPick()) {
                                                    item.setSelected(true);
                                                    autoBackupPaths.append(coverFile.getParent()
                                                            + ",");
                                                } else {
                                                    // Example: with a saved list of
                                                    // "/sdcard/DCIM/Camera,", a folder whose parent is
                                                    // /sdcard/DCIM/Camera matches "/sdcard/DCIM/Camera,"
                                                    // and is marked.
                                                    if (selectedPaths.contains(coverFile
                                                            .getParent() + ",")) {
                                                        item.setSelected(true);
                                                    }
                                                }
                                                albumItems.add(item);
                                            }
                                        }
                                    }
                                    // Only on the first pick, every shown photo folder is saved as
                                    // the backup list.
                                    if (AppSettings.isFirstPhotoPick()) {
                                        /** 勾选默认备份所有图片文件夹 */
                                        PrefsUtils.putString(
                                                AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY,
                                                autoBackupPaths.toString());
                                    }
                                    hideLoading();
                                    if (albumAdapter == null) {
                                        albumAdapter = new MediaFolderAdapter(
                                                ChooseAlbumActivity.this, albumItems, mediaType);
                                        albumList.setAdapter(albumAdapter);
                                    }
                                    if (albumItems.size() == 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    AppSettings.setFirstPhotoPick(false);
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            ChooseAlbumActivity.this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_album);
        readMediaType();
        initViews();
        loadAlbums();
    }

    @Override
    protected void onDestroy() {
        // Only "photo" takes this branch; any other type is handled as video here.
        if (mediaType.equals("photo")) {
            if (AppSettings.isAutoBackupPhoto()) {
                // Both broadcasts require auto backup to be on for the type. The stop is sent only
                // while a backup is running, and the recheck only when the adapter reports a user
                // change, so a visit without changes and with no running backup sends nothing.
                if (BackupService.isPvImageRunning()) {
                    sendBroadcast(new Intent("stop_image_backup_action"));
                }
                if (albumAdapter != null && albumAdapter.hasUserChanged()) {
                    sendBroadcast(new Intent("check_pv_photo_autobackup"));
                }
            }
        } else {
            if (AppSettings.isAutoBackupVideo()) {
                if (BackupService.isPvVideoRunning()) {
                    sendBroadcast(new Intent("stop_video_backup_action"));
                }
                if (albumAdapter != null && albumAdapter.hasUserChanged()) {
                    sendBroadcast(new Intent("check_pv_video_autobackup"));
                }
            }
        }
        // super.onDestroy runs after the broadcasts are sent.
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row click only shows the folder path as a toast.
        ToastUtils.showShortToastText(albumItems.get(position).getDirPath());
    }
}
