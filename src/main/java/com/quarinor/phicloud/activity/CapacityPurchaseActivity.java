/*
 * Shows the user's storage quota, nickname, member icon and avatar, plus a list of goods fetched
 * from the server. onCreate binds the views and fills the quota and user info from the stored
 * session and settings. loadData then fires two requests: the goods list, which refills a shared
 * list behind a single adapter, and the account details, which refresh the session user and the
 * avatar. The avatar is first shown from a local file, or from a default picked by sex, and is
 * then replaced by a downloaded copy that is written to disk and read back.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.GoodsAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.ImageUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;
import com.quarinor.phicloud.view.MyListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 购买容量
 */
public class CapacityPurchaseActivity extends BaseActivity {
    private MyListView goodsList;
    private ImageView vipIcon;
    private CircleImageView avatarView;
    private TextView nameText;
    private ProgressBar capacityProgress;
    private TextView capacityText;
    private GoodsAdapter goodsAdapter;
    /**
     * The same list object is handed to the adapter, and loadGoods clears and refills it in place.
     */
    private List<GoodsBean> goods = new ArrayList<GoodsBean>();

    private void showUserInfo(UserBean userInfo) {
        nameText.setText(userInfo.getNickname());
        // User type "1" gets the disabled member icon; any other value gets the default one.
        if (userInfo.getUserType().equals("1")) {
            vipIcon.setImageResource(R.mipmap.sta_icon_member_disabled);
        } else {
            vipIcon.setImageResource(R.mipmap.sta_icon_member_default);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar.setCenterText(getString(R.string.capacity));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        goodsList = (MyListView) findViewById(R.id.lv_goods);
        vipIcon = (ImageView) findViewById(R.id.img_vip);
        avatarView = (CircleImageView) findViewById(R.id.avater);
        nameText = (TextView) findViewById(R.id.name);
        capacityProgress = (ProgressBar) findViewById(R.id.capacity_progress_bar);
        capacityText = (TextView) findViewById(R.id.capacity_text);
        findViewById(R.id.tv_url).setOnClickListener(this);
        // Quota and user info come from stored values here, before any request returns.
        updateCapacityBar();
        UserBean userInfo = UserSession.getCurrentUser();
        showUserInfo(userInfo);
    }

    /**
     * 加载数据
     */
    private void loadData() {
        loadGoods();
        loadUserInfo();
    }

    /**
     * 获取商品列表
     */
    private void loadGoods() {
        // Requests goods of category "2". On failure the list and the adapter are left as they
        // were.
        ApiManager.getInstance().getGoodsList("2", new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String content, MetadataBean metadata, String tag) {
                // Cleared first so that an empty response leaves an empty list rather than stale
                // goods.
                goods.clear();
                // 获取商品列表
                if (!TextUtils.isEmpty(content)) {
                    List<GoodsBean> goodsList = JsonUtils.fromJsonList(GoodsBean.class, content);
                    goods.addAll(goodsList);
                }
                // The adapter is created on the first response and is afterwards given the
                // refilled list.
                if (goodsAdapter == null) {
                    goodsAdapter = new GoodsAdapter(CapacityPurchaseActivity.this, goods);
                    goodsList.setAdapter(goodsAdapter);
                } else {
                    goodsAdapter.setGoods(goods);
                }
            }

            @Override
            public void onFailure(String errorCode, MetadataBean metadata, String error) {
            }

            @Override
            public void onBefore(Request request, int exceptionType) {
            }
        }));
    }

    /**
     * 加载本地头像
     */
    private void loadLocalAvatar() {
        // The file name is the user id plus "_avatar.jpg" under the avatar directory; for example,
        // id 42 gives avatarDir + "42_avatar.jpg".
        String avatarPath = AppSettings.avatarDir + UserSession.getUserId() + "_avatar.jpg";
        File avatarFile = new File(avatarPath);
        if (avatarFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(avatarFile.getAbsolutePath());
                try {
                    Bitmap bmp = BitmapFactory.decodeStream(in);
                    avatarView.setImageBitmap(bmp);
                } finally {
                    // The stream is closed in finally even if decoding throws. A failure to open
                    // or decode is only printed, and the current image stays.
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // When no saved file exists, sex 1 gets the default avatar and any other value gets
            // the female default.
            if (UserSession.getCurrentUser().getSex() == 1) {
                ImageUtil.loadImage(context, R.drawable.user_avater_def, avatarView);
            } else {
                ImageUtil.loadImage(context, R.drawable.user_avater_female_def, avatarView);
            }
        }

    }

    /**
     * 加载网络头像，失败时使用本地头像
     */
    private void loadRemoteAvatar() {
        // The local or default avatar is shown first so the view is filled while the download
        // runs; it is shown again if the download fails.
        loadLocalAvatar();
        OkHttpUtils.get().url(UserSession.getCurrentUser().getAvatar()).build().execute(new BitmapCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                loadLocalAvatar();
            }

            @Override
            public void onResponse(Object response, int id) {
                showBitmap((Bitmap) response, id);
            }

            public void showBitmap(Bitmap bmp, int id) {
                if (bmp != null) {
                    try {
                        // The downloaded bitmap is written under the same per-user file name and
                        // then decoded from the returned path, so the image shown is the stored
                        // copy. A null bitmap changes nothing.
                        String avatarPath = ImageUtils.saveBitmapWithName(
                                CapacityPurchaseActivity.this, UserSession.getUserId() + "_avatar.jpg", bmp);
                        FileInputStream in = new FileInputStream(
                                avatarPath);
                        try {
                            Bitmap avatar = BitmapFactory.decodeStream(in);
                            avatarView.setImageBitmap(avatar);
                        } finally {
                            in.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {
        // Order of events: onBefore shows the local avatar as the request starts. On success the
        // parsed user is stored in the session and shown, and then the remote avatar is fetched.
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String content, MetadataBean metadata, String tag) {
                // 获取用户信息
                UserBean user = JsonUtils.fromJson(UserBean.class, content);
                UserSession.saveUser(user);
                showUserInfo(user);
                loadRemoteAvatar();
            }

            @Override
            public void onFailure(String errorCode, MetadataBean metadata, String error) {
                // On a failed request the avatar is still fetched for the user already in the
                // session; the local copy is shown as the request starts.
                loadRemoteAvatar();
            }

            @Override
            public void onBefore(Request request, int exceptionType) {
                loadLocalAvatar();
            }
        }));
    }

    private void updateCapacityBar() {
        // The bar style follows sex, like the avatar default: 1 gets the standard drawable, and
        // others get the female one.
        if (UserSession.getCurrentUser().getSex() == 1) {
            capacityProgress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progressbar_capacity_bg));
        } else {
            capacityProgress.setProgressDrawable(getResources().getDrawable(
                    R.drawable.progressbar_capacity_female));
        }
        long totalSize = 0l;
        long usedSize = 0l;
        try {
            // Quotas are stored as byte-count strings. The text is set before the bar, so if
            // parsing throws here the text keeps its layout value.
            String quotaTotal = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaTotal()));
            String quotaUsed = FileUtil.formatSize(Long.valueOf(AppSettings.getQuotaUsed()));
            capacityText.setText("容量:（" + quotaUsed + "/" + quotaTotal + "）");
            // The bar works in megabytes so that large byte counts fit in an int. Example: a total
            // of 5368709120 and use of 1073741824 bytes give a max of 5120 and a progress of 1024.
            totalSize = Long.valueOf(AppSettings.getQuotaTotal()) / 1024 / 1024;
            usedSize = Long.valueOf(AppSettings.getQuotaUsed()) / 1024 / 1024;
            capacityProgress.setMax((int) totalSize);
            capacityProgress.setProgress((int) usedSize);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            capacityProgress.setMax(100);
            capacityProgress.setProgress(1);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_url) {
            // Opens the fixed web page in whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent();
            intent.setData(Uri.parse("https://iosapp.vendor.example/banner.html"));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capacity_purchase);
        initViews();
        loadData();
    }

}
