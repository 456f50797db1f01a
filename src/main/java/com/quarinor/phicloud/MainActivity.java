/*
 * Runs the app's main screen, a two-tab container for home and personal fragments plus a button
 * that opens the transfer list, and drives startup. onCreate builds the fragments and views and
 * then restores or adds the fragments. It next asks the server for a newer version, loads keys and
 * the user session, listens for logout and token-failure broadcasts, and resumes interrupted
 * transfers. The backup service and contact export wait on the storage permission, and the
 * contacts permission is asked for only after storage is granted. A downloaded update reaches the
 * installer only when its package name and signatures match the installed app.
 */
package com.quarinor.phicloud;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.phicloud.activity.BaseActivity;
import com.quarinor.phicloud.activity.FirstBackupSettingActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.backup.FileDownloadCallback;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.bean.AppVsersionBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.fragment.MainFragment;
import com.quarinor.phicloud.fragment.PersonalFragment;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.AppUtils;
import com.quarinor.phicloud.util.ContactUtils;
import com.quarinor.phicloud.util.FileUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class MainActivity extends BaseActivity {

  private final String TAG = "MainActivity";

  /**
   * Request codes that tell the two permission results apart in onRequestPermissionsResult.
   */
  private final int REQUEST_STORAGE = 1;
  private final int REQUEST_CONTACTS = 2;

  /**
   * Holds the in-flight APK download; the callback clears it on success or error.
   */
  private RequestCall downloadCall;

  /**
   * The index is both the tab position and the fragment tag ("0" is home, "1" is personal), so
   * restoreFragments and showFragment depend on this order.
   */
  private List<Fragment> fragments = new ArrayList<>();
  private MainFragment homeFragment;
  private PersonalFragment meFragment;

  private ImageView homeIcon;
  private ImageView meIcon;
  private ImageView transferIcon;
  private TextView homeLabel;
  private TextView meLabel;

  private SessionReceiver sessionReceiver;

  /**
   * Only 0 or 1 is ever stored here; 2 is passed to updateTabIcons alone, when the transfer button
   * is tapped.
   */
  private int currentTab = 0;

  /**
   * A handler created with the activity, so the teardown runs from the main thread's queue
   * whichever callback sends the message; the message contents are ignored and System.exit ends
   * the process after finish.
   */
  private Handler exitHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {

      if(sessionReceiver != null){
        unregisterReceiver(sessionReceiver);
      }
      stopService(new Intent(MainActivity.this, BackupService.class));
      finish();
      System.exit(0);
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    Log.i(TAG, "MainActivity onCreate");

    // Both the fragment list and the tab views must exist before restoreFragments, which reads
    // fragments.get(0..1) and sets the tab icons.
    createFragments();
    initViews();

    restoreFragments(savedInstanceState);

    // Runs asynchronously; an update dialog may appear while the steps below continue.
    checkVersion();

    //初始化密钥
    initAppSession();

    // Registered after the session is set up, because the receiver's token-failure case calls
    // refreshToken, which reads the session's refresh token.
    registerSessionReceiver();

    //备份中断恢复
    TransferItemManager.getInstance().recoverInterruptedTransfers();

    //判断存储权限，启动备份流程
    checkStoragePermission();
  }

  @Override
  protected void onDestroy() {
    // Stopping the service here ties background backup to this activity's lifetime.
    if(sessionReceiver != null){
      unregisterReceiver(sessionReceiver);
    }
    stopService(new Intent(this, BackupService.class));

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Cleared on pause and set again in onResume, so the flag is true only while this screen is in
    // front.
    AppConstants.mainVisible = false;
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {

    if (requestCode == REQUEST_STORAGE) {
      // A granted result repeats the granted branch of checkStoragePermission: start backup,
      // export contacts, then open first-backup settings on first login.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        startBackupService();
        exportContacts();

        if(AppSettings.isFirstLoginOn()){
          startActivity(new Intent(this, FirstBackupSettingActivity.class));
        }
      } else {
        //禁止许可，退出app
        showConfirmDialog(MainActivity.this.getString(R.string.permisson_storge_tip), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // showConfirmDialog passes this single listener to both buttons, so the button
            // constant decides between quitting and opening the app's system settings page.
            switch (which){
              case DialogInterface.BUTTON_NEGATIVE: //退出
                exitHandler.sendEmptyMessage(0);
                break;
              case DialogInterface.BUTTON_POSITIVE://跳转自身app详情界面
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                // Request code 1001 comes back to onActivityResult, which checks the storage
                // permission again.
                startActivityForResult(intent, 1001);
                break;
            }
          }
        });
      }
    } else {
      if (requestCode == REQUEST_CONTACTS) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.i("", "contact request ok!");
          // Set to true at once; the export thread below may reset it to false.
          BaseApplication.contactsReady = true;

          ContactUtils.getInstance().getContactCount(BaseApplication.getContext());

          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                Log.i("", "exportContacts begin");
                boolean result = ContactUtils.getInstance().exportContacts();
                if(result){
                  BaseApplication.contactsReady = true;
                  File vcfFile = new File(AppSettings.smsVcfPath);
                  // A VCF file that exists but is empty counts as not ready, even when the export
                  // reported success.
                  if(vcfFile.exists() && vcfFile.length() == 0){
                    BaseApplication.contactsReady = false;
                  }
                }else {
                  BaseApplication.contactsReady = false;
                }
                // Runs whether the export succeeded or failed, but is skipped when the export
                // throws.
                ContactUtils.getInstance().cacheRawContactVersions();
              } catch (Exception e) {
                e.printStackTrace();
                BaseApplication.contactsReady = false;
              }
            }
          }).start();
        }else {
          BaseApplication.contactsReady = false;
        }
      }

      // Only non-storage request codes reach the superclass.
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    AppConstants.mainVisible = true;
    // Every return to this screen checks the token's age, so a device left on for days still
    // refreshes it.
    checkDailyToken();
    updateTransferIcon();
    // Passing currentTab (0 or 1) clears the transfer-button highlight that onClick set before the
    // transfer list was opened.
    updateTabIcons(currentTab);

    super.onResume();
  }

  private void showFragment(int position) {
    if (currentTab == 1) {
      titleBar.setVisibility(View.VISIBLE);
      titleBar.setCenterText("");
      titleBar.setBackgroundColor(getResources().getColor(R.color.white));
    } else {
      titleBar.setVisibility(View.GONE);
    }
    // Fragments are added on first display, tagged with their position so restoreFragments can
    // find them after recreation.
    Fragment to = fragments.get(position);
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    // 判断fragment是否尚未添加
    if (getSupportFragmentManager().getFragments() != null &&
            !getSupportFragmentManager().getFragments().contains(to)) {
      ft.add(R.id.sub_fragment, to, position + "");
    }
    // 判断当前选择fragment是否为空
    if (fragments.get(currentTab) != null) {
      // Hides the fragment of the tab being left before showing the new one, within the same
      // transaction.
      ft.hide(fragments.get(currentTab));
    }
    ft.show(to);
    ft.commit();
    // Updated only after the commit, so the hide above still targets the previous tab.
    currentTab = position;
  }

  private void restoreFragments(Bundle savedInstanceState) {

    // On a fresh launch both fragments are added in one transaction, home last, with tags matching
    // their list index.
    if (savedInstanceState == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.sub_fragment, fragments.get(1), "1");
      ft.add(R.id.sub_fragment, fragments.get(0), "0").commit();
      updateTabIcons(0);
      currentTab = 0;
    } else {
      // After recreation the FragmentManager has already restored fragments under these tags, so
      // the list entries made by createFragments are swapped for the attached instances.
      MainFragment home =
          (MainFragment) getSupportFragmentManager().findFragmentByTag("0");
      PersonalFragment personal =
          (PersonalFragment) getSupportFragmentManager().findFragmentByTag("1");

      if (home != null) {
        homeFragment = home;
        fragments.set(0, home);
      }
      if (personal != null) {
        meFragment = personal;
        fragments.set(1, personal);
        // Starts on the home tab, which matches the field's initial value of currentTab (0).
        getSupportFragmentManager()
            .beginTransaction()
            .show(home)
            .hide(personal)
            .commit();
      }
    }
  }

  /**
   * show update dialog
   */
  private void showUpdateDialog(final AppVsersionBean bean) {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
    // The dialog can't be cancelled with back or an outside tap, so only the buttons close it.
    final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
    dialog.setCancelable(false);
    RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_cancel);

    try {
      // The cancel row appears only when the installed serial is above minserial. With minserial
      // "5", installed serial 6 can skip the update, while serial 5 sees no cancel and must
      // update. An empty or non-numeric minserial also hides it.
      if (!TextUtils.isEmpty(bean.getMinserial()) && AppSettings.getSerial() > Integer.valueOf(bean
          .getMinserial())) {
        layout.setVisibility(View.VISIBLE);
      } else {
        layout.setVisibility(View.GONE);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
      layout.setVisibility(View.GONE);
    }
    TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title);
    tvTitle.setText("检测到有新版本，是否下载？");

    final TextView btnCancel = (TextView) view.findViewById(R.id.dialog_cancel_tv);
    btnCancel.setText("");
    final TextView btnOk = (TextView) view.findViewById(R.id.dialog_ok_tv);

    btnCancel.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

    btnOk.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The progress dialog opens before this dialog is dismissed, so the download starts
            // right away.
            showDownloadDialog(bean);
            dialog.dismiss();
          }
        });
  }

  /**
   * from server download phi apk
   */
  private void downloadApk(final AppVsersionBean bean, final ProgressBar progressBar,
      final TextView tvSize) {

    final String path = AppSettings.getDownloadPath();
    // The file name is the server's version name plus ".apk", joined directly onto the download
    // path; for version "2.1" that is path + "2.1.apk".
    final String apkFullPath = path + "" + bean.getVersionname() + ".apk";

    //删除apk文件
    FileUtil.deleteFile(apkFullPath);
    // The callback stores the finished file at the path deleted just above, so an older copy of
    // the same version never remains.
    downloadCall = OkHttpUtils.get()
        .url(bean.getUrl())
        .build();

    // 20-second read and write timeouts for the download.
    downloadCall.readTimeOut(20 * 1000);
    downloadCall.writeTimeOut(20 * 1000);
    downloadCall.execute(new FileDownloadCallback(path,
        "" + bean.getVersionname() + ".apk") {
      @Override
      public void onSuccess(File response, int id) {
        progressBar.setProgress(100);
        downloadCall = null;
        // The installer is never started for a file that fails the package and signature check;
        // that file is deleted.
        if (!hasMatchingSignature(response)) {
          Log.e(TAG, "downloaded apk package or signature does not match");
          FileUtil.deleteFile(response.getAbsolutePath());
          ToastUtils.showShortToastText("");
          return;
        }
        ToastUtils.showShortToastText("");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          Uri apkUri = FileProvider.getUriForFile(context, "com.quarinor.fileprovider", response);//在AndroidManifest中的android:authorities值
          intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
          intent.setDataAndType(Uri.fromFile(new File(apkFullPath)), "application/vnd.android.package-archive");
        }
        startActivity(intent);
        // The process is killed right after the installer is launched, so the installer takes over
        // and this app does not keep running.
        android.os.Process.killProcess(android.os.Process.myPid());
      }

      @Override
      public void onProgress(long offset, long total, int id) {
        super.onProgress(offset, total, id);
        Log.i(TAG, "offset:" + offset);
        // Progress is measured against the server's declared filesize, not the callback's total; 5
        // MB of a declared 20 MB gives 0.25, shown as 25%.
        float progress = (offset * 1.0f) / bean.getFilesize();
        float percent = progress * 100;
        String tvStr =
                FileUtil.formatSize(offset) + "/" + FileUtil
                        .formatSize(bean.getFilesize());
        tvSize.setText(tvStr);
        progressBar.setProgress((int) percent);
      }

      @Override
      public void onError(Call call, Exception e, int id) {
        Log.e(TAG, "downloadFile  onError e----" + e.toString());
        ToastUtils.showShortToastText("");
        downloadCall = null;
      }

      @Override
      public void onResponse(Object o, int i) {
        // Forwards the generic response to onSuccess, which casts it to a File.
        onSuccess((File) o, i);
      }
    });
  }

  /**
   * 校验下载的apk包名与签名是否与当前应用一致
   */
  private boolean hasMatchingSignature(File apk) {
    // Returns false for a missing file, an archive that cannot be parsed, a different package
    // name, or no signatures. Any exception also gives false.
    if (apk == null || !apk.exists()) {
      return false;
    }
    try {
      PackageManager pm = getPackageManager();
      PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
          PackageManager.GET_SIGNATURES);
      if (archive == null || !getPackageName().equals(archive.packageName)
          || archive.signatures == null || archive.signatures.length == 0) {
        return false;
      }
      PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
      // Arrays.equals compares signature by signature in order, so the two apps need the same
      // number of signatures in the same order.
      return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 确认提示
   */
  private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
    // The same listener goes to both buttons; callers switch on the button constant.
    new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.confirm), onClickListener)
            .setNegativeButton(getString(R.string.quit), onClickListener)
            .create()
            .show();
  }

  /**
   * The parameter hides the field: this only repaints the icons and labels and never changes which
   * fragment is shown. Values other than 0 to 2 leave everything unchanged.
   */
  private void updateTabIcons(final int currentTab) {
    if (currentTab == 0) {
      homeIcon.setImageResource(R.mipmap.home_fill);
      meIcon.setImageResource(R.mipmap.person);
      homeLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
      meLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));

      // Each tab picks the "new" transfer icon variant from AppSettings.isTransferImg().
      if (AppSettings.isTransferImg()) {
        transferIcon.setImageResource(R.mipmap.rb_transfer_new);
      } else {
        transferIcon.setImageResource(R.mipmap.rb_transfer);
      }

    } else if (currentTab == 1) {
      homeIcon.setImageResource(R.mipmap.home);
      meIcon.setImageResource(R.mipmap.person_fill);
      meLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_checked));
      homeLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));

      if (AppSettings.isTransferImg()) {
        transferIcon.setImageResource(R.mipmap.rb_transfer_new);
      } else {
        transferIcon.setImageResource(R.mipmap.rb_transfer);
      }
    } else if (currentTab == 2) {
      homeIcon.setImageResource(R.mipmap.home);
      meIcon.setImageResource(R.mipmap.person);
      meLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));
      homeLabel.setTextColor(getResources().getColor(R.color.transfer_radio_btn_normal));

      if (AppSettings.isTransferImg()) {
        // Tab 2 uses the filled transfer icons and greys out both the home and personal labels.
        transferIcon.setImageResource(R.mipmap.rb_transfer_new_full);
      } else {
        transferIcon.setImageResource(R.mipmap.rb_transfer_full);
      }
    }
  }

  /**
   * show download dialog
   */
  private void showDownloadDialog(final AppVsersionBean bean) {

    View view = LayoutInflater.from(context).inflate(R.layout.dialog_downloading, null);
    // Built with the default builder settings, unlike the update dialog, which is made
    // non-cancelable.
    new AlertDialog.Builder(this).setView(view).show();
    final TextView tvSize = (TextView) view.findViewById(R.id.tv_size);
    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_progress);
    downloadApk(bean, progressBar, tvSize);
  }

  private void createFragments() {
    // The order the fragments are added sets their list index and so their tab and tag.
    homeFragment = MainFragment.newInstance();
    meFragment = PersonalFragment.newInstance();

    fragments.add(homeFragment);
    fragments.add(meFragment);
  }

  private void initViews() {
    homeIcon = (ImageView) findViewById(R.id.rb_home);
    meIcon = (ImageView) findViewById(R.id.rb_me);
    homeLabel = (TextView) findViewById(R.id.tv_home);
    meLabel = (TextView) findViewById(R.id.tv_me);
    transferIcon = (ImageView) findViewById(R.id.rb_transfer);

    // All three tab areas and the title bar's right image send their clicks to onClick below.
    findViewById(R.id.rb_home_layout).setOnClickListener(this);
    findViewById(R.id.rb_person_layout).setOnClickListener(this);
    findViewById(R.id.rb_transfer_layout).setOnClickListener(this);

    titleBar.setVisibility(View.VISIBLE);
    titleBar.setCenterText("");
    titleBar.rightImage.setVisibility(View.VISIBLE);
    titleBar.rightImage.setOnClickListener(this);
    titleBar.setCenterTextSize(17);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.rb_home_layout) {
      // Tapping the tab that is already showing does nothing.
      if (currentTab != 0) {
        showFragment(0);
        updateTabIcons(0);
      }
    } else if (v.getId() == R.id.rb_person_layout) {
      if (currentTab != 1) {
        showFragment(1);
        updateTabIcons(1);
      }
    }else if(v.getId() == R.id.rb_transfer_layout){
      // The transfer button highlights its icon and opens the list but keeps currentTab, so
      // onResume restores the previous highlight.
      updateTabIcons(2);
        Intent i = new Intent();
        i.setClass(MainActivity.this, TransferListActivity.class);
        startActivity(i);
    } else if (v.getId() == R.id.title_right_img) {
         Intent i = new Intent();
         i.setClass(MainActivity.this, TransferListActivity.class);
         startActivity(i);
    }
  }

  private void initAppSession(){

    // Keys are set up before the current user is loaded into the session.
    AppSettings.initKeys();

    BaseApplication.setSession(UserSession.getCurrentUser());
    BaseApplication.initSession();

    // Called to create the TransferManager instance with this context; its return value is not
    // used.
    TransferManager.getInstance(context);

    // Announces the login to other receivers after the session is ready.
    context.sendBroadcast(new Intent().setAction("login_broadcast_action"));
  }

  private void updateTransferIcon() {
    Log.i("", "setTransfetImag :::" + AppSettings.isTransferImg());
    // Both branches set the title bar's right image, and the non-new branch also resets the bottom
    // transfer icon.
    if (AppSettings.isTransferImg()) {
      titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran_new);
    } else {
      titleBar.rightImage.setImageResource(R.mipmap.ic_transfer_cloud_half_tran);
      transferIcon.setImageResource(R.mipmap.rb_transfer);
    }
  }

  private void checkDailyToken(){
    long stamp = System.currentTimeMillis();
    // 24 * 3600 * 1000 = 86,400,000 ms, one day, which fits in an int. A token stamped 25 hours
    // ago gives 90,000,000 and triggers a refresh.
    if(stamp - AppSettings.getTokenStamp() > 24 * 3600 * 1000){
      refreshToken();
    }
  }

  /**
   * An inner class, so it calls this activity's finish and refreshToken directly.
   */
  class SessionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "logout_action": {  //强制注销，结束应用
          finish();
          break;
        }
        case "com_quarinor_phibox_self_token_failed": {  //令牌失效，尝试刷新令牌
          refreshToken();
          break;
        }
      }
    }
  }

  private void registerSessionReceiver(){
    // Kept in a field so onDestroy and the exit handler can unregister it.
    sessionReceiver = new SessionReceiver();
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("logout_action");
    intentFilter.addAction("com_quarinor_phibox_self_token_failed");
    registerReceiver(sessionReceiver, intentFilter);
  }

  private void startBackupService(){
    startService(new Intent(this, BackupService.class));
  }

  private void checkStoragePermission(){
    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        != PackageManager.PERMISSION_GRANTED) {
      // 权限不足,再次请求
      ActivityCompat.requestPermissions(MainActivity.this,
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    } else {
        //启动后台备份
        startBackupService();
        //导出联系人
        exportContacts();

        // The first-backup settings screen opens only after backup has started, and only while
        // AppSettings reports a first login.
        if(AppSettings.isFirstLoginOn()){
          startActivity(new Intent(this, FirstBackupSettingActivity.class));
        }
    }
  }

  private void exportContacts(){

    // Without the contacts permission the flag is cleared and the export waits for the
    // REQUEST_CONTACTS result in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_CONTACTS)
        != PackageManager.PERMISSION_GRANTED) {
      // 权限不足,再次请求
      BaseApplication.contactsReady = false;
      ActivityCompat.requestPermissions(MainActivity.this,
          new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
    }else{
      //导出vcf文件
      new Thread(new Runnable() {
        @Override
        public void run() {
          try {
            Log.i("", "exportContacts begin");
            boolean result = ContactUtils.getInstance().exportContacts();
            if(result){
              BaseApplication.contactsReady = true;
              new File(AppSettings.smsVcfPath);
            }else {
              BaseApplication.contactsReady = false;
            }
            ContactUtils.getInstance().cacheRawContactVersions();
          } catch (Exception e) {
            e.printStackTrace();
            BaseApplication.contactsReady = false;
          }
        }
      }).start();
    }
  }

  /**
   * from server check phi apk version
   */
  private void checkVersion() {
    ApiManager.getInstance().getAppVersion(
        new JsonCallback(new ResponseCallback() {

          @Override
          public void onFailure(String error, MetadataBean metadataBean, String status) {
            Log.e(TAG, "chenkVersion error:" + error);
          }

          @Override
          public void onSuccess(String data, MetadataBean metadataBean, String status) {
            if (!TextUtils.isEmpty(data)) {
              AppVsersionBean bean = JsonUtils.fromJson(AppVsersionBean.class, data);
              // The update dialog appears only when the server's serial is above the installed
              // one; server 12 against installed 11 shows it, and 11 or lower does not.
              if (bean != null && bean.getSerial() > AppSettings.getSerial()) {
                showUpdateDialog(bean);
              }
            }
          }

          @Override
          public void onBefore(Request request, int id) {

          }
        })
    );
  }

  /**
   * 刷新token
   */
  private void refreshToken() {
    ApiManager.getInstance().refreshToken(UserSession.getRefreshToken(),
        new JsonCallback(new ResponseCallback() {

          @Override
          public void onFailure(String error, MetadataBean metadataBean, String status) {
            Log.e(TAG, "onError:" + error);
            // A failed refresh may clear the stored login state, depending on the returned status.
            if(TextUtils.isEmpty(status) || !status.equals("")) {
              AppUtils.clearLoginState();
              ToastUtils.showShortToastText("");
            }
          }

          @Override
          public void onSuccess(String data, MetadataBean metadataBean, String status) {
            if (!TextUtils.isEmpty(data)) {
              String token = JsonUtils.getJsonString("token", data);
              // Saving the new token with the current time restarts the one-day window used by
              // checkDailyToken.
              UserSession.setToken(token);
              AppSettings.setTokenStamp(System.currentTimeMillis());
            }
          }

          @Override
          public void onBefore(Request request, int id) {

          }
        }));
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode){
      case 1001:
        // Back from the app settings page opened by the denied-storage dialog, the permission is
        // checked again: still denied exits the app, granted starts backup.
        if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED){ //仍无存储权限，退出应用
          exitHandler.sendEmptyMessage(0);
        }else{
          startBackupService();
          if(AppSettings.isFirstLoginOn()){
            startActivity(new Intent(this, FirstBackupSettingActivity.class));
          }
        }
        break;
    }
  }
}
