/*
 * Lets the signed-in user edit their nickname and save it to the server. onCreate loads the
 * current user from the session. Tapping save reads the text field and checks it with
 * validateNickname; only then does saveNickname send the whole user object. On success the session
 * copy is stored, result code 2001 is set and the screen closes. On failure the screen stays open
 * with a toast.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import okhttp3.Request;

public class SetNicknameActivity extends BaseActivity {
    private EditText nicknameInput;
    /**
     * Session user loaded in onCreate; saveNickname edits it in place.
     */
    private UserBean user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nickname);
        user = UserSession.getCurrentUser();
        initView();
    }

    /**
     * Checks run in order and stop at the first one that fails, each with its own toast: empty,
     * then a plain space, then characters StringValidator rejects. Example: "a b" passes the empty
     * check and fails on the space. Returns true only when all three pass.
     */
    private boolean validateNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
        } else if (nickname.contains(" ")) {
            Toast.makeText(this, "昵称不能含有空格", Toast.LENGTH_SHORT).show();
        } else if (StringValidator.containsInvalidXmlChar(nickname)) {
            Toast.makeText(this, "昵称不能含有表情", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }

    private void initView() {
        titleBar.setCenterText(getString(R.string.set_nickname));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);
        titleBar.setRightText(getString(R.string.save));

        nicknameInput = findViewById(R.id.et_nickname);
        findViewById(R.id.title_left_img).setOnClickListener(this);
        findViewById(R.id.title_right_text).setOnClickListener(this);
    }

    private void saveNickname() {
        // The new nickname is written into user before the call, so updateUserInfo gets the edited
        // value. On failure user still holds it, but saveUser is never called.
        user.setNickname(nicknameInput.getText().toString());
        ApiManager.getInstance().updateUserInfo(user, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean bean, String message) {
                // Set again from the field before saving, so the stored session user matches the
                // current input.
                user.setNickname(nicknameInput.getText().toString());
                UserSession.saveUser(user);
                Toast.makeText(SetNicknameActivity.this, message, Toast.LENGTH_SHORT).show();
                // Result code 2001 is returned to the screen that started this one.
                setResult(2001);
                finish();
            }

            @Override
            public void onBefore(Request request, int id) {
            }

            @Override
            public void onFailure(String responseCode, MetadataBean bean, String message) {
                // Code 402 shows the message and then sends the user to the refresh-login screen.
                if (responseCode.equals("402")) {
                    ToastUtils.showShortToastText(message);
                    UserSession.navigateToRefreshLogin(SetNicknameActivity.this);
                }
                ToastUtils.showShortToastText(message);
            }
        }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_img) {
            finish();
        } else if (v.getId() == R.id.title_right_text) {
            // The text is read here for validation and read again inside saveNickname.
            String nickname = nicknameInput.getText().toString();
            if (validateNickname(nickname)) {
                saveNickname();
            }
        }
    }

}
