package com.quarinor.phicloud.util;

/**
 * 当前电量（百分比），由 BackupService 在收到电量变化的广播时写入，备份条件判断时读取。
 * Until the first broadcast arrives the level counts as full.
 */
public class BatteryInfo {
    public static int batteryLevel = 100;
}
