package com.quarinor.phicloud;

/**
 * App-wide flags.
 */
public class Constants {

    /**
     * When set, the home screen opens the VIP page on start; the VIP page clears it.
     */
    public static boolean needShowVip = false;
}
