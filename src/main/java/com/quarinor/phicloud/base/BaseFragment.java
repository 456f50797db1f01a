/*
 * Base fragment that inflates a layout, runs initView and initListener once the view exists, and
 * calls loadData lazily: only when the view is created, the fragment is visible to the user and a
 * load is still allowed. Visibility comes from setUserVisibleHint, so a fragment hidden at
 * creation loads on the first call that makes it visible rather than in onViewCreated. lazyLoad
 * consumes the load flag and onDestroyView restores it, so each view lifetime loads at most once.
 * Permission results go to Controllable callbacks stored by request code, and initContext is
 * called from whichever onAttach overload matches the SDK level.
 */
package com.quarinor.phicloud.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.quarinor.phicloud.nav.FragmentNavigator;
import com.quarinor.phicloud.nav.LoadingDialogHelper;
import com.quarinor.phicloud.nav.RequestTracker;
import com.quarinor.phicloud.observer.CancelListener;
import com.quarinor.phicloud.observer.Controllable;
import com.quarinor.phicloud.observer.TransferBase;
import com.quarinor.phicloud.view.a.LoadingDialog;

/**
 * 项目的Fragment基类
 *
 */
public abstract class BaseFragment extends Fragment {

  protected String tag;
  protected View rootView = null;
  /**
   * True between onPause and onResume.
   */
  protected boolean paused = false;

  /**
   * viewCreated and visibleToUser are two of the three conditions lazyLoad checks.
   */
  private boolean viewCreated;
  private boolean visibleToUser = true;
  /**
   * True while a load may still run: lazyLoad clears it before calling loadData, and onDestroyView
   * sets it back.
   */
  private boolean dataLoaded = true;
  /**
   * True only until the first onViewCreated; after that onViewCreated no longer calls lazyLoad, so
   * loads for later views come from setUserVisibleHint(true).
   */
  private boolean pendingLoad = true;
  private FragmentNavigator navigator;
  private RequestTracker requestHelper;
  private LoadingDialogHelper loadingHelper;
  /**
   * Callbacks keyed by request code, answered in onRequestPermissionsResult.
   */
  private SparseArray<Controllable> permissionCallbacks = new SparseArray<>();
  protected OnLongClickListener longClickListener = new OnLongClickListener() {
    @Override
    public boolean onLongClick(View v) {
      //屏蔽长按事件
      return true;
    }
  };

  {
    tag = this.getClass().getSimpleName();

  }

  /**
   * 获取当前Fragment的布局id
   */
  protected abstract int getLayoutId();

  /**
   * 在 initView 之前调用
   */
  protected boolean shouldLoadData() {
    return true;
  }

  /**
   * 初始化 [findViewById] 操作
   */
  protected abstract void initView();

  /**
   * 初始化所有监听器
   */
  protected abstract void initListener();

  /**
   * 初始化数据请求
   */
  protected abstract void loadData();

  /**
   * Synchronized so the check and the clearing of dataLoaded happen together. Example: hint(false)
   * arrives before the view exists, so onViewCreated skips loading because visibleToUser is false;
   * a later hint(true) passes all three checks and calls loadData once, and a second hint(true)
   * finds dataLoaded false and does nothing.
   */
  protected synchronized void lazyLoad() {
    if (viewCreated && visibleToUser && dataLoaded) {
      dataLoaded = false;
      loadData();
    }
  }

  /**
   * Called from setUserVisibleHint(false); empty by default.
   */
  protected void onInvisible() {
  }

  /**
   * The helper is created in onCreate, so this needs onCreate to have run.
   */
  public LoadingDialog showLoadingDialog(int messageId, TransferBase transfer,
      CancelListener listener) {
    return loadingHelper.showLoadingDialog(messageId, transfer, listener);
  }

  public void dismissLoadingDialog() {
    loadingHelper.dismissLoadingDialog();
  }

  public void startActivity(Class<? extends Activity> clazz) {
    navigator.startActivity(clazz);
  }

  /**
   * The value passed as resultCode becomes the request code of Fragment.startActivityForResult, so
   * the result comes back to this fragment's onActivityResult.
   */
  public void startActivityForResult(Class<? extends Activity> clazz, int resultCode, Bundle bundle) {
    navigator.startActivityForResult(clazz, resultCode, bundle);
  }


  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Below API 23 initContext is called here. The Context overload calls it only from API 23 on.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      initContext(activity);
    }
  }

  /**
   * init content before use the context
   *
   * @param context
   */
  protected abstract void initContext(Context context);

  /**
   * 此方法是在api23以上版本使用的onAttach方法
   *
   * @param context
   */
  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // With the opposite check in onAttach(Activity), only one of the two overloads can call
    // initContext at a given SDK level.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      initContext(context);
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.v(tag, "onCreate");
    navigator = new FragmentNavigator(this);
    requestHelper = new RequestTracker();
    loadingHelper = new LoadingDialogHelper(this);
    tag = getClass().getSimpleName();

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Log.v(tag, "onCreateView");
    // With layout id 0 the default implementation is used and rootView is left unchanged.
    if (getLayoutId() != 0) {
      rootView = inflater.inflate(getLayoutId(), null);
      return rootView;
    } else {
      return super.onCreateView(inflater, container, savedInstanceState);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.e(tag, "onDestroy");
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    Log.e(tag, "onDestroyView");
    // Resetting these lets the next view of this instance pass lazyLoad's checks again and load
    // fresh data.
    viewCreated = false;
    dataLoaded = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    paused = true;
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

  /**
   * Null or empty results count as denied; otherwise any entry other than PERMISSION_GRANTED gives
   * false.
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

  @Override
  public void onResume() {
    super.onResume();
    paused = false;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    Log.v(tag, "onViewCreated");
    rootView = view;
    // If shouldLoadData returns false, loadData stays blocked until onDestroyView resets the flag;
    // if it returns true, the current value is kept.
    dataLoaded = shouldLoadData() && dataLoaded;
    initView();
    initListener();
    // Set after initView and initListener, so lazyLoad cannot reach loadData before the views are
    // initialized.
    viewCreated = true;
    if (pendingLoad) {
      lazyLoad();
      pendingLoad = false;
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Visibility is recorded first because lazyLoad reads visibleToUser.
    if (isVisibleToUser) {
      visibleToUser = true;
      lazyLoad();
    } else {
      visibleToUser = false;
      onInvisible();
    }
  }
}
