/*
 * Hosts two tabs as fragments in R.id.sub_content, a local list at index 0 and a remote list at
 * index 1, tagged "0" and "1". onCreate must run initViews, then initFragments, then
 * restoreFragments. restoreFragments replaces list entries, so it needs both of them filled, and
 * it also needs titleBar and the tab views. Tab taps go through switchFragment, which attaches a
 * fragment the first time it is shown, and through updateTabUi, which recolors the headers from
 * currentTab. showPopupMenu puts a GridMenuPopup in fragmentContainer; its choice downloads or
 * moves the remote fragment's selected files, and toasts from the worker thread go through
 * messageHandler.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.fragment.MyLocalWxFragment;
import com.quarinor.phicloud.fragment.MyWXRemoteFragment;
import com.quarinor.phicloud.observer.IntResultListener;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.GridMenuPopup;

import java.util.ArrayList;
import java.util.List;

public class MyWXActivity extends BaseActivity {
    private TextView tvPhoto;
    private TextView tvVideo;
    private ImageView scrollLineLocal;
    private ImageView scrollLineRemote;
    private ImageView imgLocal;
    private ImageView imgRemote;

    private FrameLayout fragmentContainer;

    private MyLocalWxFragment localFragment;
    private MyWXRemoteFragment remoteFragment;


    /**
     * Bound to the main thread because it is created with the activity, so the download thread in
     * showPopupMenu uses it to show toasts.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by postWhat(2) for each selected item that has an empty mime type.
                case 2:
                    ToastUtils.showShortToastText("文件夹不能下载");
                    break;
                default:
                    break;

            }
        }
    };

    private void postWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        messageHandler.sendMessage(msg);
    }

    private int currentTab = 0;//0 local 1 remote

    /**
     * Index 0 holds the local fragment and index 1 the remote one; the index also serves as the
     * fragment manager tag.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    private void restoreFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // A first start attaches only the remote fragment, so the screen opens on the remote
            // tab; switchFragment attaches the local one later.
            getSupportFragmentManager().beginTransaction().add(R.id.sub_content, fragments.get(1), "1").commit();
            currentTab = 1;
            updateTabUi(currentTab);

        } else {
            //获取到标签为"0"的Fragment对象的引用
            MyLocalWxFragment localFr = (MyLocalWxFragment) getSupportFragmentManager().findFragmentByTag("0");
            //获取到标签为"1"的Fragment对象的引用
            MyWXRemoteFragment reFr = (MyWXRemoteFragment) getSupportFragmentManager().findFragmentByTag("1");
            // After recreation the fragment manager has already re-attached its fragments, so the
            // instances built by initFragments are swapped for the attached ones found by tag.
            remoteFragment = reFr;
            // The restored instance has no title bar yet, so it is given the new one.
            remoteFragment.setTitleBar(titleBar);
            fragments.set(1, reFr);
            // Tag "0" exists only if the local tab was opened before; in that case the local tab
            // is the one shown.
            if (localFr != null) {
                localFragment = localFr;
                fragments.set(0, localFr);
                getSupportFragmentManager().beginTransaction().show(localFr).hide(reFr).commit();
                currentTab = 0;
            } else {
                getSupportFragmentManager().beginTransaction().show(reFr).commit();
                currentTab = 1;
            }
            updateTabUi(currentTab);

        }

    }

    private void switchFragment(int index) {
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        // Adds the fragment with its index as the tag the first time it is shown; later switches
        // only hide and show.
        if (getSupportFragmentManager().getFragments() != null && getSupportFragmentManager().getFragments().contains(fragment) == false) {
            ft.add(R.id.sub_content, fragment, "" + index);
        }
        //隐藏当前Fragment
        if (fragments.get(currentTab) != null)
            ft.hide(fragments.get(currentTab));
        //显示需要切换的Fragment
        ft.show(fragment);
        // The commit runs asynchronously, but currentTab changes at once, so a call to updateTabUi
        // right after sees the new index.
        ft.commit();
        currentTab = index;
    }

    /**
     * tvPhoto, imgLocal and scrollLineLocal form the local tab header, and tvVideo, imgRemote and
     * scrollLineRemote the remote one. Index 0 turns the local set blue and the remote set gray, 1
     * does the reverse, and any other value changes nothing.
     */
    private void updateTabUi(int index) {
        switch (index) {
            case 0:
                tvPhoto.setTextColor(getResources().getColor(R.color.blue_light));
                imgLocal.setImageResource(R.mipmap.ic_local_wx_selected);
                imgRemote.setImageResource(R.mipmap.ic_remote_wx);
                scrollLineLocal.setVisibility(View.VISIBLE);
                scrollLineRemote.setVisibility(View.INVISIBLE);
                tvVideo.setTextColor(getResources().getColor(R.color.font_gray3));
                break;
            case 1:
                tvPhoto.setTextColor(getResources().getColor(R.color.font_gray3));
                imgLocal.setImageResource(R.mipmap.ic_local_wx);
                imgRemote.setImageResource(R.mipmap.ic_remote_selected);
                scrollLineLocal.setVisibility(View.INVISIBLE);
                scrollLineRemote.setVisibility(View.VISIBLE);
                tvVideo.setTextColor(getResources().getColor(R.color.blue_light));
                break;
            default:
                break;
        }
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.wx_file));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.ic_common_setting_white);
        titleBar.setRightImag(R.mipmap.ic_transfer_cloud_half_tran);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        // While this icon is hidden, its title_right_img2 case in onClick can't fire.
        titleBar.rightImage2.setVisibility(View.GONE);
        tvPhoto = (TextView) findViewById(R.id.tv_photo);
        tvVideo = (TextView) findViewById(R.id.tv_video);
        imgLocal = (ImageView) findViewById(R.id.img_local_wx);
        imgRemote = (ImageView) findViewById(R.id.img_remote_wx);
        scrollLineLocal = (ImageView) findViewById(R.id.scroll_line_local);
        scrollLineRemote = (ImageView) findViewById(R.id.scroll_line_remote);
        // Holds the popup menu built in showPopupMenu, apart from the fragment area.
        fragmentContainer = (FrameLayout) findViewById(R.id.dsdmLayout);
        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        imgLocal.setOnClickListener(this);
        imgRemote.setOnClickListener(this);
    }

    private void initFragments() {
        localFragment = new MyLocalWxFragment();
        remoteFragment = new MyWXRemoteFragment();
        // The remote fragment gets the title bar here; restoreFragments does the same for a
        // restored instance.
        remoteFragment.setTitleBar(titleBar);
        fragments.add(localFragment);
        fragments.add(remoteFragment);
    }

    private void updateTransferIcon() {
        // Picks the transfer icon from the saved flag; onResume calls this so the icon is current
        // after returning from TransferListActivity.
        if (AppSettings.isTransferImg()) {
            titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
        } else {
            titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
        }
    }

    /**
     * Each call replaces the GridMenuPopup in fragmentContainer and shows it. Result 0 downloads the
     * selected remote files and 1 moves them; the view mode is set back to 0 first, whatever the
     * result.
     */
    public void showPopupMenu() {
        GridMenuPopup mPopupView = new GridMenuPopup(this, 1);
        // Clearing first keeps at most one popup in the container.
        fragmentContainer.removeAllViews();
        fragmentContainer.addView(mPopupView);
        fragmentContainer.setVisibility(View.VISIBLE);
        mPopupView.setGridViewClickListener(new IntResultListener() {
            @Override
            public void onIntResult(int result) {
                remoteFragment.setViewMode(0);
                switch (result) {
                    case 0: {
                        // Read on the main thread; the worker below walks this same list.
                        final ArrayList<FileItem> selected = remoteFragment.adapter.getSelectedItems();
                        if (selected.size() == 0) {
                            ToastUtils.showShortToastText("请选择文件");
                        } else {
                            // Downloads run off the main thread, so the folder toast is posted
                            // through messageHandler instead of being shown from the worker.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < selected.size(); i++) {
                                        // items without a mime type are folders and can't be downloaded
                                        if (!selected.get(i).getMime().equals("")) {
                                            remoteFragment.downloadFile(selected.get(i));
                                        } else {
                                            postWhat(2);
                                        }
                                        // Each item is unchecked once it is handled, whether it
                                        // was downloaded or skipped.
                                        selected.get(i).setChecked(false);
                                    }
                                }
                            }).start();
                        }
                        break;
                    }
                    case 1: {
                        // The move is left entirely to the remote fragment.
                        remoteFragment.moveSelectedFiles();
                        break;
                    }
                    default:
                        break;
                }

            }
        });
    }

    public void hidePopupMenu() {
        // Only hides the container; the popup stays in it until the next showPopupMenu replaces
        // it. The null check covers a call made before initViews.
        if (fragmentContainer != null)
            fragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.tv_photo:
            case R.id.img_local_wx:
                // A tap on the active tab does nothing; otherwise switchFragment runs first so
                // that updateTabUi reads the new currentTab.
                if (currentTab != 0) {
                    switchFragment(0);
                    updateTabUi(currentTab);
                }
                break;
            case R.id.tv_video:
            case R.id.img_remote_wx:
                if (currentTab != 1) {
                    switchFragment(1);
                    updateTabUi(currentTab);
                }
                break;
            case R.id.title_right_img2:
                startActivity(new Intent(context, WXBackupSetting.class));
                break;
            case R.id.title_right_img:
                startActivity(new Intent(context, TransferListActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wx);
        initViews();
        initFragments();
        restoreFragments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        updateTransferIcon();
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If either list entry is null, both entries are rebuilt as new, unattached instances, and
        // switchFragment attaches them when a tab is chosen.
        if(fragments.get(0)==null||fragments.get(1)==null){
            Log.w("MyWXActivity", "fragments list has null object!");
            ToastUtils.showShortToastText("测试消息 不是BUG (ragment is null!)");
            fragments.clear();
            localFragment=null;
            remoteFragment=null;
            localFragment = new MyLocalWxFragment();
            remoteFragment = new MyWXRemoteFragment();
            fragments.add(localFragment);
            fragments.add(remoteFragment);
        }
    }
}
