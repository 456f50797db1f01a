/*
 * Runs the password change screen for the logged-in account. The account's mobile number is shown
 * read-only, a verification code is requested for it, and the new password plus code are sent to
 * resetPassword. Two text watchers keep the modify button enabled only while both fields are
 * non-empty, and the click handler checks again before validating the password format. onDestroy
 * cancels the countdown timer on the get-code button.
 */
package com.quarinor.phicloud.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.VerifyCodeTimer;
import com.quarinor.phicloud.view.XEditText;

import okhttp3.Request;

/**
 * 修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * 账号文本
     */
    private TextView accountText;

    /**
     * 获取验证码按钮
     */
    private TextView getCodeText;

    /**
     * 修改按钮
     */
    private TextView modifyText;

    /**
     * 验证码输入框
     */
    private MyEditText codeEditText;

    /**
     * 新密码输入框
     */
    private XEditText pwdEditText;

    /**
     * 验证码倒计时
     */
    private VerifyCodeTimer codeCountDownTimer;

    /**
     * Requests a verification code for the displayed account through sendResetPasswordCode. The server
     * message is shown on both success and failure. Transport errors show nothing.
     */
    private void sendVerifyCode(String account) {
        ApiManager.getInstance().sendResetPasswordCode(account, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String bizData, MetadataBean metadata, String message) {
                ToastUtils.showShortToastText(message);
            }

            @Override
            public void onFailure(String bizData, MetadataBean metadata, String message) {
                ToastUtils.showShortToastText(message);
            }

            @Override
            public void onBefore(Request request, int errorCode) {
            }
        }));
    }

    /**
     * Sends the account, new password and code. On success it shows the server message and closes
     * the screen; on failure it shows the message and stays open so the user can try again.
     */
    private void modifyPassword(String account, String pwd, String code) {
        ApiManager.getInstance().resetPassword(account, pwd, code, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String bizData, MetadataBean metadata, String message) {
                ToastUtils.showShortToastText(message);
                finish();
            }

            @Override
            public void onFailure(String bizData, MetadataBean metadata, String message) {
                ToastUtils.showShortToastText(message);
            }

            @Override
            public void onBefore(Request request, int errorCode) {
            }
        }));
    }

    /**
     * 设置修改按钮是否可点击
     */
    private void setModifyEnabled(boolean enabled) {
        if (enabled) {
            modifyText.setEnabled(true);
            modifyText.setTextColor(getResources().getColor(R.color.white));
        } else {
            modifyText.setEnabled(false);
            modifyText.setTextColor(getResources().getColor(R.color.font_gray));
        }
    }

    /**
     * 是否输入框已经填写数据
     */
    private boolean areInputsFilled(String code, String pwd) {
        return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(pwd);
    }

    private void initViews() {
        titleBar.setCenterText(getString(R.string.modify_pwd));
        titleBar.setLeftImag(R.mipmap.back);
        titleBar.leftImage.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.tv_account);
        // Needs a current user in UserSession. The mobile number displayed here is what both
        // requests send as the account.
        accountText.setText(UserSession.getCurrentUser().getMobile());
        getCodeText = (TextView) findViewById(R.id.tv_get_code);
        modifyText = (TextView) findViewById(R.id.tv_modify);
        codeEditText = (MyEditText) findViewById(R.id.et_code);
        pwdEditText = (XEditText) findViewById(R.id.et_pwd);

        getCodeText.setOnClickListener(this);
        modifyText.setOnClickListener(this);

        // Bound to getCodeText and started from onClick on each code request.
        codeCountDownTimer = new VerifyCodeTimer(60000, 1000, getCodeText);

        // Each watcher checks its own new text plus the other field's current text, so the button
        // reflects both fields whatever order they are typed in. For example, typing the code
        // first leaves the button disabled until a password is entered.
        codeEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(pwdEditText.getText().toString())) {
                    setModifyEnabled(false);
                } else {
                    setModifyEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        pwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(codeEditText.getText().toString())) {
                    setModifyEnabled(false);
                } else {
                    setModifyEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_img) {
            finish();
        } else if (id == R.id.tv_get_code) {
            sendVerifyCode(accountText.getText().toString());
            // The timer starts right after the request is sent, without waiting for the server
            // reply.
            codeCountDownTimer.start();
        } else if (id == R.id.tv_modify) {
            boolean areInputsFilled = areInputsFilled(codeEditText.getText().toString(), pwdEditText.getText().toString());
            if (!areInputsFilled) {
                // 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this, "请填写信息", 0).show();
            } else {
                // When StringValidator rejects the password, no request is sent.
                boolean isValidPassword = StringValidator.isValidPassword(pwdEditText.getText().toString());
                if (isValidPassword) {
                    modifyPassword(accountText.getText().toString(), pwdEditText.getText().toString(), codeEditText.getText().toString());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pawd);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The null check guards against initViews not having created the timer; cancelling stops
        // the countdown once the screen is destroyed.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        super.onDestroy();
    }

}
