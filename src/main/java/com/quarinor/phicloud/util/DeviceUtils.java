package com.quarinor.phicloud.util;

import android.os.Build;

public class DeviceUtils {

    /**
     * get device model
     *
     * @return device model
     */
    public static String getDeviceModel() {
        // Returns the model string exactly as reported by the system build properties.
        return Build.MODEL;
    }

}
