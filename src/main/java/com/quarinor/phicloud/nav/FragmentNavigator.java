/*
 * Builds explicit intents from the fragment's context and launches them through the fragment, so
 * result-returning launches report back to that fragment; extras are copied only when a Bundle is
 * given.
 */
package com.quarinor.phicloud.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FragmentNavigator {

  private Fragment fragment;

  public FragmentNavigator(Fragment fragment) {
    this.fragment = fragment;
  }

  public void startActivity(Class<? extends Activity> clazz) {
    startActivity(clazz, null);
  }

  public void startActivityForResult(Class<? extends Activity> clazz, int resultCode, Bundle extras) {
    // The fragment must be attached, since getContext() supplies the context for the intent.
    Intent intent = new Intent(fragment.getContext(), clazz);
    if (extras != null) {
      intent.putExtras(extras);
    }
    fragment.startActivityForResult(intent, resultCode);
  }
  public void startActivity(Class<? extends Activity> clazz, Bundle extras) {
    Intent intent = new Intent(fragment.getContext(), clazz);
    if (extras != null) {
      intent.putExtras(extras);
    }
    fragment.startActivity(intent);
  }
}
