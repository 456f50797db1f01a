/*
 * Collects a display name, sex and birthday, registers the account passed in by intent extras with
 * those values, then logs in and closes. needLoadData reads the account, password, code and two
 * flags from the intent, and the submit button stays disabled until updateSubmitState sees a
 * non-blank name, a chosen sex and a picked birthday. Submitting, or the skip menu item with empty
 * strings, calls completeInfo, whose success chains into login. login then either finishes at once
 * with RESULT_OK when the id-token flag is set, or goes on to syncKeysAndFinish, which stores
 * server folder keys and may open MainActivity. One loading dialog spans the whole chain and is
 * dismissed at its end or on any failure.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.MyEditText;
import com.quarinor.phicloud.view.MyTextView;
import com.quarinor.phicloud.view.a.DateChooserDialog;
import com.quarinor.phicloud.view.a.DateDialogParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.Request;

public class InfoCompleteAty extends BaseActivity implements View.OnClickListener {

  /**
   * Account, password and code are filled only from intent extras in needLoadData and passed
   * unchanged to register. Code is sent as the register key, and the password is reused for the
   * follow-up login.
   */
  private String account;
  private String password;
  private String code;
  /**
   * Intent flag; when true, syncKeysAndFinish only returns a result instead of also starting
   * MainActivity.
   */
  private boolean refreshLogin = false;
  /**
   * Intent flag; when true, login finishes right after saving the user and skips the folder-key
   * sync.
   */
  private boolean idTokenFailed = false;
  private Dialog sexDialog;
  /**
   * -1 means no birthday has been picked yet; it keeps the submit button disabled and makes the
   * picker open on today's date.
   */
  private long birthdayMillis = -1;
  /**
   * Null until a sex is chosen; the first option stores "1" and the second "0".
   */
  private String sexValue = null;
  private String[] sexOptions = {"男", "女"};
  Toolbar toolbar;
  TextView titleText;
  MyEditText nameEdit;
  MyTextView sexText;
  MyTextView birthdayText;
  Button completeButton;

  /**
   * Re-checks the submit button after every edit of the name field; the other two callbacks do
   * nothing.
   */
  private final TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      updateSubmitState();
    }
  };

  /**
   * Logs in with the same credentials just used to register; the loading dialog opened by
   * completeInfo stays up and only its message changes here.
   */
  private void login(final String account, final String password) {
    ApiManager.getInstance().login(account, password, new JsonCallback(new ResponseCallback() {
      @Override
      public void onBefore(Request request, int id) {
        updateLoadingMessage(getString(R.string.tips_logining));
      }

      @Override
      public void onSuccess(String message, MetadataBean metadata, String responseStr) {
        // The callback can arrive after the screen has closed, so nothing is saved or shown then.
        if (getContextActivity() == null || getContextActivity().isFinishing()) {
          return;
        }
        // 持久化用户信息
        UserBean userBean = JsonUtils.fromJson(UserBean.class, message);
        UserSession.saveUser(userBean);
        // The stamp key is built per user, so user id 42 gives "42_token_stamp", and it is
        // assigned just before the current time is stored as the stamp.
        AppSettings.tokenStampKey = UserSession.getUserId() + "_token_stamp";
        AppSettings.setTokenStamp(System.currentTimeMillis());
        if (!idTokenFailed) {
          // 同步key值，然后结束登录界面
          syncKeysAndFinish();
          return;
        }
        // Id-token path: returns RESULT_OK to the caller and sends the quick-check broadcast,
        // without syncing folder keys.
        dismissLoadingDialog();
        setResult(RESULT_OK, intent);
        getContextActivity().sendBroadcast(new Intent("quick_check_bp_list_action"));
        getContextActivity().finish();
      }

      @Override
      public void onFailure(String message, MetadataBean metadata, String responseStr) {
        // Failure dismisses the dialog left open since completeInfo and shows the server's
        // response text.
        dismissLoadingDialog();
        ToastUtils.showShortToastText(responseStr);
      }
    }));
  }

  /**
   * Sends the registration; with the skip item, name, sex and birthday are all empty strings.
   * Success goes straight into login, so the dialog shown in onBefore is dismissed only at the end
   * of the login chain or on a failure.
   */
  private void completeInfo(final String account, final String pwd, final String key, String userName, String sex,
      String birthday) {
    ApiManager.getInstance().register(account, pwd, key, userName, sex, birthday, new JsonCallback(new ResponseCallback() {
      @Override
      public void onBefore(Request request, int id) {
        showLoadingDialog(R.string.tips_waiting, null, null);
      }

      @Override
      public void onSuccess(String message, MetadataBean metadata, String responseStr) {
        if (getContextActivity() == null || getContextActivity().isFinishing()) {
          return;
        }
        ToastUtils.showShortToastText(responseStr);
        login(account, pwd);
      }

      @Override
      public void onFailure(String message, MetadataBean metadata, String responseStr) {
        dismissLoadingDialog();
        ToastUtils.showShortToastText(responseStr);
      }
    }));
  }

  /**
   * The picker range runs from January 1 of the year 30 years back up to today: if the current
   * year is Y, the start is year Y-30, month 01, day 01. A fresh Calendar is taken for each date
   * because set() changes the instance it is called on.
   */
  private void showBirthdayPicker() {
    Calendar c = Calendar.getInstance();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    String maxDate = format.format(c.getTime());
    c = Calendar.getInstance();
    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 30);
    c.set(Calendar.MONTH, 0);
    c.set(Calendar.DAY_OF_MONTH, 1);
    String minDate = format.format(c.getTime());
    c = Calendar.getInstance();
    // Opens on the previous choice, or on today when none has been made.
    c.setTimeInMillis(birthdayMillis == -1 ? System.currentTimeMillis() : birthdayMillis);
    String currentDate = format.format(c.getTime());
    DateDialogParams params = new DateDialogParams();
    params.setTitle(getString(R.string.choose_birthday));
    params.setStartDate(minDate);
    params.setEndDate(maxDate);
    params.setId(1);
    params.setCurrentValue(currentDate);
    DateChooserDialog chooserDialog = DateChooserDialog.newInstance(params);
    chooserDialog.setOnDateSetListener(new DateChooserDialog.DateSetListener() {
      @Override public void onDateSet(int year, int month, int day) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // The dialog's month is treated as 1-based while Calendar.MONTH is 0-based, so month 3
        // becomes 2. Hour and minute stay those of the current time, so birthdayMillis is not
        // midnight.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DAY_OF_MONTH, day);
        birthdayMillis = c.getTimeInMillis();
        birthdayText.setText(format.format(c.getTime()));
        updateSubmitState();
      }
    }).show(getSupportFragmentManager(), "__ChooseBirthday__");
  }

  private void showSexDialog() {
    // The choice dialog reports clicks by view id: tv1 maps to the first option and "1", tv2 to
    // the second and "0". Any other id is ignored and leaves the dialog open.
    sexDialog = DialogUtils.createSexChoiceDialog(this, 2, new View.OnClickListener() {
      @Override public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv1) {
          sexText.setText(sexOptions[0]);
          sexValue = "1";
          sexDialog.dismiss();
          updateSubmitState();
        } else if (i == R.id.tv2) {
          sexText.setText(sexOptions[1]);
          sexValue = "0";
          sexDialog.dismiss();
          updateSubmitState();
        }
      }
    });
    sexDialog.show();
  }

  /**
   * Enabled only when all three values are set; a name of only spaces trims to empty and keeps the
   * button disabled.
   */
  private void updateSubmitState() {
    boolean state = !TextUtils.isEmpty(nameEdit.getText().toString().trim()) &&
        !TextUtils.isEmpty(sexValue) && birthdayMillis != -1;
    completeButton.setEnabled(state);
  }

  /**
   * Fetches the base directory listing and stores the key of each known server path through
   * CloudPaths. Unmatched paths are skipped, and a repeated path overwrites the earlier key.
   */
  private void syncKeysAndFinish() {
    ApiManager.getInstance().getBaseDirInfo(new JsonCallback(new ResponseCallback() {
      @Override
      public void onBefore(Request request, int id) {
      }

      @Override
      public void onSuccess(String message, MetadataBean metaData, String responseStr) {
        List<KeyBean> keyBeans = JsonUtils.fromJsonList(KeyBean.class, message);
        for (KeyBean bean : keyBeans) {
          if (bean.getFilepath().equals("root/file")) {
            CloudPaths.setRootPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/相册")) {
            CloudPaths.setAlbumPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/contacts")) {
            CloudPaths.setContactsPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/相册/图片")) {
            CloudPaths.setPhotoPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/相册/视频")) {
            CloudPaths.setVideoPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信")) {
            CloudPaths.setWeChatPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/recycle")){
            CloudPaths.setRecyclePath(bean.getKey());
          } else if (bean.getFilepath().equals("root/notes")){
            CloudPaths.setNotesRootPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信/图片")){
            CloudPaths.setWeChatImagePath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信/笔记")){
            CloudPaths.setNotesPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信/视频")){
            CloudPaths.setWeChatVideoPath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信/语音")) {
            CloudPaths.setWeChatVoicePath(bean.getKey());
          } else if (bean.getFilepath().equals("root/file/微信/文件")) {
            CloudPaths.setWeChatFilePath(bean.getKey());
          }
        }
        // The success toast is shown even if the screen is already finishing; the check below
        // guards only the dialog, broadcasts and navigation.
        ToastUtils.showShortToastText(getString(R.string.login_success));
        if (getContextActivity() == null || getContextActivity().isFinishing()) {
          return;
        }
        dismissLoadingDialog();
        // Both login actions are broadcast before finishing, for any receivers registered on them.
        sendBroadcast(new Intent().setAction("login_broadcast_action"));
        sendBroadcast(new Intent().setAction("login_broadcast_action_for_share"));
        setResult(RESULT_OK, intent);
        // A normal login opens MainActivity; a refresh login only returns RESULT_OK before
        // finishing.
        if (!refreshLogin) {
          startActivity(MainActivity.class);
        }
        getContextActivity().finish();
      }

      @Override
      public void onFailure(String message, MetadataBean metaData, String responseStr) {
        dismissLoadingDialog();
        ToastUtils.showShortToastText(responseStr);
      }
    }));
  }

  @Override
  protected int getLayoutId() {
    return R.layout.aty_info_complete;
  }

  @Override
  protected void initView() {
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    titleText = (TextView) findViewById(R.id.tv_title);
    toolbar.setNavigationIcon(R.mipmap.a1_ic_back);
    toolbar.setTitle("");
    titleText.setText(R.string.perfect_information);
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        InfoCompleteAty.this.onBackPressed();
      }
    });
  }

  @Override
  protected void initListener() {
    // Views are looked up here rather than in initView. The button starts disabled because nothing
    // has been entered yet.
    nameEdit = (MyEditText) findViewById(R.id.et_name);
    sexText = (MyTextView) findViewById(R.id.tv_sex);
    birthdayText = (MyTextView) findViewById(R.id.tv_birthday);
    completeButton = (Button) findViewById(R.id.btn_complete);
    sexText.setOnClickListener(this);
    birthdayText.setOnClickListener(this);
    completeButton.setOnClickListener(this);
    nameEdit.addTextChangedListener(textWatcher);
    completeButton.setEnabled(false);
  }

  @Override
  protected boolean needLoadData() {
    // Missing extras leave the flags false and the strings null, and those values are then sent as
    // they are to register.
    if (intent != null) {
      refreshLogin = intent.getBooleanExtra("is_refresh_login", false);
      idTokenFailed = intent.getBooleanExtra("id_token_failed", false);
      account = intent.getStringExtra("account");
      password = intent.getStringExtra("pwd");
      code = intent.getStringExtra("code");
    }
    return super.needLoadData();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_sex:
        showSexDialog();
        break;
      case R.id.tv_birthday:
        showBirthdayPicker();
        break;
      case R.id.btn_complete:
        // The birthday is sent as epoch milliseconds in decimal text, not as the yyyy-MM-dd text
        // shown on screen.
        String name = nameEdit.getText().toString().trim();
        completeInfo(account, password, code,
            name, sexValue, String.valueOf(birthdayMillis));
        break;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_skip, menu);
    // The lookup is posted to run after the current main-thread work because the item's view may
    // not exist yet right after inflation. If it still isn't found, no long-click listener is
    // attached.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        View view = findViewById(R.id.item_skip);
        if (view != null) {
          view.setOnLongClickListener(longClickListener);
        }
      }
    });
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.item_skip:
        // Skipping still registers, just with empty name, sex and birthday, and then follows the
        // same login chain.
        completeInfo(account, password, code, "", "", "");
        break;
    }
    return super.onOptionsItemSelected(item);
  }
}
