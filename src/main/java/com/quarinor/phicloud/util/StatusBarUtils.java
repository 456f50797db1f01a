/*
 * Switches status bar icons between dark and light by reflection on vendor-specific window APIs,
 * returning false when those APIs are absent or the window is null. setStatusBarDarkMode sets an
 * extra window flag and then, on API 23 and above, the standard light-status-bar flag.
 * setMeizuStatusBarDarkMode toggles one bit in a hidden LayoutParams field and applies the
 * attributes again.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 使用反射来实现浅色MIUI状态栏
     *
     * @param darkmode setDarkMode
     * @return 是否成功
     */
    public static boolean setStatusBarDarkMode(Activity activity, boolean darkmode) {
        boolean result = true;
        if (activity.getWindow() != null) {
            Class clazz = activity.getWindow().getClass();
            try {
                int darkModeFlag = 0;
                // A missing class or member on other devices throws here, and the catch returns
                // false at once, so the API 23 step below is skipped as well.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // setExtraFlags takes a value and then a mask: (flag, flag) sets the bit, and (0,
                // flag) clears only that bit.
                if (darkmode) {
                    extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);//设置黑色字体
                } else {
                    extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);//清除黑色字体
                }
            } catch (Exception e) {
                return false;
            }
            try {
                // Dark mode also asks for layout under the status bar, while light mode resets all
                // system UI flags to visible. Failures in this block are ignored and the result
                // stays true.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * 修改魅族状态栏字体颜色
     *
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        boolean result = true;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, hence the null target. With a field value of 0b0100
                // and bit 0b0001, dark gives 0b0101 and light gives 0b0100.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Setting the attributes again is what makes the window apply the changed field.
                window.setAttributes(lp);
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}
