/*
 * Starts activities by explicit class from the wrapped activity, copying an optional Bundle of
 * extras into the intent.
 */
package com.quarinor.phicloud.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ActivityNavigator {

  private Activity activity;

  public ActivityNavigator(Activity activity) {
    this.activity = activity;
  }

  public void startActivity(Class<? extends Activity> clazz) {
    startActivity(clazz, null);
  }

  public void startActivity(Class<? extends Activity> clazz, Bundle extras) {
    Intent intent = new Intent(activity, clazz);
    // With null extras the activity starts with no extras added.
    if (extras != null) {
      intent.putExtras(extras);
    }
    activity.startActivity(intent);
  }
}
