/*
 * Login screen. The login button is enabled only while both fields hold non-blank text, and the
 * account must pass a phone-number check before the credentials go to ApiManager. On success the
 * user is saved through UserSession and a token time stamp is recorded. When the token-failed flag
 * is set, the host activity then simply finishes. Otherwise the user's directory keys are fetched
 * and stored in CloudPaths, login broadcasts are sent, MainActivity opens unless this is a refresh
 * login, and the host activity finishes. One loading dialog spans both requests, and it is closed
 * on every outcome.
 */
package com.quarinor.phicloud.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ForgetPwdAty;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.XEditText;

import okhttp3.Request;

/**
 * 登陆界面
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    TextView forgetPwdText;
    Button loginButton;
    MyEditText accountInput;
    XEditText passwordInput;

    /**
     * When true, a successful login only finishes the host activity instead of also starting
     * MainActivity, so the screen underneath is kept.
     */
    private boolean isRefresh = false;

    /**
     * When true, the directory-key request is skipped. After login the fragment broadcasts a
     * quick-check action and finishes immediately.
     */
    private boolean tokenFailed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_login;
    }

    @Override
    protected void initContext(Context context) {

    }

    @Override
    protected boolean shouldLoadData() {
        // The flags are read here, before the base class decides whether to load. A missing Bundle
        // or a missing key leaves both flags false.
        Bundle args = getArguments();
        if (args != null) {
            isRefresh = args.getBoolean("is_refresh_login", false);
            tokenFailed = args.getBoolean("id_token_failed", false);
        }
        return super.shouldLoadData();
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initView() {
        forgetPwdText = (TextView) rootView.findViewById(R.id.tv_forget_pwd);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        accountInput = (MyEditText) rootView.findViewById(R.id.et_account);
        passwordInput = (XEditText) rootView.findViewById(R.id.et_pwd);
        forgetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        // The watcher only fires on later edits, so the button starts disabled. It stays that way
        // until both fields hold text.
        loginButton.setEnabled(false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Both values are trimmed. Only the account is validated here. The password's only
                // check is the non-empty rule enforced through the button state.
                String account = accountInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (!StringValidator.isPhoneNumber(account)) {
                    ToastUtils.showShortToast(R.string.tips_err_phone);
                } else {
                    login(account, password);
                }
                break;
            case R.id.tv_forget_pwd:
                startActivity(ForgetPwdAty.class);
                break;
        }
    }

    /**
     * A single watcher instance is attached to both inputs. An edit in either field re-evaluates
     * the button from the current contents of both.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateLoginButton();
        }
    };

    // 登陆请求
    private void login(final String account, String password) {
        // onBefore shows the loading dialog. It is dismissed on failure, in the token-failed
        // branch, or after fetchUserKeys succeeds.
        ApiManager.getInstance().login(account, password, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String responseData, MetadataBean metaData, String message) {
                // The response can arrive after the user has left the screen. Returning here skips
                // saving the session and all UI work on a dead activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                UserBean bean = JsonUtils.fromJson(UserBean.class, responseData);
                UserSession.saveUser(bean);
                // The stamp key is built from the freshly saved user id, for example id 42 gives
                // "42_token_stamp". It is assigned before the current time is stored through
                // setTokenStamp.
                AppSettings.tokenStampKey = UserSession.getUserId() + "_token_stamp";
                AppSettings.setTokenStamp(System.currentTimeMillis());

                if (tokenFailed) {
                    dismissLoadingDialog();
                    // The dialog is dismissed before the broadcast and finish, because this branch
                    // never reaches fetchUserKeys, which would otherwise close it.
                    LoginFragment.this.getActivity().sendBroadcast(new Intent("quick_check_bp_list_action"));
                    LoginFragment.this.getActivity().finish();
                } else {
                    // The loading dialog stays up across this second request. The user is not told
                    // of success until the keys are stored.
                    fetchUserKeys();
                }
            }

            @Override
            public void onBefore(Request request, int i) {
                LoginFragment.this.showLoadingDialog(R.string.tips_logining, null, null);
            }

            @Override
            public void onFailure(String responseData, MetadataBean metaData, String message) {
                // Only the dialog and a toast are handled here. The typed account and password
                // stay in their fields for another attempt.
                dismissLoadingDialog();
                ToastUtils.showShortToastText(message);
            }

        }));
    }

    private void updateLoginButton() {
        // Whitespace counts as empty. An account of "   " keeps the button disabled, matching the
        // trimming done in onClick.
        boolean enabled = !TextUtils.isEmpty(accountInput.getText().toString().trim())
                && !TextUtils.isEmpty(passwordInput.getText().toString().trim());
        loginButton.setEnabled(enabled);
    }

    /**
     * 获取用户的Keys
     */
    private void fetchUserKeys() {
        // Each returned entry pairs a server filepath with a key. Only exact string matches
        // against the listed filepaths are stored in CloudPaths, and any other entry is ignored.
        // If one filepath appears twice, the later entry overwrites the earlier one.
        ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String responseData, MetadataBean metaData, String message) {
                for (KeyBean keyBean : JsonUtils.fromJsonList(KeyBean.class, responseData)) {
                    if (keyBean.getFilepath().equals("root/file")) {
                        CloudPaths.setRootPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册")) {
                        CloudPaths.setAlbumPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/contacts")) {
                        CloudPaths.setContactsPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册/图片")) {
                        CloudPaths.setPhotoPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/相册/视频")) {
                        CloudPaths.setVideoPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信")) {
                        CloudPaths.setWeChatPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/recycle")) {
                        CloudPaths.setRecyclePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/notes")) {
                        CloudPaths.setNotesRootPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/图片")) {
                        CloudPaths.setWeChatImagePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/笔记")) {
                        CloudPaths.setNotesPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/视频")) {
                        CloudPaths.setWeChatVideoPath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/语音")) {
                        CloudPaths.setWeChatVoicePath(keyBean.getKey());
                    } else if (keyBean.getFilepath().equals("root/file/微信/文件")) {
                        CloudPaths.setWeChatFilePath(keyBean.getKey());
                    }
                }

                // The paths are stored before this check. Even if the activity is gone, CloudPaths
                // already holds the keys.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                ToastUtils.showShortToastText(getString(R.string.login_success));

                dismissLoadingDialog();
                LoginFragment.this.getActivity().sendBroadcast(new Intent().setAction("login_broadcast_action"));
                LoginFragment.this.getActivity().sendBroadcast(new Intent().setAction("login_broadcast_action_for_share"));
                // A refresh login returns to whatever activity started it. A normal login opens
                // MainActivity before this one finishes.
                if (!isRefresh) {
                    startActivity(MainActivity.class);
                }
                LoginFragment.this.getActivity().finish();
            }

            @Override
            public void onBefore(Request request, int i) {

            }

            @Override
            public void onFailure(String responseData, MetadataBean metaData, String message) {
                // The user was already saved in the login step. A failure here leaves that session
                // in place while the login screen stays open.
                dismissLoadingDialog();
                ToastUtils.showShortToastText(message);
            }

        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
