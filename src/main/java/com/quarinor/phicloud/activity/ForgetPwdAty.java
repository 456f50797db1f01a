/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password. Text watchers keep the get-code view enabled only for
 * a non-empty account, and the confirm button enabled only when all three fields are filled. A
 * 60-second VerifyCodeTimer paces code requests and is reset whenever the account changes. Both
 * network calls go through ApiManager with a callback that shows a loading dialog before the
 * request and then dismisses it with a toast of the returned result. A successful reset closes the
 * screen.
 */
package com.quarinor.phicloud.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.XEditText;
import com.quarinor.phicloud.view.VerifyCodeTimer;

import okhttp3.Request;

public class ForgetPwdAty extends BaseActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView titleView;

    MyEditText accountEdit;
    MyEditText codeEdit;
    XEditText pwdEdit;

    TextView getCodeView;
    Button confirmButton;

    /**
     * Created in initListener. The account watcher and onDestroy both dereference it, so it must
     * exist before either runs.
     */
    private VerifyCodeTimer countDownTimer;

    private void sendVerifyCode(String phoneNum) {
        ApiManager.getInstance().sendResetPasswordCode(phoneNum, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String url, MetadataBean metadata, String result) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(result);
                // The countdown starts only after a successful send, so a failed request leaves
                // the get-code view usable.
                countDownTimer.start();
            }

            @Override
            public void onBefore(Request request, int deviceId) {
                showLoadingDialog(R.string.tips_waiting, null, null);
            }

            @Override
            public void onFailure(String url, MetadataBean metadata, String result) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(result);
            }
        }));
    }

    private void resetPassword(String phoneNum, String code, String password) {
        // The API takes the password before the code, the reverse of this method's parameter
        // order.
        ApiManager.getInstance().resetPassword(phoneNum, password, code, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String url, MetadataBean metadata, String result) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(result);
                // Only a successful reset leaves the screen; on failure the user stays and can
                // correct the input.
                finish();
            }

            @Override
            public void onBefore(Request request, int deviceId) {
                showLoadingDialog(R.string.tips_waiting, null, null);
            }

            @Override
            public void onFailure(String url, MetadataBean metadata, String result) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(result);
            }
        }));
    }

    private final TextWatcher accountWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(final Editable s) {
            // Editing the number ends a running countdown. It is cancelled, and onFinish is called
            // directly so the end-of-countdown handling runs at once.
            if (countDownTimer.isTicking()) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            // Runs after onFinish, so this line decides the final enabled state. A blank or
            // spaces-only account disables the view.
            getCodeView.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            updateConfirmState();
        }
    };

    /**
     * Shared by the code and password fields, which only affect the confirm button.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            updateConfirmState();
        }
    };

    private void updateConfirmState() {
        // All three trimmed fields must be non-empty. For example, a number and a code with a
        // blank password keep the button disabled. Phone format is checked only on click.
        confirmButton.setEnabled(
                !TextUtils.isEmpty(accountEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(pwdEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(codeEdit.getText().toString().trim())
        );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_forget_pwd;
    }

    @Override
    protected void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.tv_title);

        toolbar.setNavigationIcon(R.mipmap.a1_ic_back);
        toolbar.setTitle("");
        titleView.setText(R.string.forget_pwd);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void initListener() {
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        accountEdit = (MyEditText) findViewById(R.id.et_account);
        codeEdit = (MyEditText) findViewById(R.id.et_code);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        pwdEdit = (XEditText) findViewById(R.id.et_pwd);
        accountEdit.addTextChangedListener(accountWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);

        confirmButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);

        // Both start disabled because the watchers only fire after the text changes.
        getCodeView.setEnabled(false);
        confirmButton.setEnabled(false);

        // 60 000 ms in total with a 1 000 ms tick, that is sixty one-second steps.
        countDownTimer = new VerifyCodeTimer(60 * 1000L, 1000L, getCodeView);
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed before use, so leading or trailing spaces are dropped from the new
        // password as well.
        final String phone = accountEdit.getText().toString().trim();
        final String pwd = pwdEdit.getText().toString().trim();
        final String code = codeEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.tv_get_code:
                if (StringValidator.isPhoneNumber(phone)) {
                    sendVerifyCode(phone);
                } else {
                    ToastUtils.showShortToast(R.string.tips_err_phone);
                }
                break;
            case R.id.btn_confirm:
                // Only the phone format is validated here. The code and password are sent as they
                // are once the button is enabled.
                if (StringValidator.isPhoneNumber(phone)) {
                    resetPassword(phone, code, pwd);
                } else {
                    ToastUtils.showShortToast(R.string.tips_err_phone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no further ticks reach the view after the screen
        // goes away.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
