/*
 * Decides whether a backup may start now, based on network availability, the charge switch
 * together with battery level, the WiFi-only switch and the mobile data switch, and can show a
 * toast giving the reason it may not. Three methods read the gallery settings
 * (isAutoPauseBackupByCharge, isBackupOnlyInWifi) and three read the WeChat ones
 * (isWxBackupByCharge, isWxBackupOnlyInWifi); all share isMobileFlow and BatteryInfo.batteryLevel.
 * All six run the checks in the same order, which is network, then battery when the charge switch
 * is on, then WiFi-only, then mobile data, and they differ only in which failures show a toast.
 * Each returns true only when no check fails.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BaseApplication;

/**
 * 备份条件判断
 */
public class BackupConditions {
    /**
     * 对备份条件的判断，并在不满足条件时弹出提示（移动流量未开启时不提示）
     *
     * @return true 为可以执行备份，false 为不可以执行备份
     */
    public static boolean checkBackupWithToast() {
        // Checked first: without any network every variant returns false, whatever the other
        // switches hold.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            // With the charge switch on, only the battery level gates the backup; whether the
            // device is actually charging is not read here. With the switch off, the battery is
            // not checked at all, so 5% still allows a backup.
            if (AppSettings.isAutoPauseBackupByCharge()) {// 充电时备份开关被开
                // The threshold is inclusive: 15 passes, while 14 fails and shows the low-battery
                // toast.
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            // Shown only while SHOW_WIFI_TOAST is false, so setting the flag to
                            // true keeps this check quiet; the result is false either way.
                            if (!AppConstants.SHOW_WIFI_TOAST) {
                                ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                            }
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            // Off WiFi with WiFi-only switched off, mobile data decides: on a
                            // mobile network with isMobileFlow false this returns false, and this
                            // variant shows no toast for it.
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    ToastUtils.showShortToastText("电量低于15%，暂停备份");
                    // This variant always shows the low-battery toast, unlike the WiFi-only case.
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        if (!AppConstants.SHOW_WIFI_TOAST) {
                            ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                        }
                        // Returned whether or not the toast appeared; isMobileFlow is not
                        // consulted when WiFi-only is on, so allowing mobile data never lets this
                        // case pass.
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            return false;
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShortToastText("请检查网络");
            return false;
        }
        return true;
    }

    /**
     * 对备份条件的判断，不弹出提示
     */
    public static boolean checkBackupSilently() {
        // Makes the same decisions as checkBackupWithToast but shows no toast on any path.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            if (AppSettings.isAutoPauseBackupByCharge()) {// 充电时备份开关被开
                // With the charge switch on, a battery level of 14 returns false here without a
                // message.
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        // Any network other than WiFi fails here unless isMobileFlow is true.
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 对备份条件的判断，并在不满足条件时弹出提示（WiFi 提示总是弹出，移动流量未开启时不提示）
     */
    public static boolean checkWifiBackupWithToast() {
        // Makes the same decisions as checkBackupWithToast on the WeChat settings, but the WiFi-only
        // toast is shown whatever SHOW_WIFI_TOAST holds.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            // Reads the WeChat charge and WiFi-only switches, while the mobile data switch is the
            // same one the gallery checks use.
            if (AppSettings.isWxBackupByCharge()) {// 充电时备份开关被开
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            // No toast when mobile data is off; for the WeChat settings, only
                            // checkBackupAndShowAllToasts reports that case.
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    ToastUtils.showShortToastText("电量低于15%，暂停备份");
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            return false;
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShortToastText("请检查网络");
            return false;
        }
        // True also covers a non-WiFi network with WiFi-only off and isMobileFlow true.
        return true;
    }

    /**
     * 对备份条件的判断，不弹出提示
     */
    public static boolean checkWifiBackupSilently() {
        // Its decisions match checkBackupSilently, on the WeChat settings.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            // Gated by the WeChat charge switch; BatteryInfo.batteryLevel is the same shared field
            // the gallery checks read.
            if (AppSettings.isWxBackupByCharge()) {// 充电时备份开关被开
                // Uses the same 15% threshold as the gallery checks; below it this returns false
                // with no message.
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    // With the WeChat WiFi-only switch on and no WiFi connection, this returns
                    // false silently, even when mobile data is allowed.
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * 对备份条件的判断，并在不满足条件时弹出提示
     *
     * @return true 为可以执行备份，false 为不可以执行备份
     */
    public static boolean checkBackupAndShowMobileToast() {
        // Uses the gallery settings and shows a toast for every failure, including the mobile data
        // case that checkBackupWithToast leaves silent, with the WiFi-only toast shown regardless
        // of SHOW_WIFI_TOAST.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            if (AppSettings.isAutoPauseBackupByCharge()) {// 充电时备份开关被开
                // The battery is checked before the network type, so at 10% on WiFi the result is
                // the low-battery toast and false.
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                // Reached only off WiFi, with WiFi-only off and mobile data
                                // switched off; the toast names the mobile data setting as the
                                // cause.
                                ToastUtils.showShortToastText("当前设置手机移动流量未开启");
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    ToastUtils.showShortToastText("电量低于15%，暂停备份");
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    // With the charge switch off, a device on mobile data with isMobileFlow true
                    // passes straight to true here, even at 5% battery.
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            ToastUtils.showShortToastText("当前设置手机移动流量未开启");
                            return false;
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShortToastText("请检查网络");
            return false;
        }
        return true;
    }

    /**
     * 对备份条件的判断，并在不满足条件时弹出提示
     *
     * @return true 为可以执行备份，false 为不可以执行备份
     */
    public static boolean checkBackupAndShowAllToasts() {
        // The decisions and toasts are the same as in checkBackupAndShowMobileToast, on the WeChat
        // settings.
        if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {// 网络可用

            if (AppSettings.isWxBackupByCharge()) {// 充电时备份开关被开
                if (BatteryInfo.batteryLevel >= 15) {// 电量不低于 15%
                    // 判断 “只在WiFi下备份” 的开关
                    if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                        // Off WiFi with the WeChat WiFi-only switch on, this returns false before
                        // mobile data is looked at.
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                            ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                            return false;
                        }
                    } else {// 只在WiFi下备份未开启
                        if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                            if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                                ToastUtils.showShortToastText("当前设置手机移动流量未开启");
                                return false;
                            }
                        }
                    }
                } else {// 电量小于 15%
                    ToastUtils.showShortToastText("电量低于15%，暂停备份");
                    return false;
                }
            } else {// 充电时备份开关被关
                // 判断 只在Wifi下备份
                if (AppSettings.isWxBackupOnlyInWifi()) {// 只在WiFi下备份被开
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 并且不在连接Wifi
                        ToastUtils.showShortToastText("当前备份设置仅在WiFi下开启");
                        return false;
                    }
                } else {// 只在WiFi下备份没开
                    // Worked case: WeChat charge switch off, WiFi-only off, on mobile data with
                    // isMobileFlow false gives this toast and false.
                    if (!NetworkUtils.isWifiConnected(BaseApplication.getInstance())) {// 没连接Wifi
                        if (!AppSettings.isMobileFlow()) {// 不在移动流量下
                            ToastUtils.showShortToastText("当前设置手机移动流量未开启");
                            return false;
                        }
                    }
                }
            }
        } else {
            ToastUtils.showShortToastText("请检查网络");
            return false;
        }
        // Reached when every check that applies has passed.
        return true;
    }
}
