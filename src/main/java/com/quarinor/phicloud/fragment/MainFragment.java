/*
 * Shows the home screen: a fixed menu list, a transfer-list button and an image banner loaded from
 * the server. initData builds the five menu entries, and onCreateView hands that list to the
 * adapter, wires the list and button to this fragment and requests the banner data. The banner
 * response fills two parallel lists of image files and action paths, so a banner click at position
 * N opens action N in a web view. onResume picks the transfer icon from a stored setting, and
 * onStart can open the VIP screen first. onDestroy cancels requests tagged with this fragment and
 * releases the banner.
 */
package com.quarinor.phicloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.WebViewActivity;
import com.quarinor.phicloud.adapter.MainAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.BannerDataBean;
import com.quarinor.phicloud.bean.MainItemBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BannerImageLoader;
import com.quarinor.phicloud.Constants;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyListView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class MainFragment extends BaseFragment implements AdapterView.OnItemClickListener, com.youth.banner.listener.OnBannerListener {
    /**
     * Context captured in onAttach; every menu and transfer-button intent is built from it.
     */
    private Context context6;
    private MyListView listView;
    /**
     * Menu rows in display order; onItemClick dispatches on list position, so the order of the
     * adds decides which screen each row opens.
     */
    private ArrayList<MainItemBean> menuItems;
    private MainAdapter menuAdapter;

    private ImageView transferButton;

    private Banner banner;
    /**
     * Parsed banner records; only used to refill bannerImages and bannerActions.
     */
    private ArrayList<BannerDataBean> bannerItems = new ArrayList<>();
    private ArrayList<String> bannerActions = new ArrayList<>();
    private List<String> bannerImages = new ArrayList<>();


    /**
     * Returns a fragment with an empty argument bundle; all state is built later in initData and
     * onCreateView.
     */
    public static MainFragment newInstance() {
        Bundle args = new Bundle();
        MainFragment fragment = new MainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();

        menuItems = new ArrayList<>();

        MainItemBean menu1 = new MainItemBean(0, R.mipmap.ic_my_file, getString(R.string.my_file), getString(R.string.item_file_describle));
        MainItemBean menu2 = new MainItemBean(1, R.mipmap.ic_my_photo, getString(R.string.my_photo), getString(R.string.item_video_describle));
        MainItemBean menu3 = new MainItemBean(2, R.mipmap.icon_my_wx, getString(R.string.my_wx), getString(R.string.item_weixin_describle));
        MainItemBean menu4 = new MainItemBean(3, R.mipmap.icon_my_contact, getString(R.string.mobile_backup), getString(R.string.item_contacts_describle));
        MainItemBean download = new MainItemBean(4, R.mipmap.icon_my_download, getString(R.string.my_download), getString(R.string.item_my_download_describle));

        // The add order must match the position cases in onItemClick: position 0 is my file, and
        // so on up to position 4 for downloads.
        menuItems.add(menu1);
        menuItems.add(menu2);
        menuItems.add(menu3);
        menuItems.add(menu4);
        menuItems.add(download);
    }

    @Override
    public void OnBannerClick(int position) {
        // The banner reports the clicked slide's position, which indexes bannerActions directly
        // because both lists are filled in the same order. An out-of-range index or a failed
        // activity start is caught and shown as a short toast.
        if (bannerActions != null && bannerActions.size() > 0) {
            try {
                if (bannerActions != null && bannerActions.size() != 0) {
                    Log.i("fcr", "action---" + bannerActions.get(position));
                    // The action path is passed as the "url" extra, with "from" set to true.
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("url", bannerActions.get(position)).putExtra("from", true));
                }
            } catch (Exception e) {
                ToastUtils.showShortToastText("无法打开");
            }
        }
    }

    public void loadBanners() {
        // Passing this fragment as the request tag is what lets onDestroy cancel the request with
        // HttpHelper.cancelByTag(this).
        ApiManager.getInstance().getBannerPictures(this, new JsonCallback(new ResponseCallback() {

            @Override
            public void onSuccess(String response, MetadataBean res, String tag) {

                Log.i("jjj", "banner response---------" + response.toString());
                // bannerItems is replaced, and bannerImages and bannerActions are cleared before
                // being refilled from it. They stay index-aligned
                // because each item adds one image and one action.
                bannerItems = (ArrayList<BannerDataBean>) JsonUtils.fromJsonList(BannerDataBean.class, response);

                // A null or empty parse result leaves the earlier images, actions and banner as
                // they were.
                if (bannerItems != null && bannerItems.size() != 0) {
                    bannerImages.clear();
                    bannerActions.clear();

                    for (BannerDataBean itm : bannerItems) {

                        bannerImages.add(itm.getImage().getFile());
                        bannerActions.add(itm.getAction().getActionPath());
                        // Called once per item with the lists filled so far, so with three items
                        // the banner is set up three times and the last call holds all three
                        // images.
                        setupBanner();

                    }

                }

            }

            // Nothing is done before the request is sent.
            @Override
            public void onBefore(Request request, int code) {
            }

            // A failed request is ignored, so the banner keeps whatever it showed before.
            @Override
            public void onFailure(String response, MetadataBean res, String tag) {

            }

        }));
    }

    public void setupBanner() {


        //设置banner样式
        banner.setImages(bannerImages).setDelayTime(4000).setImageLoader(new BannerImageLoader()).setOnBannerListener(this).start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the transfer button is handled here; other ids fall through to the base class
        // handling above.
        switch (v.getId()) {
            case R.id.title_transfer_btn:
                Intent intent = new Intent();
                intent.setClass(context6, TransferListActivity.class);
                startActivity(intent);

                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        context6 = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragement = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main, null);

        transferButton = (ImageView) fragement.findViewById(R.id.title_transfer_btn);

        banner = (Banner) fragement.findViewById(R.id.main_banner);


        // Runs after banner is looked up, because the success callback calls setupBanner, which
        // uses it.
        loadBanners();

        listView = (MyListView) fragement.findViewById(R.id.main_list);

        // The adapter gets the list that initData built.
        menuAdapter = new MainAdapter(getActivity(), menuItems);

        listView.setAdapter(menuAdapter);

        listView.setOnItemClickListener(this);
        transferButton.setOnClickListener(this);

        return fragement;
    }

    @Override
    public void onDestroy() {

        // Pending banner requests are cancelled before the banner itself is released.
        HttpHelper.cancelByTag(this);
        banner.releaseBanner();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            //我的文件
            case 0:
                Intent intent = new Intent();
                intent.setClass(context6, MyFileActivity.class);
                startActivity(intent);
                break;
            //我的照片
            case 1:
                Intent intent2 = new Intent();
                intent2.setClass(context6, BackupMainActivity.class);
                startActivity(intent2);
                break;
            //我的微信
            case 2:
                startActivity(new Intent(context6, MyWXActivity.class));
                break;
            //手机备份
            case 3:

                //设置 type
                startActivity(new Intent(context6, MobileBackupActivity.class).putExtra("type","all"));
                break;
            //我的下载
            case 4:
                startActivity(new Intent(context6, MyDownloadActivity.class));
                break;

        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a changed setting shows up as soon as the user comes back to
        // this screen.
        if (AppSettings.isTransferImg()) {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
        } else {
            transferButton.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
        }
    }


    @Override
    public void onStart() {
        // Runs before super.onStart. The flag is not cleared here, so the VIP screen opens again
        // on each start while it stays true.
        if (Constants.needShowVip) {
            startActivity(new Intent(context6, VIPActivity.class));

        }
        super.onStart();
    }


}
