/*
 * Shows and edits the signed-in user's profile: nickname, gender, account, birthday, VIP status
 * and avatar. onCreate fills the views from the profile cached in UserSession, then fetchUserInfo
 * replaces it with the server copy. The user field is the profile that gender and birthday edits
 * change and send through saveUserInfo, which on success caches it and redraws the views. A new
 * avatar comes back through onActivityResult (request 100 for the camera, 101 for the gallery), is
 * written to a file, shown and uploaded by AvatarUploader. uploadAvatar then refetches the
 * account, stores the file as the local avatar and broadcasts the change, while nickname edits are
 * reread from UserSession on return with request 1001.
 */
package com.quarinor.phicloud.activity.setting;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.VipRechargeSuccessActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.AvatarUploader;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.ImageUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.CircleImageView;
import com.quarinor.phicloud.view.NonStoppingDatePickerDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class MyInfoActivity extends BaseActivity {

    /**
     * Profile being edited: it starts as UserSession's cached user and is replaced by the fetched
     * one, or by the session copy after the nickname screen returns; onClick and showGenderPicker
     * read it directly, so it must not be null.
     */
    private UserBean user;
    private TextView nicknameView;
    private TextView genderView;
    private TextView accountView;
    private TextView birthdayView;
    private TextView vipTitleView;
    private TextView vipView;
    private CircleImageView avatarView;
    /**
     * Last captured or picked avatar bitmap, recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    private String sexValue;
    /**
     * Dialog most recently opened by the avatar or gender picker; their listeners dismiss through
     * this field, so opening a new picker repoints it.
     */
    private Dialog dialog;

    /**
     * 查询 Uri 对应的文件路径
     */
    private String getPathFromUri(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery asks the MediaStore for the DATA column of the picked image, and the value
        // in the first row is returned as the file path.
        Cursor actualImageCursor = managedQuery(uri, proj, null, null, null);
        int actualImageColumnIndex = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualImageCursor.moveToFirst();
        return actualImageCursor.getString(actualImageColumnIndex);
    }

    /**
     * 用户信息显示
     */
    private void showUserInfo(UserBean user) {
        // A null user leaves every view unchanged.
        if (user != null) {
            nicknameView.setText(user.getNickname());
            genderView.setText(user.getSex() == 1 ? "" : "");
            accountView.setText(user.getMobile());
            // For user type "1" the layout's VIP texts are left as they are, and any other type
            // blanks both; refreshUserInfo instead writes explicit texts for type "1".
            if (!user.getUserType().equals("1")) {
                vipTitleView.setText("");
                vipView.setText("");
            }
            try {
                // The birthday is a string of epoch milliseconds; Long.valueOf throws on an empty
                // or non-numeric value, which is caught, so the birthday view keeps its old text.
                String birthdayTime = DateUtils.formatDate(Long.valueOf(user.getBirthday()), "yyyy-MM-dd");
                birthdayView.setText(birthdayTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A user without a birthday still gets the avatar.
            try {
                loadAvatar(user.getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 上传头像文件
     */
    private void uploadFile(final String path) {
        // A null or empty path only shows a toast, and nothing is uploaded.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showShortToastText("\u6ca1\u6709\u8981\u4e0a\u4f20\u7684\u6587\u4ef6\uff01");
        } else {
            // The loading indicator stays up through both requests: it is hidden on upload failure
            // here, or by uploadAvatar once the account refetch ends.
            showLoading();
            AvatarUploader.getInstance().uploadAvatar(path, new ResponseCallback() {
                @Override
                public void onBefore(Request request, int id) {

                }

                @Override
                public void onSuccess(String response, MetadataBean metadata, String requestAction) {
                    ToastUtils.showShortToastText(requestAction);
                    // After the upload the account is refetched to learn the new avatar URL, and
                    // the same local path is passed on so that file can become the stored avatar.
                    uploadAvatar(path);
                    System.gc();
                }

                @Override
                public void onFailure(String response, MetadataBean metadata, String requestAction) {
                    ToastUtils.showShortToastText(requestAction);
                    hideLoading();
                    // A failure response of "402" also repeats the message and sends the user to
                    // log in again through UserSession.
                    if (response.equals("402")) {
                        ToastUtils.showShortToastText(requestAction);
                        UserSession.navigateToRefreshLogin(MyInfoActivity.this);
                    }
                }
            });
        }

    }

    /**
     * 刷新用户信息总的代码
     */
    private void refreshUserInfo(UserBean user) {
        // Unlike showUserInfo, this sets both VIP texts for each case and does not reload the
        // avatar; a bad birthday throws before the VIP lines, so nickname, gender and account are
        // updated but the VIP texts keep their old values.
        if (user != null) {
            try {
                nicknameView.setText(user.getNickname());
                genderView.setText(user.getSex() == 1 ? "" : "");
                accountView.setText(user.getMobile());
                String birthdayTime = DateUtils.formatDate(Long.valueOf(user.getBirthday()), "yyyy-MM-dd");
                birthdayView.setText(birthdayTime);
                if (!user.getUserType().equals("1")) {
                    vipTitleView.setText("");
                    vipView.setText("");
                } else {
                    vipTitleView.setText(getString(R.string.not_open_vip));
                    vipView.setText(getString(R.string.buy));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 加载显示头像
     */
    private void loadAvatar(String url) {
        // The local or default avatar is shown first so the view is filled while the download
        // runs; an error falls back to it again, and a successful download replaces it.
        showLocalAvatar();
        OkHttpUtils.get().url(url).build().execute(new BitmapCallback() {

            // A null bitmap is ignored, so the avatar already shown stays.
            public void setAvatarBitmap(Bitmap bitmap, int id) {
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showLocalAvatar();
            }

            @Override
            public void onResponse(Object response, int id) {
                setAvatarBitmap((Bitmap) response, id);
            }
        });


    }

    /**
     * 头像上传后刷新用户信息并保存本地头像
     */
    private void uploadAvatar(final String path) {
        // Called only after a successful upload: it fetches the account details to pick up the
        // server's new avatar URL.
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String requestAction) {
                //fill  userBean
                UserBean user1 = JsonUtils.fromJson(UserBean.class, response);
                // Only the avatar URL from the fetched profile is written to the session here; its
                // other fields are not saved.
                UserSession.setAvatar(user1.getAvatar());

                try {
                    // The uploaded file is decoded and saved as "<userId>_avatar.jpg", the file
                    // name showLocalAvatar looks for; a decode or save error is caught so loading
                    // is still hidden.
                    Bitmap mBitmap = BitmapFactory.decodeFile(path);
                    ImageUtils.saveBitmapWithName(MyInfoActivity.this, UserSession.getUserId() + "_avatar.jpg", mBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hideLoading();
                //发送更新头像广播
                sendAvatarUpdateBroadcast();
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String requestAction) {
                hideLoading();
                ToastUtils.showShortToastText(requestAction);
            }
        }));
    }

    private void initViews() {
        // The title bar's left image and the title_left_img view both go to onClick, which
        // finishes the screen.
        titleBar.setCenterText(getString(R.string.person_info));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        genderView = (TextView) findViewById(R.id.tv_gender);
        accountView = (TextView) findViewById(R.id.tv_account);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        vipTitleView = (TextView) findViewById(R.id.tv_vip_title);
        vipView = (TextView) findViewById(R.id.tv_vip);
        avatarView = (CircleImageView) findViewById(R.id.civ_avar);

        findViewById(R.id.rl_head_image).setOnClickListener(this);
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_vip).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.title_left_img).setOnClickListener(this);
    }

    /**
     * 修改昵称逻辑
     */
    private void openNicknameEditor() {
        // 修改昵称页面
        Intent intentToSetNickname = new Intent(this, SetNicknameActivity.class);

        // Request code 1001 is matched in onActivityResult, where the nickname is reread from
        // UserSession.
        startActivityForResult(intentToSetNickname, 1001);
    }

    /**
     * 打开头像选择界面
     */
    private void showAvatarPicker() {
        // One listener serves all three options, and each path ends with the dismiss below, so the
        // dialog also closes after an unknown id.
        dialog = DialogUtils.createHeadImageDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View position) {
                switch (position.getId()) {
                    case R.id.tv1://照相
                        openCamera();
                        break;
                    case R.id.tv2://相册
                        ImageUtils.openGalleryPicker(MyInfoActivity.this);
                        break;
                    case R.id.tv_cancel:
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 选择性别界面
     */
    private void showGenderPicker() {
        // The dialog is preselected with the current sex; choosing an option sets 1 or 0 on the
        // user field and saves at once, while a tap on any other id leaves the dialog open.
        dialog = DialogUtils.createSexChoiceDialog(this, user.getSex(), new View.OnClickListener() {
            @Override
            public void onClick(View sex) {
                switch (sex.getId()) {
                    case R.id.tv1://男
                        sexValue = "1";
                        user.setSex(1);
                        saveUserInfo();
                        dialog.dismiss();
                        break;
                    case R.id.tv2://女
                        sexValue = "0";
                        user.setSex(0);
                        saveUserInfo();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 保存修改的信息到服务器
     */
    private void saveUserInfo() {
        // The whole user object is sent; the field was changed before the request, so after a
        // failure it keeps the new value while the session copy does not.
        ApiManager.getInstance().updateUserInfo(user, new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {

            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String requestAction) {
                UserSession.saveUser(user);

                refreshUserInfo(user);

                Toast.makeText(MyInfoActivity.this, requestAction, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String requestAction) {
                // On "402" the user is sent to log in again; the message is toasted in both
                // branches, so that case shows it twice.
                if (response.equals("402")) {
                    ToastUtils.showShortToastText(requestAction);
                    UserSession.navigateToRefreshLogin(MyInfoActivity.this);
                }
                ToastUtils.showShortToastText(requestAction);
            }
        }));
    }

    /**
     * 加载本地头像
     */
    private void showLocalAvatar() {
        // The local avatar path is AppSettings.avatarDir + userId + "_avatar.jpg", the same name
        // uploadAvatar saves under.
        File file = new File(AppSettings.avatarDir + UserSession.getUserId() + "_avatar.jpg");
        if (file.exists()) {//如果本地头像已经存在，那么就直接显示本地头像
            try {
                Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                avatarView.setImageBitmap(mBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//如果文件不存在，那么直接显示默认头像
            // With no local file, the default image follows the session user's sex: 1 gets
            // user_avater_def and any other value the female default.
            if (UserSession.getCurrentUser().getSex() == 1) {
                ImageUtil.loadImage(context, R.drawable.user_avater_def, avatarView);
            } else {
                ImageUtil.loadImage(context, R.drawable.user_avater_female_def, avatarView);
            }
        }
    }

    /**
     * fetch user info and update UI
     */
    private void fetchUserInfo() {
        // A failed fetch is silent, and the cached profile shown by onCreate stays on screen.
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String requestAction) {
                UserBean user = JsonUtils.fromJson(UserBean.class, response);
                if (user != null) {
                    // The fetched profile is shown, cached and made the edit base, so later gender
                    // or birthday saves send server data.
                    showUserInfo(user);
                    //save updated user info.
                    UserSession.saveUser(user);
                    // Later edits start from the fetched profile, not the one stored before.
                    MyInfoActivity.this.user = user;
                }
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String requestAction) {
            }
        }));
    }

    private void sendAvatarUpdateBroadcast() {
        // The broadcast carries the action "update_avatar_action" and no extras, and it is sent
        // after loading is hidden.
        Intent intent = new Intent("update_avatar_action");
        sendBroadcast(intent);
    }

    private void openCamera() {
        // Request code 1 is matched in onRequestPermissionsResult; with the permission already
        // granted the camera opens at once.
        if (ContextCompat.checkSelfPermission
                (this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            ImageUtils.openCamera(this);
        }
    }

    /**
     * 选择生日
     */
    private void showBirthdayPicker() {
        new NonStoppingDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String monthStr;
                // monthOfYear from DatePicker is zero-based: for year 1995, monthOfYear 2 and day
                // 7 the view shows "1995-03-07" and the compact string is "19950307".
                if (((monthOfYear + 1) < 10)) {
                    monthStr = "0" + (monthOfYear + 1);
                } else {
                    monthStr = (monthOfYear + 1) + "";
                }
                String dayOfMonthStr;
                if (dayOfMonth < 10) {
                    dayOfMonthStr = "0" + (dayOfMonth);
                } else {
                    dayOfMonthStr = (dayOfMonth) + "";
                }
                birthdayView.setText(year + "-" + monthStr + "-" + dayOfMonthStr);

                String formatedBirthday = year + monthStr + dayOfMonthStr;
                // The value from DateUtils.parseCompactDate is stored as text in the birthday
                // field, which showUserInfo later reads back with Long.valueOf.
                user.setBirthday(DateUtils.parseCompactDate(formatedBirthday) + "");
                //同步到服务器
                saveUserInfo();
            }
        }, 1990, 1, 1).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outer try catches any error in the result handling, so a bad result is only logged.
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                //拍照头像
                case 100:
                    // Camera result: the bitmap in the "data" extra is saved to the cache
                    // directory, decoded back from that path for display, then uploaded.
                    if (data != null) {
                        try {
                            avatarBitmap = (Bitmap) data.getExtras().get("data");
                            String path = ImageUtils.saveBitmapToCacheDir(MyInfoActivity.this, avatarBitmap);

                            Bitmap mBitmap = BitmapFactory.decodeFile(path);
                            avatarView.setImageBitmap(mBitmap);

                            uploadFile(path);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                //选择头像
                case 101:
                    // Gallery result: the image is found through the MediaStore path, downsampled
                    // by decodeSampledBitmap, written to a temp file, shown and uploaded.
                    if (data != null) {
                        getContentResolver();
                        Uri originalUri = data.getData();
                        if (originalUri != null) {
                            try {

                                String file = getPathFromUri(originalUri);
                                avatarBitmap = ImageUtils.decodeSampledBitmap(file);
                                String path = ImageUtils.saveBitmapToTempFile(MyInfoActivity.this, avatarBitmap);

                                Bitmap mBitmap = BitmapFactory.decodeFile(path);
                                avatarView.setImageBitmap(mBitmap);

                                uploadFile(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case 1001://昵称修改回来
                    // The result code is not checked: on any return the session user replaces the
                    // field and its nickname is shown.
                    user = UserSession.getCurrentUser();
                    nicknameView.setText(UserSession.getCurrentUser().getNickname());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_img:
                finish();
                break;
            case R.id.rl_head_image:
                showAvatarPicker();
                break;
            case R.id.rl_nickname:
                openNicknameEditor();
                break;
            case R.id.rl_gender:
                try {
                    showGenderPicker();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_vip:
                // Type "1", which refreshUserInfo labels as no VIP, opens VIPActivity; any other
                // type opens VipRechargeSuccessActivity with is_show_kcode false.
                if (!user.getUserType().equals("1")) {
                    startActivity(new Intent(MyInfoActivity.this, VipRechargeSuccessActivity.class).putExtra("is_show_kcode", false));
                } else {
                    startActivity(new Intent(MyInfoActivity.this, VIPActivity.class));
                }
                break;
            case R.id.rl_birthday:
                showBirthdayPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        // Views must be bound before showUserInfo; the cached profile appears at once and
        // fetchUserInfo overwrites it when the server answers.
        user = UserSession.getCurrentUser();
        initViews();
        showUserInfo(user);
        fetchUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last avatar bitmap kept in the field is recycled here.
        if (avatarBitmap != null) avatarBitmap.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty grantResults array, as when the request is interrupted, is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageUtils.openCamera(this);
                } else {
                    ToastUtils.showShortToastText("\u8bf7\u53bb\u76f8\u5173\u8bbe\u7f6e\u91cc\u6253\u5f00\u76f8\u673a\u6743\u9650");
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
