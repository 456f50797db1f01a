/*
 * Shows the downloaded-files screen: a horizontal strip of seven category tabs above one
 * MyDownloadFragment that holds the file list, a bottom sort dialog, and an edit mode switched
 * from the title bar. Tab clicks, sort choices, edit toggles and broadcasts all end in calls on
 * the fragment held in presenter, so that field must point at the fragment actually attached to
 * the screen, which setupDefaultTab ensures after a restore. The chosen sort order lives in the
 * static sortType, so it outlives this activity instance and is read again each time the dialog is
 * built. A receiver registered in onCreate and removed in onDestroy reacts to two image broadcasts
 * by deleting a file or moving the list.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.TopItemAdapter;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.fragment.MyDownloadFragment;
import com.quarinor.phicloud.observer.RefreshListener;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.view.SearchEditText;

import java.util.ArrayList;

public class MyDownloadActivity extends BaseActivity implements TopItemAdapter.OnTopItemClickListener, RefreshListener {
    private RecyclerView recyclerView;
    private TopItemAdapter listAdapter;
    private ArrayList<MainItemBean> mainItems;
    /**
     * The seven tab beans are kept as fields and are the same objects placed in mainItems, so
     * restyling them here shows in the strip once the adapter is notified.
     */
    MainItemBean allItem;
    MainItemBean imageItem;
    MainItemBean videoItem;
    MainItemBean musicItem;
    MainItemBean docItem;
    MainItemBean zipItem;
    MainItemBean otherItem;
    private SearchEditText searchBox;
    /**
     * Replaced by the restored fragment in setupDefaultTab, so every later call goes to the
     * fragment on screen rather than the one built in onCreate.
     */
    private MyDownloadFragment presenter;
    private int selectedIndex;
    /**
     * Only ever holds one entry, at index 0, which setupDefaultTab overwrites on restore.
     */
    private ArrayList<Fragment> presenters = new ArrayList<>();
    /**
     * Static, so the order survives this activity being closed and reopened within the same
     * process; it starts as newest-first by time.
     */
    public static String sortType = AppConstants.SORT_TIME_DESC;
    /**
     * Rebuilt on every showSortDialog call; the sort-row and cancel clicks in onClick dismiss it,
     * and those views exist only inside it.
     */
    private Dialog sortDialog;
    private DownloadReceiver receiver;

    /**
     * Order matters: presenter must exist before setupDefaultTab, and initMainItems must run
     * before the adapter is built and before setupDefaultTab styles allItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        titleBar.setCenterText("我的下载");
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.setRightImag2(R.mipmap.ic_sort);
        titleBar.setRightImag(R.mipmap.ic_choose);
        // The left and right texts are only visible in edit mode, where they act as select-all and
        // cancel.
        titleBar.leftText.setOnClickListener(this);
        titleBar.rightText2.setOnClickListener(this);
        presenter = new MyDownloadFragment();
        presenter.setCallback(this);
        presenters.add(presenter);
        recyclerView = (RecyclerView) findViewById(R.id.my_download_recycleview);
        searchBox = (SearchEditText) findViewById(R.id.et_serch);
        searchBox.setOnClickListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        initMainItems();
        listAdapter = new TopItemAdapter(mainItems);
        listAdapter.setListener(this);
        recyclerView.setAdapter(listAdapter);
        setupDefaultTab(savedInstanceState);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        titleBar.rightImage2.setOnClickListener(this);
        registerLocalReceiver();
    }

    //注册广播
    private void registerLocalReceiver(){
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //删除图片广播
        intentFilter.addAction("local_image_delete");
        //关闭local_image广播
        intentFilter.addAction("image_closed");
        // Not exported, so another app cannot make this screen delete a file.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The not-exported flag is only passed from API 33 on; older devices take the
            // two-argument form.
            registerReceiver(receiver, intentFilter);
        }
    }


    //本地下载删除广播
    class DownloadReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two actions added in registerLocalReceiver pass the filter, so one of the
            // two cases always matches.
            switch (intent.getAction()){
                case "local_image_delete":
                    String filePath = intent.getStringExtra("file_url");
                    // The fragment is told about the path only when deleteFile reports success, so
                    // a failed delete leaves the list untouched.
                    boolean isDelete = FileUtil.deleteFile(filePath);
                    if (isDelete) {
                        presenter.highlightFile(filePath);
                    }
                    break;
                case "image_closed":
                    // This action deletes nothing; it only hands the same file_url extra to
                    // scrollToFile.
                    String _filePath = intent.getStringExtra("file_url");
                    presenter.scrollToFile(_filePath);
                    break;
            }
        }
    }

    /**
     * Uses tag "0" for the single fragment. On a fresh start the all tab is highlighted and the
     * fragment is added. On a restore the fragment manager has already recreated the old fragment
     * under that tag, so it replaces the new presenter, gets this activity as callback again (a
     * recreated fragment does not keep that reference), and is shown.
     */
    private void setupDefaultTab(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            allItem.setIcon(R.mipmap.md_top_all_selected);
            allItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
            getSupportFragmentManager().beginTransaction().add(R.id.my_download_content, presenter, "0").commit();//AllFragmentTab
            selectedIndex = 0;
        } else {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("0");
            if (restored instanceof MyDownloadFragment) {
                presenter = (MyDownloadFragment) restored;
                presenter.setCallback(this);
                presenters.set(0, presenter);
            }
            getSupportFragmentManager().beginTransaction().show(presenter).commit();
        }
    }

    /**
     * Wires the four sort rows and cancel to onClick, then marks exactly one row as selected, by
     * icon and by text state, from the current sortType. Any value other than the first three
     * falls to the letter-descending branch.
     */
    private void bindSortOptions(View sortView) {
        sortView.findViewById(R.id.lt_time_asc).setOnClickListener(this);
        sortView.findViewById(R.id.lt_time_desc).setOnClickListener(this);
        sortView.findViewById(R.id.lt_letter_asc).setOnClickListener(this);
        sortView.findViewById(R.id.lt_letter_desc).setOnClickListener(this);
        sortView.findViewById(R.id.tv_cancel).setOnClickListener(this);

        TextView asc = (TextView) sortView.findViewById(R.id.tv_time_asc);
        TextView desc = (TextView) sortView.findViewById(R.id.tv_time_desc);
        TextView letter1 = (TextView) sortView.findViewById(R.id.tv_letter_asc);
        TextView letter2 = (TextView) sortView.findViewById(R.id.tv_letter_desc);

        ImageView timeAscImg = (ImageView) sortView.findViewById(R.id.img_time_asc);
        ImageView timeDescImg = (ImageView) sortView.findViewById(R.id.img_time_desc);
        ImageView letterAscImg = (ImageView) sortView.findViewById(R.id.img_letter_asc);
        ImageView letterDescImg = (ImageView) sortView.findViewById(R.id.img_letter_desc);

        if (sortType.equals(AppConstants.SORT_TIME_ASC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_selected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            asc.setSelected(true);
            desc.setSelected(false);
            letter1.setSelected(false);
            letter2.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_TIME_DESC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_selected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            asc.setSelected(false);
            desc.setSelected(true);
            letter1.setSelected(false);
            letter2.setSelected(false);
        } else if (sortType.equals(AppConstants.SORT_LETTER_ASC)) {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_selected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_unselected);
            asc.setSelected(false);
            desc.setSelected(false);
            letter1.setSelected(true);
            letter2.setSelected(false);
        } else {
            timeAscImg.setImageResource(R.mipmap.ic_sort_time_asc_unselected);
            timeDescImg.setImageResource(R.mipmap.ic_sort_time_desc_unselected);
            letterAscImg.setImageResource(R.mipmap.ic_sort_letter_asc_unselected);
            letterDescImg.setImageResource(R.mipmap.ic_sort_letter_desc_selected);
            asc.setSelected(false);
            desc.setSelected(false);
            letter1.setSelected(false);
            letter2.setSelected(true);
        }
    }

    /**
     * Ids 1 to 7 are what onItemClick switches on and what it passes to loadFileList to choose the
     * category; the empty last argument is the same for every tab.
     */
    private void initMainItems() {
        mainItems = new ArrayList<>();
        allItem = new MainItemBean(1, R.mipmap.md_top_all, "全部", "");
        imageItem = new MainItemBean(2, R.mipmap.md_top_image, "图片", "");
        videoItem = new MainItemBean(3, R.mipmap.md_top_video, "视频", "");
        musicItem = new MainItemBean(4, R.mipmap.md_top_music, "音乐", "");
        docItem = new MainItemBean(5, R.mipmap.md_top_txt, "文档", "");
        zipItem = new MainItemBean(6, R.mipmap.md_top_zip, "压缩包", "");

        otherItem = new MainItemBean(7, R.mipmap.md_top_other, "其它", "");

        mainItems.add(allItem);
        mainItems.add(imageItem);
        mainItems.add(videoItem);
        mainItems.add(musicItem);
        mainItems.add(docItem);
        mainItems.add(zipItem);
        mainItems.add(otherItem);
    }

    /**
     * Clears every tab with resetItemIcons, then gives the tapped one its selected icon and
     * checked text colour, leaves edit mode and reloads the list. For example, tapping the video
     * tab (id 3) sets md_top_video_selected and calls loadFileList(3). An id of 0 returns early,
     * but none of the tabs built here uses 0.
     */
    @Override
    public void onItemClick(View view, MainItemBean itemBean, TopItemAdapter.TopItemViewHolder holder) {
        if (itemBean.getId() == 0) {
            return;
        }
        resetItemIcons();
        switch (itemBean.getId()) {
            case 1:
                itemBean.setIcon(R.mipmap.md_top_all_selected);
                break;
            case 2:
                itemBean.setIcon(R.mipmap.md_top_image_select);
                break;
            case 3:
                itemBean.setIcon(R.mipmap.md_top_video_selected);
                break;
            case 4:
                itemBean.setIcon(R.mipmap.md_top_music_selected);
                break;
            case 5:
                itemBean.setIcon(R.mipmap.md_top_txt_selected);
                break;
            case 6:
                itemBean.setIcon(R.mipmap.md_top_zip_selected);
                break;
            case 7:
                itemBean.setIcon(R.mipmap.md_top_other_selected);
                break;
        }
        itemBean.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
        listAdapter.notifyItemChanged(itemBean.getId());
        // Edit mode is left before loading, so the title bar is back to its normal icons when the
        // new category's list appears.
        setEditMode(false);
        presenter.loadFileList(itemBean.getId());
    }

    /**
     * Called through the RefreshListener that the fragment receives via setCallback; it only drops
     * the screen out of edit mode.
     */
    @Override
    public void onRefresh() {
        setEditMode(false);
    }

    /**
     * Swaps the title bar between its two layouts and passes the same flag to the fragment. Normal
     * mode shows back, sort and choose icons. Edit mode hides them and shows a select-all text on
     * the left and a cancel text on the right, whose clicks onClick sends to selectAll and
     * setEditMode(false).
     */
    public void setEditMode(boolean isEdit) {
        if (!isEdit) {
            titleBar.rightText2.setVisibility(View.GONE);
            titleBar.rightImage.setVisibility(View.VISIBLE);
            titleBar.rightImage2.setVisibility(View.VISIBLE);
            titleBar.leftImage.setVisibility(View.VISIBLE);
            titleBar.leftText.setVisibility(View.GONE);
            presenter.setEditMode(false);
        } else {
            titleBar.setRightText2(getString(R.string.cancel));
            titleBar.rightImage.setVisibility(View.GONE);
            titleBar.rightImage2.setVisibility(View.GONE);
            titleBar.leftImage.setVisibility(View.GONE);
            titleBar.leftText.setVisibility(View.VISIBLE);
            titleBar.leftText.setTextColor(getResources().getColor(R.color.black));
            titleBar.leftText.setText("全选");
            presenter.setEditMode(true);
        }
    }

    /**
     * Puts all seven tabs back to their plain icon and normal text colour; the single
     * notifyDataSetChanged redraws the whole strip, including the one the caller highlights
     * afterwards.
     */
    public void resetItemIcons() {
        allItem.setIcon(R.mipmap.md_top_all);
        imageItem.setIcon(R.mipmap.md_top_image);
        videoItem.setIcon(R.mipmap.md_top_video);
        musicItem.setIcon(R.mipmap.md_top_music);
        docItem.setIcon(R.mipmap.md_top_txt);
        zipItem.setIcon(R.mipmap.md_top_zip);
        otherItem.setIcon(R.mipmap.md_top_other);

        allItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        imageItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        videoItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        musicItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        docItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        zipItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        otherItem.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh dialog each time, binding the rows before setting the content. Its width is
     * set to the full screen width in pixels, its height wraps the content, and it is anchored to
     * the bottom. Touching outside it cancels it.
     */
    private void showSortDialog() {
        sortDialog = new Dialog(context, R.style.my_dialog);
        View sortView = LayoutInflater.from(context).inflate(R.layout.dialog_wx_sort, null);
        bindSortOptions(sortView);
        Window window = sortDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mypopwindow_anim_style);
        sortDialog.setContentView(sortView);
        WindowManager.LayoutParams wl = sortDialog.getWindow().getAttributes();
        wl.width = this.context.getResources().getDisplayMetrics().widthPixels;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        sortDialog.getWindow().setAttributes(wl);
        sortDialog.setCanceledOnTouchOutside(true);
        sortDialog.show();
    }


    /**
     * One handler serves the title bar, the search box and the sort dialog's rows, since all of
     * them register this activity as their listener; super.onClick runs first for any handling the
     * base class does.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.title_right_img2:
                showSortDialog();
                break;
            case R.id.title_right_img:
                setEditMode(true);
                break;
            case R.id.title_left_text:
                // Reachable only in edit mode, the only time the left text is visible.
                presenter.getAdapter().selectAll();
                break;
            case R.id.title_right_text2:
                setEditMode(false);
                break;
            case R.id.lt_time_asc:
                // Choosing the order already in use does nothing and leaves the dialog open. A new
                // choice is stored in the static sortType and then sent to sortFiles. For example,
                // with the default time-descending order, tapping time-descending keeps the dialog
                // up, while tapping letter-ascending closes it and re-sorts the list.
                if (!sortType.equals(AppConstants.SORT_TIME_ASC)) {
                    sortType = AppConstants.SORT_TIME_ASC;
                    presenter.sortFiles(sortType);
                    sortDialog.dismiss();
                }
                break;
            case R.id.lt_time_desc:
                if (!sortType.equals(AppConstants.SORT_TIME_DESC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_TIME_DESC;
                    presenter.sortFiles(sortType);
                }
                break;
            case R.id.lt_letter_asc:
                if (!sortType.equals(AppConstants.SORT_LETTER_ASC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_LETTER_ASC;
                    presenter.sortFiles(sortType);
                }
                break;
            case R.id.lt_letter_desc:
                if (!sortType.equals(AppConstants.SORT_LETTER_DESC)) {
                    sortDialog.dismiss();
                    sortType = AppConstants.SORT_LETTER_DESC;
                    presenter.sortFiles(sortType);
                }
                break;
            case R.id.tv_cancel://排序取消
                sortDialog.dismiss();
                break;
            case R.id.et_serch://搜素
                // The search screen is started with search_type 1; nothing is passed back to this
                // activity.
                Intent intent = new Intent();
                intent.putExtra("search_type", 1);
                intent.setClass(context, SearchLocalWxActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * The receiver is unregistered before super.onDestroy; the null check covers the case where
     * onCreate stopped before registerLocalReceiver ran.
     */
    @Override
    protected void onDestroy() {
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
