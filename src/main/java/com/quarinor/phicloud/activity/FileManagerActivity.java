/*
 * Lets the user pick local files and queue them as upload records for a remote folder given in the
 * intent. The intent's "type" extra chooses the mode: 0 lets the user browse storage volumes and
 * their folders, 2 lists audio and 1 lists video through FileScanner. currentPath tracks the
 * folder being browsed, and an empty value means the root list of volumes built in initData. A
 * folder tap sets currentPath, and a delayed handler message then loads that folder's listing.
 * goBack walks back up parent folders until it reaches the volume list. Uploading runs on a worker
 * thread that reports back to the main-thread handler with message codes 0 to 2.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.FileManagerAdapter;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.browse.FileNameComparator;
import com.quarinor.phicloud.browse.FileScanner;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, FileManagerAdapter.OnSelectionChangedListener {

    /**
     * Empty or null while the root volume list is shown. Otherwise it holds the absolute path of
     * the folder whose contents are listed.
     */
    private String currentPath;
    private int fileType;
    private ListView listView;
    private LinearLayout bottomBar;
    private TextView uploadButton;
    private TextView pathView;
    private FileManagerAdapter adapter;
    private String internalStoragePath;
    private String externalStoragePath;
    /**
     * The root list for the current mode: the storage volumes in mode 0, or the scanned audio or
     * video files in the other modes. goBack puts it back into the adapter when leaving a volume.
     */
    private List<FileBean> fileList;
    /**
     * The remote folder key and path come from the intent. They are passed unchanged into each
     * upload record.
     */
    private String remoteFolderKey;
    private String remoteFolderPath;
    private Dialog sortDialog;


    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread.
     * Worker threads and delayed item clicks post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent when the upload was tapped with nothing selected. It re-enables the bottom
                // bar that the tap disabled.
                case 0:
                    bottomBar.setEnabled(true);
                    hideLoading();
                    ToastUtils.showShortToastText("请选择文件");
                    break;
                case 1:
                    showMessage("读取中");
                    break;
                // Sent after every upload record was inserted. It returns RESULT_OK to the caller
                // and closes the activity.
                case 2:
                    hideMessage();
                    Intent result = new Intent();
                    setResult(RESULT_OK, result);
                    finish();
                    break;
                // Sent 300 ms after a folder tap, with the tapped position in obj. The folder is
                // reloaded, the path label is refreshed, and selection mode goes back to
                // select-all.
                case 3:
                    int position = (int) msg.obj;
                    // Reads the folder from the adapter by position at delivery time, not at tap
                    // time.
                    List<FileBean> filesCurrent = loadFiles(adapter.getFile(position).getDir());
                    titleBar.rightText2.setVisibility(View.VISIBLE);
                    pathView.setText("手机/" + formatPathLabel(currentPath));
                    toggleSelectMode(selectAllMode);
                    adapter.setFiles(filesCurrent);
                    if (filesCurrent.size() > 0) {
                        listView.setSelection(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * bind the options of the bottom sort menu
     *
     * @param view view
     */
    private void bindSortOptions(View view) {
        // set click listeners
        view.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        view.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // init bottom menu
        TextView timeAsc = (TextView) view.findViewById(R.id.tv_time_asc);
        TextView timeDesc = (TextView) view.findViewById(R.id.tv_time_desc);
        TextView letterAsc = (TextView) view.findViewById(R.id.tv_letter_asc);
        TextView letterDesc = (TextView) view.findViewById(R.id.tv_letter_desc);
        ImageView imageTimeAsc = (ImageView) view.findViewById(R.id.img_time_asc);
        ImageView imageTimeDesc = (ImageView) view.findViewById(R.id.img_time_desc);
        ImageView imageliLetterAsc = (ImageView) view.findViewById(R.id.img_letter_asc);
        ImageView imageliLetterDesc = (ImageView) view.findViewById(R.id.img_letter_desc);
        // init bottom menu selected status
        if (sortOrder.equals(AppConstants.SORT_TIME_ASC)) {
            imageTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_selected);
            imageTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imageliLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imageliLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAsc.setSelected(true);
            timeDesc.setSelected(false);
            letterAsc.setSelected(false);
            letterDesc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.SORT_TIME_DESC)) {
            imageTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imageTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_selected);
            imageliLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imageliLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAsc.setSelected(false);
            timeDesc.setSelected(true);
            letterAsc.setSelected(false);
            letterDesc.setSelected(false);
        } else if (sortOrder.equals(AppConstants.SORT_LETTER_ASC)) {
            imageTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imageTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imageliLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_selected);
            imageliLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            timeAsc.setSelected(false);
            timeDesc.setSelected(false);
            letterAsc.setSelected(true);
            letterDesc.setSelected(false);
        } else {
            imageTimeAsc.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            imageTimeDesc.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            imageliLetterAsc.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            imageliLetterDesc.setImageResource(R.mipmap.ic_sort_letter_desc_selected);
            timeAsc.setSelected(false);
            timeDesc.setSelected(false);
            letterAsc.setSelected(false);
            letterDesc.setSelected(true);
        }
    }

    /**
     * Posts a bare message code to the handler. It is used by the upload thread to reach the UI
     * thread.
     */
    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * load files
     *
     * @param dir dir
     * @return list
     */
    private List<FileBean> loadFiles(String dir) {
        // Folders and files are collected apart and sorted separately, so the result always lists
        // folders before files.
        List<FileBean> listDir = new ArrayList<>();
        List<FileBean> listFiles = new ArrayList<>();
        List<FileBean> list = new ArrayList<>();
        File dirFile = new File(dir);
        // A missing folder, or one that listFiles cannot read (it returns null), yields an empty
        // list instead of an error.
        if (!dirFile.exists()) {
            return list;
        }
        File[] files = dirFile.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            // Skips hidden entries whose names start with a dot.
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                // Entries whose length() is 0 are left out. This holds for folders and files
                // alike.
                if (file.length() != 0) {
                    listDir.add(new FileBean(file.getAbsolutePath(), file.getName(), "", file.length()));
                }
            } else {
                if (!file.getName().startsWith(".")) {
                    String mime = "";
                    // Names ending in "3gpp" get their MIME type from the file name. Every other
                    // file goes through resolveMimeType on the file itself.
                    if (file.getName().endsWith("3gpp")) {
                        mime = FileUtil.getMimeTypeByName(file.getName());
                    } else {
                        mime = FileUtil.resolveMimeType(file);
                    }
                    if (file.length() != 0) {
                        listFiles.add(new FileBean(file.getAbsolutePath(), file.getName(), mime, file.length()));
                    }
                }

            }
        }
        sortFileList(sortOrder, listDir);
        sortFileList(sortOrder, listFiles);
        list.addAll(listDir);
        list.addAll(listFiles);
        return list;
    }

    /**
     * Turns an absolute path into a display label by swapping the volume root for its localized
     * name and adding a trailing slash. For example, with internal root /storage/emulated/0, the
     * path /storage/emulated/0/DCIM becomes "<internal label>/DCIM/". An empty path is returned as
     * it is.
     */
    private String formatPathLabel(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Paths not under the internal root are assumed to lie under the external root.
            if (path.startsWith(internalStoragePath)) {
                path = path.replace(internalStoragePath, getString(R.string.internal_storage));
            } else {
                path = path.replace(externalStoragePath, getString(R.string.externel_storage));
            }

            path = path + "/";
        }
        return path;
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.choose_file));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.ic_sort);
        titleBar.rightImage2.setVisibility(View.GONE);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        titleBar.rightText2.setVisibility(View.GONE);
        titleBar.rightText2.setTextColor(getResources().getColor(R.color.white));
        listView = (ListView) findViewById(R.id.lv_list);
        pathView = (TextView) findViewById(R.id.tv_path);
        bottomBar = (LinearLayout) findViewById(R.id.rl_bottom);
        uploadButton = (TextView) findViewById(R.id.tv_upload);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        bottomBar.setVisibility(View.VISIBLE);
        bottomBar.setClickable(true);
        bottomBar.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    /**
     * get data from local storage and show in list
     */
    private void initData() {
        // The false and true arguments pick the internal and external volume roots. An empty
        // result means that volume is left out of the root list.
        internalStoragePath = FileUtil.getVolumePath(this, false);
        externalStoragePath = FileUtil.getVolumePath(this, true);
        fileList = new ArrayList<>();
        // Mode 0 starts at the volume list with select-all hidden, because volumes are not meant
        // to be selected. The audio and video modes show a flat list and offer select-all at once.
        if (fileType == 0) {
            if (!TextUtils.isEmpty(internalStoragePath)) {
                fileList.add(new FileBean(internalStoragePath, getString(R.string.internal_storage), "", 0));
            }
            if (!TextUtils.isEmpty(externalStoragePath)) {
                fileList.add(new FileBean(externalStoragePath, getString(R.string.externel_storage), "", 0));
            }
            pathView.setText("手机/");
            titleBar.rightText2.setVisibility(View.GONE);
        } else if (fileType == 2) {
            pathView.setVisibility(View.GONE);
            fileList = FileScanner.getAudioFiles(this);
            titleBar.rightText2.setVisibility(View.VISIBLE);
        } else if (fileType == 1) {
            pathView.setVisibility(View.GONE);
            fileList = FileScanner.getVideoFiles(this);
            titleBar.rightText2.setVisibility(View.VISIBLE);
        }
        toggleSelectMode(selectAllMode);
        adapter = new FileManagerAdapter(this, fileList);
        // Requires adapter to exist already, because sortFiles notifies it.
        sortFiles(sortOrder);
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
    }

    private boolean isAtRoot() {
        return TextUtils.isEmpty(currentPath);
    }

    private void showSortDialog() {
        sortDialog = new Dialog(context, R.style.my_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        bindSortOptions(view);
        Window dialogWindow = sortDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(view);
        WindowManager.LayoutParams attribute = sortDialog.getWindow().getAttributes();
        // Stretches the bottom sheet to the full screen width, with its height fitting the
        // content.
        attribute.width = context.getResources().getDisplayMetrics().widthPixels;
        attribute.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(attribute);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }

    /**
     * Swaps the title bar's right text and click handler between "select all" and "cancel". Each
     * handler calls back with the other mode, so repeated taps alternate between selecting and
     * deselecting everything.
     */
    public void toggleSelectMode(int mode) {
        if (mode == selectAllMode) {
            titleBar.setRightText2(getString(R.string.select_all));
            titleBar.rightText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.selectAll();
                    titleBar.setRightText2(getString(R.string.cancel));
                    toggleSelectMode(cancelMode);
                }
            });

        } else if (mode == cancelMode) {
            titleBar.setRightText2(getString(R.string.cancel));
            titleBar.rightText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.deselectAll();
                    titleBar.setRightText2(getString(R.string.select_all));
                    toggleSelectMode(selectAllMode);
                }
            });
        }
    }

    /**
     * Sorts fileList in place with the chosen order and asks the adapter to redraw.
     */
    public void sortFiles(String sort) {
        Collections.sort(fileList, new FileNameComparator(sort));
        adapter.notifyDataSetChanged();
    }

    public void sortFileList(String sort, List<FileBean> list) {
        Collections.sort(list, new FileNameComparator(sort));
        adapter.notifyDataSetChanged();
    }
    /**
     * These fields are declared after the methods but are set at construction time, so they hold
     * their values before onCreate runs.
     */
    private int selectAllMode = 0;
    private int cancelMode = 1;
    private String sortOrder = AppConstants.SORT_LETTER_ASC;

    /**
     * Moves one level up. At the volume list it leaves the activity. At a volume root it goes back
     * to the volume list. Anywhere deeper it loads the parent folder. For example,
     * /storage/emulated/0/DCIM/Camera goes to /storage/emulated/0/DCIM.
     */
    public void goBack() {
        if (isAtRoot()) {
            super.onBackPressed();
        } else {
            if (!currentPath.equals(internalStoragePath) && !currentPath.equals(externalStoragePath)) {
                File currentFile = new File(currentPath);
                String parentPath = currentFile.getParent();
                currentPath = currentFile.getParent();
                List<FileBean> files = loadFiles(parentPath);
                adapter.setFiles(files);
                pathView.setText("手机/" + formatPathLabel(currentPath));
            } else {
                adapter.setFiles(fileList);
                // Clearing currentPath marks the root state that isAtRoot checks.
                currentPath = "";
                pathView.setText("手机/" + formatPathLabel(currentPath));
                titleBar.rightText2.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onSelectionChanged() {
        updateUploadButton();
    }

    /**
     * With nothing selected, the bar shows its normal colour and plain label, and select-all mode
     * is restored. Otherwise the label includes the count, so 3 selected files read "上传(3)".
     */
    public void updateUploadButton() {
        if (adapter != null) {
            if (adapter.getSelectedFiles().size() == 0) {
                bottomBar.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                uploadButton.setText("上传");
                toggleSelectMode(selectAllMode);
            } else {
                bottomBar.setBackgroundColor(getResources().getColor(R.color.transfer_radio_btn_checked));
                uploadButton.setText("上传(" + adapter.getSelectedFiles().size() + ")");
            }

        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                goBack();
                break;
            case R.id.title_right_text2:
                adapter.selectAll();
                titleBar.setRightText2(getString(R.string.cancel));
                break;
            case R.id.title_right_img2:
                showSortDialog();
                break;
            case R.id.lt_time_asc:
                // A new order is applied only when it differs from the current one. Tapping the
                // active option leaves the dialog open.
                if (!sortOrder.equals(AppConstants.SORT_TIME_ASC)) {
                    sortOrder = AppConstants.SORT_TIME_ASC;
                    sortFiles(sortOrder);
                    sortDialog.dismiss();
                }
                break;
            case R.id.lt_letter_asc:
                if (!sortOrder.equals(AppConstants.SORT_LETTER_ASC)) {
                    sortDialog.dismiss();
                    sortOrder = AppConstants.SORT_LETTER_ASC;
                    sortFiles(sortOrder);
                }
                break;
            case R.id.lt_time_desc:
                if (!sortOrder.equals(AppConstants.SORT_TIME_DESC)) {
                    sortDialog.dismiss();
                    sortOrder = AppConstants.SORT_TIME_DESC;
                    sortFiles(sortOrder);
                }
                break;
            case R.id.lt_letter_desc:
                if (!sortOrder.equals(AppConstants.SORT_LETTER_DESC)) {
                    sortDialog.dismiss();
                    sortOrder = AppConstants.SORT_LETTER_DESC;
                    sortFiles(sortOrder);
                }
                break;
            case R.id.tv_cancel:
                sortDialog.dismiss();
                break;
            case R.id.rl_bottom:
                // Disabled until the worker reports back, so repeated taps cannot queue the same
                // files twice. Only message 0 re-enables it, because message 2 closes the
                // activity.
                bottomBar.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayList<FileBean> list = adapter.getSelectedFiles();
                        if (list.size() == 0) {
                            sendHandlerMessage(0);
                        } else {
                            int count = list.size();
                            sendHandlerMessage(1);
                            for (int index = 0; index < count; index++) {
                                // Inserts one upload record per selected file, using its local
                                // path and MIME type and the remote folder given in the intent.
                                TransferManager.getInstance(context).insertUploadRecord(remoteFolderKey, list.get(index).getDir(), remoteFolderPath, list.get(index).getMime());
                            }
                            sendHandlerMessage(2);
                        }
                    }
                }).start();
                break;
            default:
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_def_path);
        // The mode defaults to 0 (storage browsing) when the extra is absent.
        fileType = getIntent().getIntExtra("type", 0);
        remoteFolderPath = getIntent().getStringExtra("remote_folder_path");
        remoteFolderKey = getIntent().getStringExtra("remote_folder_key");
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, such as a delayed folder load or an upload result, so none of
        // them touch views after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Folder navigation applies only in storage-browse mode. In the media modes, taps do
        // nothing here.
        if (fileType == 0) {
            String dir = adapter.getFile(position).getDir();
            File f = new File(dir);
            if (f.isFile()) {
                // For a file, currentPath becomes its containing folder (the text before the last
                // "/"), and no new listing is loaded.
                currentPath = dir.substring(0, dir.lastIndexOf("/"));
            } else {
                currentPath = dir;
                Message msg = new Message();
                msg.what = 3;
                msg.obj = position;
                // Only the latest tap within 300 ms is loaded, because any earlier pending folder
                // load is removed first.
                handler.removeMessages(3);
                handler.sendMessageDelayed(msg, 300);
            }

        }
    }
}
