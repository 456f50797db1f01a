/*
 * Answers network questions for the app by calling NetworkUtils with the application context, and
 * adds the user's mobile-data setting from AppSettings.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BaseApplication;

/**
 * 网络辅助类
 */
public class NetworkHelper {

    /**
     * 满足任意一条返回true:
     * 1.没网络连接
     * 2.已连接wifi
     * 3.AppSettings.isMobileFlow()为true
     */
    public static boolean isNetworkAllowed(){
        return !NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()) || NetworkUtils.isWifiConnected(BaseApplication.getInstance()) || AppSettings.isMobileFlow();
    }

    /**
     * 是否有可用的网络
     */
    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkAvailable(BaseApplication.getInstance());
    }
}
