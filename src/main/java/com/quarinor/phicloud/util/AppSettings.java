/*
 * Reads and writes app settings through PrefsUtils under string keys held in static public fields,
 * and holds fixed storage directories on external storage. The keys start as bare names. initKeys
 * rewrites most of them, plus four keys in AppConstants, with the current user id as a prefix, so
 * each getter and setter pair then reaches that user's entry. Every getter passes a default to
 * PrefsUtils: most flags default to false, but the Wi-Fi-only and first-time flags default to
 * true.
 */
package com.quarinor.phicloud.util;

import android.os.Environment;

public class AppSettings {
    /**
     * Each key field starts as its bare name until initKeys reassigns it, so a read or write made
     * before that call goes to the shared, unprefixed entry.
     */
    public static String downloadPathKey = "download_path";
    public static String voiceReminderKey = "voice_reminder";
    public static String msgReminderKey = "msg_reminder";
    public static String vibrationReminderKey = "vibration_reminder";
    public static String mobileFlowKey = "mobile_flow";
    public static String autoBackupPhotoKey = "auto_backup_photo";
    public static String autoBackupVideoKey = "auto_backup_video";
    public static String backupOnlyInWifiKey = "backup_only_in_wifi";
    public static String autoPauseBackupByChargeKey = "auto_pause_backup_by_charge";
    public static String quotaTotalKey = "quota_total";
    public static String quotaUsedKey = "quota_used";
    public static String autoWxPhotoKey = "auto_wx_photo";
    public static String autoWxVideoKey = "auto_wx_video";
    public static String autoWxFileKey = "auto_wx_file";
    public static String wxBackupOnlyInWifiKey = "wx_backup_only_in_wifi";
    public static String wxBackupByChargeKey = "wx_backup_by_charge";
    public static String skipPvGuideKey = "is_skip_pv_guide";
    public static String serialKey = "serial";
    /**
     * Built once at class load from the external storage root. Each ends with a slash, so callers
     * append a file name directly. initKeys leaves these directories alone, so all users share
     * them.
     */
    public static String downloadDir = Environment.getExternalStorageDirectory() + "/PhiBox/download/";
    public static String avatarDir = Environment.getExternalStorageDirectory() + "/PhiBox/avatar/";
    public static String glideCacheDir = Environment.getExternalStorageDirectory() + "/PhiBox/GlideCache/";
    /**
     * Derived from avatarDir's value at class load, so a later change to avatarDir does not update
     * this path.
     */
    public static String smsVcfPath = avatarDir + "sms.vcf";
    public static String transferImgKey = "transfer_img";
    /**
     * initKeys never reassigns this key, so the token stamp stays a single entry shared by every
     * user.
     */
    public static String tokenStampKey = "token_stamp";

    public static String firstLoginOnKey = "is_first_login_on";
    public static String firstPhotoPickKey = "is_first_photo_pick";
    public static String firstVideoPickKey = "is_first_video_pick";
    /**
     * Null until initKeys runs; after that it is the user id followed by an underscore.
     */
    public static String userPrefix;

    // init userPrefix to make keys of preferences different for multiple users.
    public static void initKeys() {
        // Each key is rebuilt from its literal suffix, not from its current value, so a second
        // call after a user switch gives 42_download_path for id 42 instead of stacking prefixes.
        // A null id yields the prefix null_ through string concatenation.
        userPrefix = UserSession.getUserId() + "_";
        downloadPathKey = userPrefix + "download_path";
        voiceReminderKey = userPrefix + "voice_reminder";
        msgReminderKey = userPrefix + "msg_reminder";
        vibrationReminderKey = userPrefix + "vibration_reminder";
        mobileFlowKey = userPrefix + "mobile_flow";
        autoBackupPhotoKey = userPrefix + "auto_backup_photo";
        autoBackupVideoKey = userPrefix + "auto_backup_video";
        backupOnlyInWifiKey = userPrefix + "backup_only_in_wifi";
        autoPauseBackupByChargeKey = userPrefix + "auto_pause_backup_by_charge";
        quotaTotalKey = userPrefix + "quota_total";
        quotaUsedKey = userPrefix + "quota_used";
        autoWxPhotoKey = userPrefix + "auto_wx_photo";
        autoWxVideoKey = userPrefix + "auto_wx_video";
        autoWxFileKey = userPrefix + "auto_wx_file";
        wxBackupOnlyInWifiKey = userPrefix + "wx_backup_only_in_wifi";
        wxBackupByChargeKey = userPrefix + "wx_backup_by_charge";
        skipPvGuideKey = userPrefix + "is_skip_pv_guide";
        serialKey = userPrefix + "serial";

        transferImgKey = userPrefix + "transfer_img";
        firstLoginOnKey = userPrefix + "is_first_login_on";
        firstPhotoPickKey = userPrefix + "is_first_photo_pick";
        firstVideoPickKey = userPrefix + "is_first_video_pick";

        // The backup folder and count keys live in AppConstants but are prefixed here too, so they
        // follow the current user along with the rest.
        AppConstants.BACKUP_IMAGE_FOLDER_PATH_KEY = userPrefix + "backup_image_folder_path";
        AppConstants.BACKUP_VIDEO_FOLDER_PATH_KEY = userPrefix + "backup_video_folder_path";
        AppConstants.BACKUP_IMAGE_COUNT_KEY = userPrefix + "backup_image_count";
        AppConstants.BACKUP_VIDEO_COUNT_KEY = userPrefix + "backup_video_count";
    }

    /**
     * Stored under serialKey, which is per user once initKeys has run. getSerial reads it back
     * with default 0.
     */
    public static void setSerial(int serial) {
        PrefsUtils.putInt(serialKey, serial);
    }

    public static void setTokenStamp(long stamp) {
        PrefsUtils.putLong(tokenStampKey, stamp);
    }

    public static String getDownloadPath() {
        // downloadDir is passed as the default, so the shared download directory is used until a
        // path is stored for this key.
        return PrefsUtils.getString(downloadPathKey, downloadDir);
    }

    public static void setDownloadPath(String path) {
        PrefsUtils.putString(downloadPathKey, path);
    }

    public static boolean isMobileFlow() {
        return PrefsUtils.getBoolean(mobileFlowKey, false);
    }

    public static void setMobileFlow(boolean b) {
        PrefsUtils.putBoolean(mobileFlowKey, b);
    }

    public static boolean isAutoBackupPhoto() {
        return PrefsUtils.getBoolean(autoBackupPhotoKey, false);
    }

    public static void setAutoBackupPhoto(boolean b) {
        PrefsUtils.putBoolean(autoBackupPhotoKey, b);
    }

    public static boolean isAutoBackupVideo() {
        return PrefsUtils.getBoolean(autoBackupVideoKey, false);
    }

    public static void setAutoBackupVideo(boolean b) {
        PrefsUtils.putBoolean(autoBackupVideoKey, b);
    }

    public static boolean isBackupOnlyInWifi() {
        // Defaults to true, unlike the other backup flags, which default to false.
        return PrefsUtils.getBoolean(backupOnlyInWifiKey, true);
    }

    public static void setBackupOnlyInWifi(boolean b) {
        PrefsUtils.putBoolean(backupOnlyInWifiKey, b);
    }

    public static boolean isAutoPauseBackupByCharge() {
        return PrefsUtils.getBoolean(autoPauseBackupByChargeKey, false);
    }

    public static void setAutoPauseBackupByCharge(boolean b) {
        PrefsUtils.putBoolean(autoPauseBackupByChargeKey, b);
    }

    public static String getQuotaTotal() {
        // Quota values are stored and returned as strings, and the default is the string "0", so a
        // caller needing a number must parse it.
        return PrefsUtils.getString(quotaTotalKey, "0");
    }

    public static void setQuotaTotal(String total) {
        PrefsUtils.putString(quotaTotalKey, total);
    }

    public static String getQuotaUsed() {
        return PrefsUtils.getString(quotaUsedKey, "0");
    }

    public static void setQuotaUsed(String used) {
        PrefsUtils.putString(quotaUsedKey, used);
    }

    public static boolean isAutoWxPhoto() {
        return PrefsUtils.getBoolean(autoWxPhotoKey, false);
    }

    public static void setAutoWxPhoto(boolean auto) {
        PrefsUtils.putBoolean(autoWxPhotoKey, auto);
    }

    public static boolean isAutoWxVideo() {
        return PrefsUtils.getBoolean(autoWxVideoKey, false);
    }

    public static void setAutoWxVideo(boolean auto) {
        PrefsUtils.putBoolean(autoWxVideoKey, auto);
    }

    public static boolean isAutoWxFile() {
        return PrefsUtils.getBoolean(autoWxFileKey, false);
    }

    public static void setAutoWxFile(boolean auto) {
        PrefsUtils.putBoolean(autoWxFileKey, auto);
    }

    public static boolean isWxBackupOnlyInWifi() {
        // Defaults to true, matching isBackupOnlyInWifi.
        return PrefsUtils.getBoolean(wxBackupOnlyInWifiKey, true);
    }

    public static void setWxBackupOnlyInWifi(boolean onlyWifi) {
        PrefsUtils.putBoolean(wxBackupOnlyInWifiKey, onlyWifi);
    }

    public static boolean isWxBackupByCharge() {
        return PrefsUtils.getBoolean(wxBackupByChargeKey, false);
    }

    public static void setWxBackupByCharge(boolean byCharge) {
        PrefsUtils.putBoolean(wxBackupByChargeKey, byCharge);
    }

    public static boolean isSkipPvGuide() {
        return PrefsUtils.getBoolean(skipPvGuideKey, false);
    }

    public static void setSkipPvGuide(boolean skip) {
        PrefsUtils.putBoolean(skipPvGuideKey, skip);
    }

    public static int getSerial() {
        return PrefsUtils.getInt(serialKey, 0);
    }

    public static void setTransferImg(boolean transferImg) {
        PrefsUtils.putBoolean(transferImgKey, transferImg);
    }

    public static boolean isTransferImg() {
        return PrefsUtils.getBoolean(transferImgKey, false);
    }

    public static long getTokenStamp() {
        // 0L means no stamp has been stored; the key is the shared, unprefixed one.
        return PrefsUtils.getLong(tokenStampKey, 0L);
    }

    public static boolean isFirstLoginOn() {
        // The three first-time flags default to true, so each reads true for a user until its
        // setter stores false under that user's key.
        return PrefsUtils.getBoolean(firstLoginOnKey, true);
    }

    public static void setFirstLoginOn(boolean b) {
        PrefsUtils.putBoolean(firstLoginOnKey, b);
    }

    public static boolean isFirstPhotoPick() {
        return PrefsUtils.getBoolean(firstPhotoPickKey, true);
    }

    public static void setFirstPhotoPick(boolean b) {
        PrefsUtils.putBoolean(firstPhotoPickKey, b);
    }

    public static boolean isFirstVideoPick() {
        return PrefsUtils.getBoolean(firstVideoPickKey, true);
    }

    public static void setFirstVideoPick(boolean b) {
        PrefsUtils.putBoolean(firstVideoPickKey, b);
    }
}
