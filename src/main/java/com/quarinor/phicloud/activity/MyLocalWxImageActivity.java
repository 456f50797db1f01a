/*
 * Hosts two tabs in a shared layout. Tab 0 is a WxImageFragment2 with the TYPE_WX_DOWNLOAD
 * argument and tab 1 is a WxImageFragment with TYPE_WX_CACHE, and switching tabs hides one
 * fragment and shows the other. Title bar buttons send select-mode and sort actions to whichever
 * tab is current. A receiver deletes files on "local_image_delete", updates the current tab and
 * broadcasts "update_wx_db_action"; on "image_closed" it passes the path to the current tab.
 * onCreate must run initViews, initFragments and restoreFragments in that order, because the later
 * steps use the views and the fragment list.
 */
package com.quarinor.phicloud.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.fragment.BackupPhotoFragment;
import com.quarinor.phicloud.fragment.VideoBackupFragment;
import com.quarinor.phicloud.fragment.WxImageFragment;
import com.quarinor.phicloud.fragment.WxImageFragment2;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyLocalWxImageActivity extends BaseActivity {
    /**
     * Index 0 is the photo tab and index 1 the video tab. The same indexes are used for currentTab
     * and as the fragment tags "0" and "1".
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ImageView photoIndicator;
    private ImageView videoIndicator;
    private WxImageFragment2 photoFragment;
    private WxImageFragment videoFragment;
    private int currentTab = 0;

    private TextView photoTab;
    private TextView videoTab;
    private MyLocalWxImageActivity.LocalFileReceiver fileReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_backup);
        initViews();
        initFragments();
        // restoreFragments reads the list and fields built by initFragments and the tab views made
        // by initViews.
        restoreFragments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (fileReceiver != null) {
            unregisterReceiver(fileReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.title_left_img || id == R.id.title_left_text) {
            finish();
        } else if (id == R.id.tv_photo) {
            switchTab(0);
            // updateTabStyle runs after switchTab because switchTab sets currentTab.
            updateTabStyle(currentTab);
        } else if (id == R.id.tv_video) {
            switchTab(1);
            updateTabStyle(currentTab);
        } else if (id == R.id.title_right_img || id == R.id.title_right_text2) {
            // The select toggle goes to the fragment of the current tab; the sort button below is
            // routed the same way.
            if (currentTab == 0) {
                togglePhotoEditMode(photoFragment);
            } else {
                toggleVideoEditMode(videoFragment);
            }
        } else if (id == R.id.title_right_img2) {
            if (currentTab == 0) {
                photoFragment.showSortDialog();
            } else {
                videoFragment.showSortDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void switchTab(int index) {
        Fragment fragment = fragments.get(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A fragment is added only on its first show, tagged with its index so restoreFragments
        // can find it after recreation.
        if ((getSupportFragmentManager().getFragments() != null) && (!getSupportFragmentManager().getFragments().contains(fragment))) {
            transaction.add(R.id.sub_content, fragment, index + "");
        }

        // Hides the previous tab. When index equals currentTab, the same fragment is hidden and
        // then shown in one transaction, so it stays visible.
        if (fragments.get(currentTab) != null) {
            transaction.hide(fragments.get(currentTab));
        }

        transaction.show(fragment);
        transaction.commit();
        currentTab = index;
    }

    private void restoreFragments(Bundle savedInstanceState) {
        // On a first start only the photo fragment is added; switchTab adds the video fragment
        // when its tab is first chosen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.sub_content, fragments.get(0), 0 + "").commit();
            currentTab = 0;
            updateTabStyle(currentTab);
        } else {
            // After recreation, the fragment manager holds the restored fragments under their
            // tags. These replace the new instances made in initFragments, so the fields and list
            // point at the attached fragments.
            WxImageFragment2 photoFrag = (WxImageFragment2) getSupportFragmentManager().findFragmentByTag(0 + "");
            WxImageFragment videoFrag = (WxImageFragment) getSupportFragmentManager().findFragmentByTag(1 + "");
            if (photoFrag != null) {
                photoFragment = photoFrag;
                fragments.set(0, photoFrag);
            }
            if (videoFrag != null) {
                videoFragment = videoFrag;
                fragments.set(1, videoFrag);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (photoFrag != null) {
                transaction.show(photoFrag);
            } else {
                // With no restored photo fragment, the fresh one from initFragments is added under
                // tag "0".
                transaction.add(R.id.sub_content, photoFragment, 0 + "");
            }
            if (videoFrag != null) {
                transaction.hide(videoFrag);
            }
            transaction.commit();
            // After a restore the screen always comes back on tab 0.
            currentTab = 0;
            updateTabStyle(currentTab);
        }
    }

    /**
     * Only 0 and 1 change the styles; any other value leaves them unchanged.
     */
    private void updateTabStyle(int tab) {
        switch (tab) {
            case 0:
                photoTab.setTextColor(getResources().getColor(R.color.blue_light));
                videoTab.setTextColor(getResources().getColor(R.color.font_gray3));
                photoIndicator.setVisibility(View.VISIBLE);
                videoIndicator.setVisibility(View.INVISIBLE);
                break;
            case 1:
                photoTab.setTextColor(getResources().getColor(R.color.font_gray3));
                videoTab.setTextColor(getResources().getColor(R.color.blue_light));
                photoIndicator.setVisibility(View.INVISIBLE);
                videoIndicator.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void initFragments() {
        photoFragment = new WxImageFragment2();
        videoFragment = new WxImageFragment();
        Bundle bundle1 = new Bundle();
        // Both fragments read the "type" argument: download for tab 0, cache for tab 1.
        bundle1.putInt("type", AppConstants.TYPE_WX_DOWNLOAD);
        photoFragment.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", AppConstants.TYPE_WX_CACHE);
        videoFragment.setArguments(bundle2);
        fragments.add(photoFragment);
        fragments.add(videoFragment);

        // 注册监听删除和关闭图片动作的广播接收器
        fileReceiver = new MyLocalWxImageActivity.LocalFileReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("local_image_delete");
        filter.addAction("image_closed");
        // Not exported, so another app cannot make this screen delete a file.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(fileReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fileReceiver, filter);
        }
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.photo));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setLeftText("返回");
        titleBar.setRightImag2(R.mipmap.ic_sort);
        titleBar.setRightImag(R.mipmap.ic_choose);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.leftText.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        titleBar.rightText2.setOnClickListener(this);
        // The shared layout's auto-setting row does not apply to this screen.
        findViewById(R.id.rl_auto_setting).setVisibility(View.GONE);
        photoTab = (TextView) findViewById(R.id.tv_photo);
        videoTab = (TextView) findViewById(R.id.tv_video);
        photoTab.setText("微信下载");
        videoTab.setText("微信缓存");
        photoIndicator = (ImageView) findViewById(R.id.scroll_line_photo);
        videoIndicator = (ImageView) findViewById(R.id.scroll_line_video);
        photoTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
    }

    /**
     * Entering select mode disables the other tab, so the selection cannot be left by switching
     * tabs; leaving re-enables both tabs. The photo fragment's bar is driven through
     * setUploadMode.
     */
    public void togglePhotoEditMode(WxImageFragment2 fragment) {
        if (fragment.getAdapter().isSelectMode()) {
            fragment.getAdapter().setSelectMode(false);
            titleBar.rightText2.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
            fragment.setUploadMode(false);
            photoTab.setEnabled(true);
            videoTab.setEnabled(true);
        } else {
            fragment.getAdapter().setSelectMode(true);
            titleBar.setRightText2(getString(R.string.cancel));
            titleBar.rightImage.setVisibility(View.GONE);
            titleBar.rightImage2.setVisibility(View.GONE);
            fragment.setUploadMode(true);
            if (currentTab == 0) {
                videoTab.setEnabled(false);
            } else {
                photoTab.setEnabled(false);
            }
        }
    }

    /**
     * Same flow as togglePhotoEditMode, but the video fragment's bar is driven through
     * setUploadBarVisible.
     */
    public void toggleVideoEditMode(WxImageFragment fragment) {
        if (fragment.getAdapter().isSelectMode()) {
            fragment.getAdapter().setSelectMode(false);
            titleBar.rightText2.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
            fragment.setUploadBarVisible(false);
            photoTab.setEnabled(true);
            videoTab.setEnabled(true);
        } else {
            fragment.getAdapter().setSelectMode(true);
            titleBar.setRightText2(getString(R.string.cancel));
            titleBar.rightImage.setVisibility(View.GONE);
            titleBar.rightImage2.setVisibility(View.GONE);
            fragment.setUploadBarVisible(true);
            if (currentTab == 0) {
                videoTab.setEnabled(false);
            } else {
                photoTab.setEnabled(false);
            }
        }
    }

    /**
     * Despite its name, this shows or hides the two right-hand title bar icons, not a bottom bar.
     */
    public void setBottomBarVisible(boolean isVisible) {
        if (isVisible) {
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
        } else {
            titleBar.rightImage.setVisibility(View.GONE);
            titleBar.rightImage2.setVisibility(View.GONE);
        }
    }

    class LocalFileReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String filePath;
            switch (intent.getAction()) {
                case "local_image_delete":
                    filePath = intent.getStringExtra("file_url");
                    // The file is deleted here in the activity. Only on success is the current tab
                    // told and "update_wx_db_action" sent, the action MyLocalWxActivity's receiver
                    // reloads on.
                    boolean isDeleteSuccess = FileUtil.deleteFile(filePath);
                    if (isDeleteSuccess) {
                        if (currentTab == 0) {
                            photoFragment.scrollToLastPath(filePath);
                        } else {
                            videoFragment.selectItem(filePath);
                        }
                        ToastUtils.showShortToastText("删除成功");
                        sendBroadcast(new Intent("update_wx_db_action"));
                    } else {
                        ToastUtils.showShortToastText("删除失败");
                    }
                    break;
                case "image_closed":
                    // Passes the closed image's path to the current tab's fragment, through
                    // scrollToFirstPath or scrollToItem.
                    filePath = intent.getStringExtra("file_url");
                    if (currentTab == 0) {
                        photoFragment.scrollToFirstPath(filePath);
                    } else {
                        videoFragment.scrollToItem(filePath);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
