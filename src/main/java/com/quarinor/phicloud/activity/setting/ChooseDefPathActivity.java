/*
 * Lets the user browse folders, starting from a single internal-storage root, and save a chosen
 * folder as the download path. currentPath holds the folder whose children are listed, and an
 * empty value means the root list is showing. Item clicks go down into a folder, back presses
 * climb one level or return to the root list, and the OK button saves whatever folder the adapter
 * reports as selected. The storage roots must be loaded before formatPathText runs, because it
 * compares paths against internalPath.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.adapter.FolderAdapter;
import com.quarinor.phicloud.bean.FolderBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseDefPathActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private List<FolderBean> folderList;
    private FolderAdapter folderAdapter;
    private TextView pathText;
    /**
     * An empty or null value means the root list is showing; otherwise it is the absolute path
     * whose subfolders are listed.
     */
    private String currentPath;
    private String internalPath;
    private String externalPath;

    /**
     * Returns only subdirectories whose names do not start with a dot, each as a FolderBean of
     * absolute path and name. A missing folder or a null listing gives an empty list, not null.
     * The order follows listFiles and is not sorted here.
     */
    private List<FolderBean> listSubFolders(String path) {
        List<FolderBean> subList = new ArrayList<FolderBean>();
        File dir = new File(path);
        if (!dir.exists()) {
            return subList;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            int size = files.length;
            for (int i = 0; i < size; i++) {
                if (!files[i].isDirectory() || files[i].getName().startsWith(".")) {
                    continue;
                }
                subList.add(new FolderBean(files[i].getAbsolutePath(), files[i].getName()));
            }
        }
        return subList;
    }

    /**
     * Replaces the storage root prefix with its display label and adds a trailing slash. For
     * example, with internalPath "/storage/emulated/0", the path "/storage/emulated/0/DCIM"
     * becomes the internal-storage label followed by "/DCIM/". Empty input is returned unchanged,
     * which blanks the label at the root.
     */
    private String formatPathText(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(internalPath)) {
                path = path.replace(internalPath, getString(R.string.internal_storage));
            } else {
                // Any path that does not start with internalPath is treated as external, and its
                // externalPath prefix is replaced by the external label.
                path = path.replace(externalPath, getString(R.string.externel_storage));
            }
            path = path + "/";
        }
        return path;
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.choose_def_path));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightText2(getString(R.string.ok));
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightText2.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        pathText = (TextView) findViewById(R.id.tv_path);
        listView.setOnItemClickListener(this);
    }

    private void loadStorageRoots() {
        internalPath = FileUtil.getVolumePath(this, false);
        // The external volume path is used only for labels and the back-navigation check. The root
        // list offers internal storage alone.
        externalPath = FileUtil.getVolumePath(this, true);
        folderList = new ArrayList<FolderBean>();
        if (!TextUtils.isEmpty(internalPath)) {
            folderList.add(new FolderBean(internalPath, getString(R.string.internal_storage)));
        }
        folderAdapter = new FolderAdapter(this, folderList);
        listView.setAdapter(folderAdapter);
    }

    private void saveSelectedPath() {
        String selectedPath = folderAdapter.getSelectedDir();
        // With nothing selected, the screen stays open and shows a prompt.
        if (TextUtils.isEmpty(selectedPath)) {
            ToastUtils.showShortToastText("请选择文件保存路径");
        } else {
            // A slash is appended so the stored path ends with a separator.
            AppSettings.setDownloadPath(selectedPath + "/");
            ToastUtils.showShortToastText("选择成功");
            finish();
        }
    }

    private boolean isAtRoot() {
        return TextUtils.isEmpty(currentPath);
    }

    @Override
    public void onBackPressed() {
        if (isAtRoot()) {
            super.onBackPressed();
        } else if (currentPath.equals(internalPath) || currentPath.equals(externalPath)) {
            folderAdapter.setItems(folderList);
            currentPath = "";
            pathText.setText(formatPathText(currentPath));
        } else {
            // Deeper folders step up to their parent. The parent's subfolders are listed unsorted,
            // unlike the sorted list shown after an item click.
            File current = new File(currentPath);
            String parentPath = current.getParent();
            currentPath = current.getParent();
            folderAdapter.setItems(listSubFolders(parentPath));
            pathText.setText(formatPathText(currentPath));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.title_right_text2) {
            saveSelectedPath();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_def_path);
        initViews();
        loadStorageRoots();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The folder is read from the adapter before setItems replaces its contents, because
        // position refers to the list currently shown. Subfolders are sorted by name with
        // String.compareTo, which is case-sensitive, so "Zeta" sorts before "alpha".
        List<FolderBean> subList = listSubFolders(folderAdapter.getFolder(position).getDir());
        currentPath = folderAdapter.getFolder(position).getDir();
        pathText.setText(formatPathText(currentPath));
        Collections.sort(subList, new Comparator<FolderBean>() {
            public int compare(FolderBean firstFolder, FolderBean secondFolder) {
                return firstFolder.getName().compareTo(secondFolder.getName());
            }
        });
        folderAdapter.setItems(subList);
    }
}
