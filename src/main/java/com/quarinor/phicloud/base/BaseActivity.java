/*
 * Base activity that reads screen metrics, may switch to a no-action-bar theme, sets the status
 * bar style, and then runs the subclass's layout, data and view hooks in a fixed order from
 * onCreate. onCreate builds the navigator and the loading-dialog helper before any hook runs, so
 * subclasses can start activities or show the loading dialog from onInitData onward. Permission
 * and write-settings results go to Controllable callbacks stored by request code, which get
 * start() on success and stop() otherwise. Touch input is throttled at dispatch, and the loading
 * dialog is dismissed when the activity is destroyed.
 */
package com.quarinor.phicloud.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.nav.ActivityNavigator;
import com.quarinor.phicloud.nav.LoadingDialogHelper;
import com.quarinor.phicloud.nav.RequestTracker;
import com.quarinor.phicloud.observer.CancelListener;
import com.quarinor.phicloud.observer.Controllable;
import com.quarinor.phicloud.observer.TransferBase;
import com.quarinor.phicloud.util.ClickThrottle;
import com.quarinor.phicloud.util.RomUtil;
import com.quarinor.phicloud.util.StatusBarUtils;
import com.quarinor.phicloud.view.a.LoadingDialog;

public abstract class BaseActivity extends AppCompatActivity {

  protected String tag;
  protected Bundle savedInstanceState;
  /**
   * Filled in onCreate from the default display's metrics, in pixels, with density as the scale
   * factor; all three stay 0 until then.
   */
  protected int screenWidth = 0;
  protected int screenHeight = 0;
  protected float density = 0;

  /**
   * Set from needLoadData() in onCreate; when false, onInitData, initView and initListener are all
   * skipped.
   */
  protected boolean dataReady = true;
  /**
   * Captured in onCreate and refreshed in onNewIntent to the latest intent.
   */
  protected Intent intent;

  private ActivityNavigator navigator;
  private RequestTracker requestHelper;
  private LoadingDialogHelper loadingHelper;
  /**
   * Detected once in onCreate; it picks both the theme in onCreate and the dark-mode call in
   * setStatusBarStyle.
   */
  private RomUtil.RomType romType = RomUtil.RomType.OTHER;
  /**
   * Callbacks keyed by request code; onRequestPermissionsResult and onActivityResult look them up
   * and call start() or stop().
   */
  private SparseArray<Controllable> permissionCallbacks = null;
  /**
   * Returning true consumes the long press, so no further long-click handling happens on any view
   * this listener is set on.
   */
  protected OnLongClickListener longClickListener = new OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      //屏蔽长按事件
      return true;
    }
  };

  /**
   * Null or empty results count as not granted; otherwise every entry must be PERMISSION_GRANTED,
   * e.g. {GRANTED, DENIED} stops at the second entry and returns false.
   */
  private static boolean isAllGranted(int[] grantResults) {
    boolean isAllGranted = true;
    if (grantResults == null || grantResults.length == 0) {
      return false;
    }
    for (int grantResult : grantResults) {
      if (grantResult != PackageManager.PERMISSION_GRANTED) {
        isAllGranted = false;
        break;
      }
    }
    return isAllGranted;
  }

  {
    // Uses the runtime subclass name, so logs from this shared base code carry the concrete
    // screen's name.
    tag = this.getClass().getSimpleName();
    permissionCallbacks = new SparseArray<>();
  }

  protected abstract int getLayoutId();

  protected abstract void initView();

  protected abstract void initListener();

  /**
   * Its result becomes dataReady; returning false skips all three init hooks.
   */
  protected boolean needLoadData() {
    return true;
  }

  /**
   * Runs before initView, so views can be built from data prepared here.
   */
  protected void onInitData(Bundle savedInstanceState) {
  }

  public LoadingDialog showLoadingDialog(int messageId,
      TransferBase transfer, CancelListener listener) {
    return loadingHelper.showLoadingDialog(messageId, transfer, listener);
  }

  public void updateLoadingMessage(String message) {
    loadingHelper.setLoadingMessage(message);
  }

  public void dismissLoadingDialog() {
    loadingHelper.dismissLoadingDialog();
  }

  /**
   * Delegates to the navigator created in onCreate, so it needs onCreate to have run.
   */
  public void startActivity(Class<? extends Activity> clazz) {
    navigator.startActivity(clazz);
  }

  protected BaseActivity getContextActivity() {
    return this;
  }

  /**
   * activity返回值在这里处理
   *
   * @param requestCode 请求码
   * @param resultCode  结果码
   * @param intent      返回的数据
   */
  @Override
  @TargetApi(Build.VERSION_CODES.M)
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // Only request code 5858 is handled; success is judged by re-reading Settings.System.canWrite
    // rather than resultCode, and that call needs API 23.
    if (requestCode == 5858) {
      Controllable callback = permissionCallbacks.get(requestCode);
      if (Settings.System.canWrite(this)) {
        if (callback != null) {
          callback.start();
        }
      } else if (callback != null) {
        callback.stop();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    navigator = new ActivityNavigator(this);
    requestHelper = new RequestTracker();
    loadingHelper = new LoadingDialogHelper(this);

    this.savedInstanceState = savedInstanceState;
    DisplayMetrics dm = new DisplayMetrics();

    // Metrics are read through getContextActivity(), so an override of that method changes which
    // window is measured.
    this.getContextActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

    density = dm.density;
    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;

    romType = RomUtil.getRomType();
    int layoutId = getLayoutId();
    // A zero layout id skips intent capture, theming, content and every hook, leaving only an
    // error log.
    if (layoutId != 0) {
      intent = getIntent();
      dataReady = needLoadData();
      // setTheme has to run before setContentView to affect the inflated layout; it applies only
      // on API 19 to 22 for EMUI and OTHER ROMs, while MIUI and FLYME keep their current theme.
      if (useNoActionBar()  && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
        switch (romType) {
          case EMUI:
          case OTHER:
            setTheme(com.quarinor.phicloud.R.style.NoActionBar_Light2);
            break;
          case MIUI:
          case FLYME:
            break;
        }
      }
      setContentView(layoutId);
      // Runs after setContentView so the window and its decor view already exist.
      setStatusBarStyle(useNoActionBar(), getStatusBarColor());
      // Order matters: data first, then views, then listeners that may refer to those views.
      if (dataReady) {
        onInitData(savedInstanceState);
        initView();
        initListener();
      } else {
        Log.e(tag, "数据错误");
      }
    } else {
      Log.e(tag, "页面 layout id 未设置");
    }
  }

  protected boolean useNoActionBar() {
     return false;
  }

  protected int getStatusBarColor() {
    return R.color.colorPrimaryDark;
  }

  protected void setStatusBarStyle(boolean useNoActionBar, int drawableColorResId) {
    Window window = getWindow();

    // When useNoActionBar is false nothing changes; otherwise MIUI and FLYME get their own
    // dark-mode calls on API 19 and up, and on API 23 and up the window also gets
    // layout-fullscreen, so content draws behind the status bar.
    if (useNoActionBar) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        switch (romType) {
          case EMUI:
          case OTHER:
            Log.v(tag, "OTHER");
            break;
          case MIUI:
            Log.v(tag, "MIUI");
            StatusBarUtils.setStatusBarDarkMode(this, true);
            break;
          case FLYME:
            Log.v(tag, "FLYME");
            StatusBarUtils.setMeizuStatusBarDarkMode(window, true);
            break;
          default:
            break;
        }
      }
      // SDK 23，支持状态栏字体变黑
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    //点击过多时直接拦截
    if (ev.getAction() == MotionEvent.ACTION_DOWN && ClickThrottle.isFastClick()) {
      return true;
    }
    return super.dispatchTouchEvent(ev);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The helper's dismiss also cancels every transfer it tracks, so in-flight transfers end with
    // the activity.
    dismissLoadingDialog();
  }

  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // setIntent makes later getIntent() calls return the new intent, and the cached field is then
    // refreshed from it.
    setIntent(newIntent);
    intent = getIntent();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
      String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // With no callback stored for the code, the result is ignored.
    Controllable callback = permissionCallbacks.get(requestCode);
    if (callback != null) {
      // 判断请求结果是否通过
      if (isAllGranted(grantResults)) {
        callback.start();
      } else {
        callback.stop();
      }
    }
  }
}
