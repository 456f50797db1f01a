/*
 * Hosts a login tab and a register tab that swap fragments in one container, and skips the screen
 * when saved tokens exist. needLoadData reads the refresh-login and id-token flags from the
 * intent. initListener shows the login fragment and, unless either flag is set, calls autoLogin.
 * Both fragments get the intent's extras, or a bundle rebuilt from the two flags when there are
 * none.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.base.BaseFragment;
import com.quarinor.phicloud.fragment.LoginFragment;
import com.quarinor.phicloud.fragment.RegisterFragment;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UserSession;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
  private TextView loginTab;
  private TextView registerTab;
  private FrameLayout container;
  private boolean refreshLogin = false;
  private boolean idTokenFailed = false;

  LoginFragment loginFragment;
  RegisterFragment registerFragment;

  @Override
  protected int getLayoutId() {
    return R.layout.aty_login_register;
  }

  @Override
  protected void initView() {
  }

  @Override
  protected void initListener() {
    loginTab = (TextView) findViewById(R.id.tv_login);
    registerTab = (TextView) findViewById(R.id.tv_register);
    container = (FrameLayout) findViewById(R.id.ly_container);
    loginTab.setSelected(true);
    loginTab.setOnClickListener(this);
    registerTab.setOnClickListener(this);
    switchFragment(0);
    // autoLogin is skipped only if needLoadData has already read the flags; with either flag set,
    // the login form is shown even when tokens are stored.
    if (!refreshLogin && !idTokenFailed) {
      autoLogin();
    }
  }

  @Override
  protected boolean needLoadData() {
    if (intent != null) {
      refreshLogin = intent.getBooleanExtra("is_refresh_login", false);
      idTokenFailed = intent.getBooleanExtra("id_token_failed", false);
    }
    return super.needLoadData();
  }

  @Override
  protected boolean useNoActionBar() {
    return true;
  }

  @Override
  protected int getStatusBarColor() {
    return R.color.white;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_register:
        // Tapping the tab that is already selected does nothing, so a fragment is never replaced
        // by itself.
        if (!registerTab.isSelected()) {
          loginTab.setSelected(false);
          registerTab.setSelected(true);
          switchFragment(1);
        }
        break;
      case R.id.tv_login:
        if (!loginTab.isSelected()) {
          registerTab.setSelected(false);
          loginTab.setSelected(true);
          switchFragment(0);
        }
        break;
    }
  }

  private void switchFragment(int position) {
    BaseFragment switchFragment = null;
    // Intent extras are passed through unchanged when present; otherwise a new bundle carries just
    // the two flags.
    Bundle bundle = intent.getExtras();
    if (bundle == null) {
      bundle = new Bundle();
      bundle.putBoolean("is_refresh_login", refreshLogin);
      bundle.putBoolean("id_token_failed", idTokenFailed);
    }
    switch (position) {
      case 0:
        // Fragments are created once and kept in fields, so switching back reuses the same
        // instance with its arguments set again.
        if (loginFragment == null) {
          loginFragment = new LoginFragment();
        }
        loginFragment.setArguments(bundle);
        switchFragment = loginFragment;

        break;

      case 1:
        if (registerFragment == null) {
          registerFragment = new RegisterFragment();
        }
        registerFragment.setArguments(bundle);
        switchFragment = registerFragment;

        break;

      default:
        break;
    }

    if (switchFragment != null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      // Login slides in left to right and register right to left.
      if (position == 0) {
        ft.setCustomAnimations(R.anim.slide_in_left_to_right, R.anim.slide_out_left_to_right);
      } else {
        ft.setCustomAnimations(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
      }
      ft.replace(R.id.ly_container, switchFragment);
      // commitAllowingStateLoss lets the switch go through even after state is saved, at the cost
      // of it being lost on restore; any other exception is only logged.
      try {
        ft.commitAllowingStateLoss();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * token和refreshToken都不为空时，跳过登录界面
   */
  private void autoLogin() {
    // Sets the same per-user stamp key as a fresh login, so user id 42 gives "42_token_stamp",
    // then opens MainActivity and closes this screen.
    if (!TextUtils.isEmpty(UserSession.getToken()) && !TextUtils.isEmpty(UserSession.getRefreshToken())) {
      AppSettings.tokenStampKey = UserSession.getUserId() + "_token_stamp";
      startActivity(MainActivity.class);
      finish();
    }
  }
}
