/*
 * Shows a three-tab transfer screen in which a RadioGroup switches among the fragments held in one
 * array. Each fragment is added to R.id.transfer_layout under its array index as a string tag.
 * Switching tabs hides the previous fragment and shows the chosen one instead of replacing it.
 * selectTab restyles the tab underlines and text colors and stores the tab index as the tag of
 * titleBar.rightImage. onClick reads that tag back and uses the same string tags to send
 * popup-menu actions to the current tab's fragment. onCreate must bind the tab and line views
 * before initFragments runs, because selectTab writes to them.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.fragment.DownloadingFragment;
import com.quarinor.phicloud.fragment.UploadingFragment;
import com.quarinor.phicloud.fragment.UploadingFragment2;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.view.TopRightMenu;

public class TransferListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = "TransferListActivity";

    /**
     * Index of the fragment now visible; onCheckedChanged relies on it to know which fragment to
     * hide.
     */
    private int currentTab = 0;
    /**
     * The array index is the tab position and also the fragment tag ("0", "1", "2"), so this order
     * must match the order of the RadioButtons inside tf_fragment_rgroup. onClick casts the tagged
     * fragments to exactly these classes: tag "0" to UploadingFragment2, "1" to
     * DownloadingFragment and "2" to UploadingFragment.
     */
    private Fragment[] fragments = new Fragment[]{new UploadingFragment2(),new DownloadingFragment(),new UploadingFragment()}  ;

    private RadioGroup tabGroup;
    private RadioButton uploadTab;
    private RadioButton downloadTab;
    private RadioButton completeTab;
    private View uploadLine;
    private View downloadLine;
    private View completeLine;
    private TopRightMenu menuPopup;
    /**
     * On a fresh start only fragment 0 is added. The other two are added lazily, the first time
     * their tab is checked.
     */
    private void initFragments(Bundle savedInstanceState) {

        if (savedInstanceState == null) {

            // The tag "0" is what the restore branch and onClick use to find this fragment again
            // through the FragmentManager.
            getSupportFragmentManager().beginTransaction().add(R.id.transfer_layout,fragments[0],"0").commit();
            // Styles tab 0 as selected and sets the rightImage tag to 0. onClick later reads that
            // tag with an (int) cast.
            selectTab(0);

            currentTab = 0;
        }else{

            // After recreation the array holds new objects, so the restored fragments are found by
            // tag and put back into the array; a tab never opened has none.
            UploadingFragment2 uploadFragmentRe = (UploadingFragment2)getSupportFragmentManager().findFragmentByTag("0");
            DownloadingFragment downloadingFragmentRe = (DownloadingFragment)getSupportFragmentManager().findFragmentByTag("1");
            UploadingFragment uploadingFragmentRe = (UploadingFragment)getSupportFragmentManager().findFragmentByTag("2");
            if (uploadFragmentRe != null) fragments[0] = uploadFragmentRe;
            if (downloadingFragmentRe != null) fragments[1] = downloadingFragmentRe;
            if (uploadingFragmentRe != null) fragments[2] = uploadingFragmentRe;
            // The restore branch always shows fragment 0 and hides whichever other fragments were
            // restored. currentTab keeps its initial value 0 in the new instance, so after
            // recreation the first tab is visible again.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().show(fragments[0]);
            if (downloadingFragmentRe != null) transaction.hide(downloadingFragmentRe);
            if (uploadingFragmentRe != null) transaction.hide(uploadingFragmentRe);
            transaction.commit();

        }
    }

    /**
     * menuType 1 builds the popup with a second size argument of 155dp instead of 120dp, and only
     * tab 2 asks for it. Every other type also gets a listener that dismisses the popup once its
     * content view loses focus.
     */
    private void showPopupMenu(int menuType) {

        if (menuPopup != null) {

            menuPopup = null;
        }

        if (menuType == 1) {

            menuPopup = new TopRightMenu(this, this, FileUtil.dpToPx(context, 120), FileUtil.dpToPx(context, 155),menuType);
        } else {

            menuPopup = new TopRightMenu(this, this, FileUtil.dpToPx(context, 120), FileUtil.dpToPx(context, 120),menuType);
            menuPopup.getContentView().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        menuPopup.dismiss();
                    }
                }
            });
        }

        menuPopup.setFocusable(true);
        // Anchors the popup under the title bar, shifted 230dp right and 10dp up. Both offsets are
        // converted from dp to pixels through FileUtil.dpToPx.
        menuPopup.showAsDropDown(titleBar, FileUtil.dpToPx(context, 230), FileUtil.dpToPx(context, -10));
        menuPopup.update();
    }

    /**
     * 选中选项
     *
     * @param tabIndex 序号
     */
    public void selectTab(int tabIndex) {
        // The tag records which tab is selected, so a later menu click acts on that tab's
        // fragment. It must be set before any menu item is clicked, because onClick casts it to
        // int.
        titleBar.rightImage.setTag(tabIndex);
        titleBar.setRightImag(R.mipmap.icon_title_right);
        switch (tabIndex) {
         case 0:
                titleBar.leftImage.setVisibility(View.VISIBLE);
                // Every case sets rightImage to GONE. The icon assigned just above therefore stays
                // hidden after any tab change.
                titleBar.rightImage.setVisibility(View.GONE);
                uploadLine.setBackgroundResource(R.mipmap.scroll_line);
                downloadLine.setBackgroundResource(R.color.transfer_line);
                completeLine.setBackgroundResource(R.color.transfer_line);
                uploadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
                downloadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                completeTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                break;
            case 1:
                titleBar.leftImage.setVisibility(View.VISIBLE);
                titleBar.rightImage.setVisibility(View.GONE);
                downloadLine.setBackgroundResource(R.mipmap.scroll_line);
                uploadLine.setBackgroundResource(R.color.transfer_line);
                completeLine.setBackgroundResource(R.color.transfer_line);
                downloadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
                uploadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                completeTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                break;
            case 2:
                titleBar.leftImage.setVisibility(View.VISIBLE);
                titleBar.rightImage.setVisibility(View.GONE);
                completeLine.setBackgroundResource(R.mipmap.scroll_line);
                uploadLine.setBackgroundResource(R.color.transfer_line);
                downloadLine.setBackgroundResource(R.color.transfer_line);
                completeTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
                downloadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                uploadTab.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
                break;

            // An index outside 0 to 2 only updates the tag and the icon, not the tab styling.
            default:
                break;
        }
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Converts the checked button into its position among the group's children. For example,
        // the second RadioButton gives 1, which selects fragments[1] and the tag "1". Any
        // non-button child placed before the buttons would shift this index.
        int index = group.indexOfChild(findViewById(checkedId));

        selectTab(index);

        Fragment fragment = fragments[index];
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        /**
         * 判断Fragment是否已经被添加
         */
        if (getSupportFragmentManager().getFragments() != null && !getSupportFragmentManager().getFragments().contains(fragment)){
            // The tag is the index written as a string, matching the lookups in initFragments and
            // onClick.
            ft.add(R.id.transfer_layout,fragment,index+"");
        }

        // currentTab still holds the previous tab here and is updated only after ft.commit(). So the
        // old fragment goes to hide(...) before the new one goes to show(...).
        if (fragments[currentTab] != null) {
            ft.hide(fragments[currentTab]);
        }
        // If index equals currentTab, the same fragment is hidden and then shown in one
        // transaction, so it stays visible.
        ft.show(fragment);
        ft.commit();
        currentTab = index ;
    }

    @Override public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_left_img) {
            onBackPressed();
        } else if (viewId == R.id.title_right_img) {

            // Tabs 0 and 1 share menu type 0, and tab 2 uses type 1.
            switch ((int) titleBar.rightImage.getTag()) {

                case 0: {

                    showPopupMenu(0);
                }
                break;

                case 1: {

                    showPopupMenu(0);
                }
                break;

                case 2: {

                    showPopupMenu(1);
                }
                break;

                default:
                    break;
            }
        } else if (viewId == R.id.ll_popmenu_all_start) {

            // The popup is dismissed before the action is sent. The fragment is looked up by tag
            // rather than taken from the array, so after recreation this reaches the instance the
            // FragmentManager restored. The lookup returns null for a tab whose fragment was never
            // added.
            int mIndex = (int) titleBar.rightImage.getTag();
            menuPopup.dismiss();

            switch (mIndex) {

                case 0: {

                    // For tabs 0 and 1 this item calls resumeController or resumeTasks. For tab 2
                    // the same item position calls loadUploading instead.
                    Log.i(TAG,"上传列表 全部开始");

                    ((UploadingFragment2)getSupportFragmentManager().findFragmentByTag("0")).resumeController();


                }
                break;

                case 1: {

                    Log.i(TAG,"下载列表 全部开始");

                    ((DownloadingFragment)getSupportFragmentManager().findFragmentByTag("1")).resumeTasks();


                }
                break;

                case 2: {

                    ((UploadingFragment)getSupportFragmentManager().findFragmentByTag("2")).loadUploading();

                    Log.i(TAG,"已完成列表 上传下载列表");
                }
                break;

                default:
                    break;
            }
        } else if (viewId == R.id.ll_popmenu_all_pause) {

            int mIndex = (int) titleBar.rightImage.getTag();
            menuPopup.dismiss();

            switch (mIndex) {

                case 0: {

                    // The same item slot calls pauseController, pauseTasks or loadUploaded,
                    // depending on the tab.
                    Log.i(TAG,"上传列表 全部暂停");

                    ((UploadingFragment2)getSupportFragmentManager().findFragmentByTag("0")).pauseController();


                }
                break;

                case 1: {

                    Log.i(TAG,"下载列表 全部暂停");

                    ((DownloadingFragment)getSupportFragmentManager().findFragmentByTag("1")).pauseTasks();


                }
                break;

                case 2: {

                    Log.i(TAG,"已完成列表 上传数据");

                    ((UploadingFragment)getSupportFragmentManager().findFragmentByTag("2")).loadUploaded();
                }
                break;

                default:
                    break;
            }
        } else if (viewId == R.id.ll_popmenu_all_clear) {

            int mIndex = (int) titleBar.rightImage.getTag();
            menuPopup.dismiss();


            switch (mIndex) {

                case 0: {

                    // The same item slot calls deleteAll on the upload or download fragment, or
                    // loadFailed on tab 2.
                    Log.i(TAG,"上传列表 全部清除");

                    ((UploadingFragment2)getSupportFragmentManager().findFragmentByTag("0")).deleteAll();


                }
                break;

                case 1: {

                    Log.i(TAG,"下载列表 全部清除");

                    ((DownloadingFragment)getSupportFragmentManager().findFragmentByTag("1")).deleteAll();


                }
                break;

                case 2: {

                    Log.i(TAG,"已完成列表 下载数据");

                    ((UploadingFragment)getSupportFragmentManager().findFragmentByTag("2")).loadFailed();

                }
                break;

                default:
                    break;
            }
        } else if (viewId == R.id.ll_popmenu_all_4) {

            int mIndex = (int) titleBar.rightImage.getTag();
            menuPopup.dismiss();
            // Only case 2 is handled. On tabs 0 and 1 this item just dismisses the popup.
            switch (mIndex) {

                case 2: {

                    Log.i(TAG,"已完成列表 清除数据");

                    ((UploadingFragment)getSupportFragmentManager().findFragmentByTag("2")).confirmClearHistory();

                }
                break;

                default:
                    break;
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_list);
        AppSettings.setTransferImg(false);
        titleBar.setCenterText(getString(R.string.transfer_list));
        titleBar.setLeftImag(R.mipmap.back);
        // rightImage starts hidden, and selectTab hides it again on every tab.
        titleBar.rightImage.setVisibility(View.GONE);

        titleBar.leftImage.setOnClickListener(this);
        titleBar.leftLayout.setOnClickListener(this);
        titleBar.rightImage.setOnClickListener(this);
        tabGroup = (RadioGroup) findViewById(R.id.tf_fragment_rgroup);
        uploadTab = (RadioButton) findViewById(R.id.tf_fragment_upload);
        downloadTab = (RadioButton) findViewById(R.id.tf_fragment_download);
        completeTab = (RadioButton) findViewById(R.id.tf_fragment_complete);

        uploadLine = findViewById(R.id.view_line_upload);
        downloadLine = findViewById(R.id.view_line_download);
        completeLine = findViewById(R.id.view_line_complete);

        // The listener is registered before initFragments so that later button checks switch
        // fragments. initFragments calls selectTab directly rather than checking a button.
        tabGroup.setOnCheckedChangeListener(this);

        initFragments(savedInstanceState);
    }
}
