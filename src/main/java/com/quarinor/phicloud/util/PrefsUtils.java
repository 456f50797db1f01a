/*
 * Reads and writes typed values in one private SharedPreferences file. The file is opened lazily
 * and cached in a public static field that every method shares. Each put builds its own editor and
 * commits synchronously, so the call blocks until the write is done. Each get returns the supplied
 * default when the key is absent.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.phicloud.BaseApplication;

/**
 * Every accessor opens the AppConstants.configName file through BaseApplication on first use and
 * keeps it in sharedPreferences. BaseApplication must be ready before any call.
 */
public class PrefsUtils {
  /**
   * The field is public and non-final, so assigning another instance here redirects every later
   * call. The null checks are not synchronized, so two threads may both open the file, and the
   * context returns the same cached instance for the same name.
   */
  public static SharedPreferences sharedPreferences;

  /**
   * 保存在配置文件中
   */
  public static void putInt(String key, int value) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    // commit() writes on the calling thread, and its boolean result is not passed back to the
    // caller.
    sharedPreferences.edit()
        .putInt(key, value)
        .commit();
  }

  /**
   * 保存在配置文件中
   */
  public static void putLong(String key, long value) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    sharedPreferences.edit()
        .putLong(key, value)
        .commit();
  }
  /**
   * 保存在配置文件中
   */
  public static void putString(String key, String value) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    sharedPreferences.edit()
        .putString(key, value)
        .commit();
  }

  /**
   * 保存在配置文件中
   */
  public static void putBoolean(String key, boolean value) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    sharedPreferences.edit()
        .putBoolean(key, value)
        .commit();
  }

  /**
   * 从配置文件中获取
   */
  public static int getInt(String key, int defValue) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    // If the key holds a value of another type, SharedPreferences throws ClassCastException
    // instead of returning defValue.
    return sharedPreferences.getInt(key, defValue);
  }

  /**
   * 从配置文件中获取
   */
  public static long getLong(String key, long defValue) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    return sharedPreferences.getLong(key, defValue);
  }

  /**
   * 从配置文件中获取
   */
  public static String getString(String key, String defValue) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    // defValue may be null, in which case an absent key returns null.
    return sharedPreferences.getString(key, defValue);
  }

  /**
   * 从配置文件中获取
   */
  public static boolean getBoolean(String key, boolean defValue) {
    if (sharedPreferences == null) {
      sharedPreferences = BaseApplication.getInstance()
          .getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
    }
    return sharedPreferences.getBoolean(key, defValue);
  }
}
