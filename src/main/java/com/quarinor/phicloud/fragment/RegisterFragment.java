/*
 * First step of phone registration: it collects a phone number, an SMS code and a password, then
 * passes them on to InfoCompleteAty together with two flags taken from the fragment's arguments.
 * shouldLoadData reads the flags, and initListener binds the views and attaches two text watchers.
 * The phone watcher turns the get-code button on or off and stops a running countdown; both
 * watchers recompute whether Next is enabled. The 60-second countdown starts only after the server
 * accepts the code request. When InfoCompleteAty returns RESULT_OK for request 5, the host
 * activity finishes.
 */
package com.quarinor.phicloud.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.InfoCompleteAty;
import com.quarinor.phicloud.activity.ServiceAgreementActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.VerifyCodeTimer;
import com.quarinor.phicloud.view.XEditText;

import okhttp3.Request;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Counts down 60 s in 1 s steps on getCodeButton; cancelled in onDestroyView.
     */
    private VerifyCodeTimer countDownTimer; // 验证码定时器

    /**
     * Read from the arguments in shouldLoadData and passed on unchanged to the next screen.
     */
    private boolean refreshLogin = false; // 是否是刷新登陆状态

    private boolean idTokenFailed = false; // 设备激活失败

    Button nextButton;

    MyEditText accountInput;

    MyEditText codeInput;

    TextView getCodeButton;

    XEditText passwordInput;

    TextView agreeText;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_register;
    }

    @Override
    protected void initContext(Context context) {
    }

    @Override
    protected boolean shouldLoadData() {
        // Without arguments both flags stay false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            refreshLogin = bundle.getBoolean("is_refresh_login", false);
            idTokenFailed = bundle.getBoolean("id_token_failed", false);
        }
        return super.shouldLoadData();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        // Views are bound here instead of in initView, so initListener must run before any watcher
        // or click handler fires.
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        accountInput = (MyEditText) rootView.findViewById(R.id.et_account);
        codeInput = (MyEditText) rootView.findViewById(R.id.et_code);
        getCodeButton = (TextView) rootView.findViewById(R.id.tv_get_code);
        passwordInput = (XEditText) rootView.findViewById(R.id.et_pwd);
        agreeText = (TextView) rootView.findViewById(R.id.tv_agree);

        accountInput.addTextChangedListener(phoneWatcher);
        codeInput.addTextChangedListener(inputWatcher);
        passwordInput.addTextChangedListener(inputWatcher);
        nextButton.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // Both buttons start disabled and are turned on only by the text watchers once the fields
        // have content.
        getCodeButton.setEnabled(false);
        nextButton.setEnabled(false);
        countDownTimer = new VerifyCodeTimer(60 * 1000, 1000, getCodeButton);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getActivity() != null && !getActivity().isFinishing()) {
            // Code 5 matches the startActivityForResult call in onClick; the host finishes only if
            // it is not already finishing.
            if (5 == requestCode) {
                if (Activity.RESULT_OK == resultCode) {
                    getActivity().finish();
                }
            }
        }
    }

    private void sendVerifyCode(String account) {
        ApiManager.getInstance().sendVerificationCode(account, new JsonCallback(new ResponseCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showLoadingDialog(R.string.tips_waiting, null, null);
            }

            @Override
            public void onSuccess(String result, MetadataBean metadata, String description) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(description);
                // The countdown starts only on success, so after a failure the user can ask again
                // at once.
                countDownTimer.start();
            }

            @Override
            public void onFailure(String result, MetadataBean metadata, String description) {
                dismissLoadingDialog();
                ToastUtils.showShortToastText(description);
            }
        }));
    }

    private void refreshNextEnabled() {
        // All three fields must be non-empty after trimming, so text that is only spaces keeps
        // Next disabled.
        nextButton.setEnabled(!TextUtils.isEmpty(accountInput.getText().toString().trim()) && !TextUtils.isEmpty(passwordInput.getText().toString().trim()) && !TextUtils.isEmpty(codeInput.getText().toString().trim()));
    }

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A new number stops the running countdown and calls onFinish, so the timer runs its
            // end-of-countdown handling and a code can be requested for the new number.
            if (countDownTimer.isTicking()) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
            }
            getCodeButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            refreshNextEnabled();
        }
    };

    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshNextEnabled();
        }
    };

    @Override
    public void onClick(View v) {
        // All three fields are read and trimmed on every click, including the agreement link.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btn_next:
                // The phone number is checked before the password; the code is checked only for
                // being non-empty, through the Next button's enabled state.
                if (!StringValidator.isPhoneNumber(account)) {
                    ToastUtils.showShortToast(R.string.tips_err_phone);
                } else if (!StringValidator.isValidPassword(password)) {
                    ToastUtils.showShortToast(R.string.please_input_pwd_2);
                } else {
                    // next page
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("is_refresh_login", refreshLogin);
                    bundle.putBoolean("id_token_failed", idTokenFailed);
                    bundle.putString("account", account);
                    bundle.putString("pwd", password);
                    bundle.putString("code", code);
                    // The trimmed account, password and code go under the keys account, pwd and
                    // code, with request code 5 so that onActivityResult can react.
                    startActivityForResult(InfoCompleteAty.class, 5, bundle);
                }
                break;
            case R.id.tv_agree:
                startActivity(ServiceAgreementActivity.class);
                break;
            case R.id.tv_get_code:
                if (!StringValidator.isPhoneNumber(account)) {
                    ToastUtils.showShortToast(R.string.tips_err_phone);
                } else {
                    sendVerifyCode(account);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        countDownTimer.cancel();
        super.onDestroyView();
    }
}
