/*
 * Shows the membership screen: the current user's name, avatar and member badge, a list of goods,
 * and a grid of privileges. onCreate binds the views first and fills the name and avatar from the
 * cached session user. It then sends three independent requests: account details, which re-save
 * the session user and redraw the name and avatar; the goods list; and the privilege list. The
 * avatar is drawn from a saved local file or a default drawable, and a network copy replaces it
 * later. Goods and privileges live in field lists that each response clears and refills. onResume
 * repaints the goods list and picks the badge icon from the session user's type.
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
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.GoodsAdapter2;
import com.quarinor.phicloud.adapter.PrivilegeAdapter;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.PrivilegeBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.Constants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.NetworkUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;
import com.quarinor.phicloud.view.MyListView;
import com.quarinor.phicloud.view.NoScrollGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class VIPActivity extends BaseActivity {

    private CircleImageView avatarView;

    private TextView nameView;
    private ImageView vipBadge;

    private MyListView goodsList;

    private NoScrollGridView privilegeGrid;

    /**
     * The activity owns this list and hands it to the adapter once. Responses clear and refill it
     * rather than replacing it, so the adapter keeps the same list object.
     */
    private List<PrivilegeBean> privileges = new ArrayList<>();

    private PrivilegeAdapter privilegeAdapter;

    /**
     * Goods are kept the same way as privileges: the field is never reassigned, only cleared and
     * refilled by loadGoods.
     */
    private List<GoodsBean> goods = new ArrayList<>();

    private GoodsAdapter2 goodsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        this.initView();
        this.initData();

        // The flag is cleared once this screen has opened, so any later check of
        // Constants.needShowVip sees false.
        if(Constants.needShowVip){
            Constants.needShowVip = false;
        }
    }

    /**
     * The local or default image is drawn at once, so the view is never empty while the request
     * runs. With a network connection the downloaded bitmap then replaces it. Without one, only
     * the local image is shown.
     */
    private void loadAvatar(String url) {
        this.loadLocalAvatar();
        if(NetworkUtils.isNetworkAvailable(BaseApplication.getContext())) {
            OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {
                // showAvatar is a helper of this callback, not a library override. It skips a null
                // bitmap, so a failed decode leaves the current image in place.
                public void showAvatar(Bitmap bitmap, int id) {
                    if (bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError(Call call, Exception e, int i) {
                    // A failed download redraws the local file or the default drawable.
                    loadLocalAvatar();
                }

                @Override
                public void onResponse(Bitmap bitmap, int id) {
                    showAvatar(bitmap, id);
                }
            });
        }
    }

    /**
     * The three requests run independently. Only the goods and privilege loads drive the loading
     * indicator, so the account refresh runs without one.
     */
    private void initData() {
        this.refreshUser();
        this.loadGoods();
        this.loadPrivileges();
    }

    private void initView() {
        this.titleBar.setCenterText(getString(R.string.vip));
        this.titleBar.setLeftImag(R.mipmap.back);
        this.titleBar.leftImage.setOnClickListener(this);
        this.avatarView = (CircleImageView) this.findViewById(R.id.vip_avar);
        this.vipBadge=(ImageView) this.findViewById(R.id.img_vip);
        this.nameView = (TextView) this.findViewById(R.id.vip_name);
        this.goodsList = (MyListView) this.findViewById(R.id.lv_goods);
        this.findViewById(R.id.tv_privilege_more).setOnClickListener(this);
        this.findViewById(R.id.rl_privilege_more).setOnClickListener(this);
        this.findViewById(R.id.tv_url).setOnClickListener(this);
        this.privilegeGrid = (NoScrollGridView) this.findViewById(R.id.gv_vip);
        // The cached session user fills the header straight away, before refreshUser's answer
        // arrives and overwrites it.
        this.loadUserInfo();
    }

    private void loadUserInfo() {
        this.nameView.setText(UserSession.getCurrentUser().getNickname());
        this.loadAvatar(UserSession.getCurrentUser().getAvatar());
    }

    private void loadLocalAvatar() {
        // The file name is the avatar directory, the user id and a fixed suffix; for user id 42 it
        // is the avatar directory followed by 42_avatar.jpg.
        File zoomAvatarFile = new File(AppSettings.avatarDir + UserSession.getUserId() + "_avatar.jpg");
        if (zoomAvatarFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(zoomAvatarFile.getAbsolutePath());
                try {
                    // The stream is closed in the finally block even if decoding throws, and a
                    // failure to close is ignored.
                    Bitmap bm = BitmapFactory.decodeStream(in);
                    this.avatarView.setImageBitmap(bm);
                } finally {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // A sex value of 1 selects user_avater_def; any other value selects the female
            // default.
            if (UserSession.getCurrentUser().getSex() == 1) {
                ImageUtil.loadImage(this.context, R.drawable.user_avater_def, this.avatarView);
            } else {
                ImageUtil.loadImage(this.context, R.drawable.user_avater_female_def, this.avatarView);
            }
        }
    }

    private void loadGoods() {
        // The catalog id is always null here.
        String catalog_id = null;
        ApiManager.getInstance().getGoodsList(catalog_id, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean metaData, String desc) {
                // Loading is hidden here and again in onFailure, so the dialog closes whichever
                // callback arrives.
                hideLoading();
                goods.clear();
                if (!TextUtils.isEmpty(data)) {
                    // This local list shadows the field only inside the if block; its items are
                    // copied into the field list.
                    List<GoodsBean> goods = JsonUtils.fromJsonList(GoodsBean.class, data);
                    VIPActivity.this.goods.addAll(goods);
                }
                // Outside the if block, the name goods refers to the field again. The adapter is
                // therefore built with, or later given, the activity's own list.
                if (goodsAdapter == null) {
                    goodsAdapter = new GoodsAdapter2(VIPActivity.this, goods);
                    goodsList.setAdapter(goodsAdapter);
                } else {
                    goodsAdapter.setGoods(goods);
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                showLoading();
            }

            @Override
            public void onFailure(String arg0, MetadataBean metaData, String desc) {
                hideLoading();
            }
        }));
    }

    private void loadPrivileges() {
        ApiManager.getInstance().getPrivilegeList(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String data, MetadataBean metaData, String desc) {
                hideLoading();
                privileges.clear();
                if (!TextUtils.isEmpty(data)) {
                    List<PrivilegeBean> privileges = JsonUtils.fromJsonList(PrivilegeBean.class, data);
                    VIPActivity.this.privileges.addAll(privileges);
                }
                // The adapter is created only on the first successful response; later responses
                // only refill the shared list.
                if (privilegeAdapter == null) {
                    privilegeAdapter = new PrivilegeAdapter(VIPActivity.this, privileges);
                    privilegeGrid.setAdapter(privilegeAdapter);
                }
            }

            @Override
            public void onBefore(Request request, int i) {
                showLoading();
            }

            @Override
            public void onFailure(String s, MetadataBean metadataBean, String s1) {
                hideLoading();
            }
        }));
    }

    private void refreshUser() {
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String s, MetadataBean metadataBean, String s1) {
                // If parsing yields null, the session user and the screen stay as they were. This
                // request shows no loading indicator and ignores failures.
                UserBean user = JsonUtils.fromJson(UserBean.class, s);
                if (user != null) {
                    UserSession.saveUser(user);
                    nameView.setText(UserSession.getCurrentUser().getNickname());
                    // The avatar is loaded a second time, now from the refreshed user's avatar
                    // URL.
                    loadAvatar(UserSession.getCurrentUser().getAvatar());
                }
            }

            @Override
            public void onBefore(Request request, int i) {

            }

            @Override
            public void onFailure(String s, MetadataBean metadataBean, String s1) {

            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            this.finish();
        }
        else if (v.getId() == R.id.tv_privilege_more || v.getId() == R.id.rl_privilege_more) {
            // Both the text and the surrounding layout open the privilege details screen.
            this.startActivity(new Intent(this, VipPrivilegeActivity.class));
        }else if(v.getId() == R.id.tv_url){
            // A fixed web page is opened through ACTION_VIEW, so the system picks the app that
            // handles it.
            Intent intent = new Intent();
            intent.setData(Uri.parse("https://app.example/banner.html"));
            intent.setAction("android.intent.action.VIEW");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {

        // The adapter is null until the first goods response arrives.
        if(goodsAdapter!=null){
            goodsAdapter.notifyDataSetChanged();
        }
        // The badge is chosen from the session user on every resume: type "1" gets the disabled
        // icon, any other value gets the default icon. equals is called on the session value, so
        // that value must not be null.
        if(UserSession.getCurrentUser().getUserType().equals("1")){
            vipBadge.setImageResource(R.mipmap.sta_icon_member_disabled);

        }else{
            vipBadge.setImageResource(R.mipmap.sta_icon_member_default);
        }

        super.onResume();
    }
}
