/*
 * Checks connectivity through the system ConnectivityManager and combines the result with the
 * user's mobile-data setting into one usable-or-not answer. isNetworkUsable calls the other two
 * checks in turn. It is the only method with a visible side effect.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络相关工具
 */
public class NetworkUtils {

  public static boolean isNetworkAvailable(Context context) {
    boolean netState = false;
    try {
      ConnectivityManager cm =
          (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // With no active network the result stays false. Any exception, such as a null manager, also
      // yields false.
      if (cm.getActiveNetworkInfo() != null) {
        netState = cm.getActiveNetworkInfo().isAvailable();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return netState;
  }

  public static boolean isWifiConnected(Context context) {
    ConnectivityManager cm =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    } else {
      NetworkInfo[] info = cm.getAllNetworkInfo();
      if (info == null) {
        return false;
      } else {
        for (int i = 0; i < info.length; i++) {
          // The type name must match "WIFI" exactly. The first connected Wi-Fi entry returns true,
          // and an empty array falls through to false.
          if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Usable means a network is available and, when not on Wi-Fi, AppSettings.isMobileFlow allows
   * mobile data. Each false result also shows a short toast.
   */
  public static boolean isNetworkUsable(Context context) {
    boolean state;
    if (isNetworkAvailable(context)) {
      // Mobile data is refused only when Wi-Fi is not connected and the setting disallows it. On
      // Wi-Fi the setting is ignored.
      if (!isWifiConnected(context) && !AppSettings.isMobileFlow()) {
        state = false;
        ToastUtils.showShortToastText(
            "\u5f53\u524d\u7981\u6b62\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc\uff0c\u53ef\u53bb\u901a\u7528\u8bbe\u7f6e\u91cc\u5f00\u542f");
      } else {
        state = true;
      }
    } else {
      state = false;
      ToastUtils.showShortToastText("\u8bf7\u68c0\u67e5\u7f51\u7edc");
    }
    return state;
  }
}
