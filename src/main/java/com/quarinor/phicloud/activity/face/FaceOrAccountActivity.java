/*
 * Shows the signed-in user's avatar and nickname, and lets the user choose face login or
 * account-and-password login. onCreate sets the layout and calls initViews, which looks up the
 * views, fills the avatar through loadAvatar, sets the nickname from UserSession and wires the two
 * buttons. Face login starts SilentLivenessActivity for a result with face_dect_type "1", and
 * onActivityResult closes this screen on RESULT_OK or shows a short toast on RESULT_CANCELED.
 * Password login opens LoginActivity and finishes this screen at once.
 */
package com.quarinor.phicloud.activity.face;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.silentliveness.SilentLivenessActivity;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.io.FileInputStream;

/**
 * 功能描述：人脸or账号信息展示界面，从该界面中选择密码登录、或者人脸登录
 */

public class FaceOrAccountActivity extends BaseActivity {

    /**
     * Set by initViews before loadAvatar runs, because loadAvatar writes the avatar image into
     * this view.
     */
    ImageView avatarView;
    TextView nicknameView;

    /**
     * 初始化view控件
     */
    private void initViews() {
        // titleBar comes from BaseActivity. It is made INVISIBLE rather than GONE, so it still
        // takes up its layout space.
        titleBar.setVisibility(View.INVISIBLE);
        // Both views must be looked up before loadAvatar and the nickname step below, since both
        // write into them.
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        //显示数据
        loadAvatar();
        // getCurrentUser is called again for each check and for the text. The nickname is set only
        // when a user exists and the nickname is neither null nor empty; otherwise the layout's
        // own text stays.
        if(UserSession.getCurrentUser() != null &&
                !TextUtils.isEmpty(UserSession.getCurrentUser().getNickname())){
            nicknameView.setText(UserSession.getCurrentUser().getNickname());
        }

        //选择人脸登录
        findViewById(R.id.btn_facelogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends face_dect_type "1" with request code 1010. The outcome comes back through
                // onActivityResult, which switches on the result code and not on this request
                // code.
                startActivityForResult(new Intent(FaceOrAccountActivity.this,
                        SilentLivenessActivity.class).putExtra("face_dect_type", "1")
                        ,1010);
            }
        });

        //选择账号密码登录
        findViewById(R.id.tv_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FaceOrAccountActivity.this
                ,LoginActivity.class));
                // Finishing takes this screen off the back stack, so going back from LoginActivity
                // does not return here.
                finish();
            }
        });
    }

    /**
     * 加载当前登录用户的头像
     */
    private void loadAvatar() {
        // The file name is avatarDir + uid + "_avatar.jpg", so uid 42 gives avatarDir +
        // "42_avatar.jpg". No separator is added, so avatarDir must end with one.
        File target = new File(AppSettings.avatarDir+ UserSession.getUid()+"_avatar.jpg");
        // A missing file falls through to the default drawable. A file that exists but cannot be
        // opened is only logged, and this method then sets no image on the view.
        if(target.exists()){
            try {
                FileInputStream in = new FileInputStream(target.getAbsolutePath());
                Bitmap bm;
                try {
                    // decodeStream returns null when the bytes are not a decodable image, and
                    // setImageBitmap(null) then leaves the view empty.
                    bm = BitmapFactory.decodeStream(in);
                } finally {
                    // Closing in finally releases the stream even when decoding throws; any
                    // exception still reaches the outer catch.
                    in.close();
                }
                // 开始从头像的存放路径取bitmap显示到imgView
                avatarView.setImageBitmap(bm);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            //加载默认头像
            ImageUtil.loadImage(
                    context, R.drawable.user_avater_def,
                    avatarView);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the result code is examined. Any other value leaves this screen open and shows
            // no message.
            switch (resultCode) {
                case Activity.RESULT_OK:// 验证成功的处理
                    finish();
                    break;
                case Activity.RESULT_CANCELED:
                    // Shows a short cancel message and keeps this screen open, so the user can
                    // choose again.
                    ToastUtils.showShortToastText("\u4eba\u8138\u68c0\u6d4b\u5df2\u53d6\u6d88");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every findViewById call there reads
        // from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_or_account);
        //加载视图
        initViews();
    }
}
