/*
 * Completes a login that needs SMS verification. The account and password arrive as intent extras,
 * and a 60-second countdown starts at once. Submitting a code runs verifyMobile, then login with
 * the same credentials, then syncAndFinish. Login saves the user and a per-user token timestamp.
 * syncAndFinish maps the server's directory keys onto CloudPaths setters, sends two login
 * broadcasts and opens MainActivity in a fresh task. Each network step reports through a
 * JsonCallback, and any failure hides the wait message and shows the server's text as a toast.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.AppUtils;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.SignUtil;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.VerifyCodeTimer;

import java.util.List;

import okhttp3.Request;

public class MobileVerifyActivity extends BaseActivity {
	/**
	 * Filled from the launching intent's account and pwd extras; the password is kept only to log
	 * in again once the code is verified.
	 */
	String phoneNumber;
	String password;
	Button commitButton;
	TextView getCodeView;
	EditText codeInput;
	/**
	 * Started in initViews and again after each successful resend; cancelled in onDestroy.
	 */
	VerifyCodeTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verify);
		loadIntentExtras();
		initViews();
	}

	@Override
	protected void onDestroy() {
		hideMessage();
		countDownTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Sends the typed code with a signature of the phone number. On success it goes straight into
	 * login without hiding the wait message. That message, shown in onBefore, stays up through
	 * login and syncAndFinish, whose own onBefore handlers do nothing, until a failure or the
	 * final success hides it.
	 */
	private void verifyCode(String code) {
		ApiManager.getInstance().verifyMobile(phoneNumber, code, SignUtil.sign(phoneNumber),
				new JsonCallback(new ResponseCallback() {
					@Override
					public void onSuccess(String object, MetadataBean metadata, String msg) {
						login(phoneNumber, password);
					}

					@Override
					public void onFailure(String err, MetadataBean metadata, String msg) {
						hideMessage();
						ToastUtils.showShortToastText(msg);

					}

					@Override
					public void onBefore(Request request, int id) {
						showMessage("请稍后...");

					}
				}));
	}

	private void login(String phone, String pwd) {
		ApiManager.getInstance().login(phone, pwd, new JsonCallback(new ResponseCallback() {
			@Override
			public void onSuccess(String object, MetadataBean metadata, String msg) {
				UserSession.saveUser(JsonUtils.fromJson(UserBean.class, object)); // 将用户信息保存到本地
				// 保存token有效期判断的key值
				AppSettings.tokenStampKey = UserSession.getUserId() + "_token_stamp";
				AppSettings.setTokenStamp(System.currentTimeMillis()); // 保存获取token的时间
				syncAndFinish();
			}

			@Override
			public void onFailure(String err, MetadataBean metadata, String msg) {
				hideMessage();
				ToastUtils.showShortToastText(msg);

			}

			@Override
			public void onBefore(Request request, int id) {

			}
		}));
	}

	/**
	 * Asks the server to send another code to the number. The countdown restarts only when the
	 * request succeeds; a failure leaves the resend view as it is.
	 */
	private void requestCode(String mobile) {
		ApiManager.getInstance().sendResetPasswordCode(mobile, new JsonCallback(new ResponseCallback() {
			@Override
			public void onSuccess(String object, MetadataBean metadata, String msg) {
				hideMessage();
				ToastUtils.showShortToastText(msg);
				countDownTimer.start();
			}

			@Override
			public void onFailure(String err, MetadataBean metadata, String msg) {
				hideMessage();
				ToastUtils.showShortToastText(msg);
			}

			@Override
			public void onBefore(Request request, int id) {
				showMessage("获取中...");
			}
		}));
	}

	private void loadIntentExtras() {
		phoneNumber = getIntent().getStringExtra("account");
		password = getIntent().getStringExtra("pwd");
	}

	private void initViews() {
		titleBar.setCenterText("短信验证");
		titleBar.setLeftImag(R.mipmap.back);
		titleBar.leftImage.setOnClickListener(this);

		TextView tipsView = (TextView) findViewById(R.id.tv_mobile);
		tipsView.setText("我们已给您的手机号码" + AppUtils.maskPhone(phoneNumber) + "发送了一条验证短信");

		commitButton = (Button) findViewById(R.id.btn_commit);
		codeInput = (EditText) findViewById(R.id.et_code);
		commitButton.setOnClickListener(this);
		getCodeView = (TextView) findViewById(R.id.tv_get_code);
		getCodeView.setOnClickListener(this);
		// Disabled from the start because the screen opens after a code has already been sent;
		// 60000 ms with 1000 ms ticks gives a 60-step countdown bound to this view.
		getCodeView.setEnabled(false);
		countDownTimer = new VerifyCodeTimer(60000, 1000, getCodeView);
		countDownTimer.start();
	}

	/**
	 * 同步各目录的密钥并startMainActivity.
	 */
	private void syncAndFinish() {
		ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ResponseCallback() {
			@Override
			public void onSuccess(String object, MetadataBean metadata, String msg) {
				// Each returned path is compared by exact string. Paths not listed are ignored,
				// and if a path appears twice the later key wins. An empty list sets nothing but
				// still completes the login.
				List<KeyBean> keys = JsonUtils.fromJsonList(KeyBean.class, object);
				for (KeyBean keyBean : keys) {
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
				// Success is announced, both login actions broadcast and the main screen opened
				// only after the whole key list has been processed.
				ToastUtils.showShortToastText(getString(R.string.login_success));
				hideMessage();
				sendBroadcast(new Intent().setAction("login_broadcast_action"));
				sendBroadcast(new Intent().setAction("login_broadcast_action_for_share"));
				startMainActivity();
				finish();
			}

			@Override
			public void onFailure(String err, MetadataBean metadata, String msg) {
				hideMessage();
				ToastUtils.showShortToastText(msg);

			}

			@Override
			public void onBefore(Request request, int id) {

			}
		}));
	}

	private void startMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TASK together with NEW_TASK empties the current task, so Back from the main screen
		// does not return to the login or verification screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		int i = view.getId();
		if (i == R.id.title_left_img) {
			finish();

		} else if (i == R.id.tv_get_code) {
			requestCode(phoneNumber);

		} else if (i == R.id.btn_commit) {
			// Input is trimmed first, so " 1234 " is sent as 1234. Whitespace-only input counts as
			// empty and only shows a prompt.
			if (!TextUtils.isEmpty(codeInput.getText().toString().trim())) {
				verifyCode(codeInput.getText().toString().trim());
			} else {
				ToastUtils.showShortToastText("请输入验证码");
			}
		}
	}
}
