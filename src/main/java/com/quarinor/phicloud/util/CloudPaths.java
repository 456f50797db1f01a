/*
 * Stores and reads cloud folder values in preferences through PrefsUtils, each under a key written
 * as its folder path, and returns "" while a key is unset. getKeyBeanByName picks the WeChat
 * image, video or file entry from a file name's extension and pairs the stored value with that
 * entry's key.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.bean.KeyBean;

/**
 * 保存网盘的文件夹路径
 */
public class CloudPaths {

    /**
     * 网盘文件夹路径
     */
    public static String getRootPath() {
        // Every getter falls back to "", so callers cannot tell an unset path from one saved as
        // empty.
        return PrefsUtils.getString("root/file", "");
    }

    public static void setRootPath(String rootPath) {
        PrefsUtils.putString("root/file", rootPath);
    }

    /**
     * 云相册——图片
     */
    public static String getPhotoPath() {
        // This key for the photo folder is the same string that PHOTO_PATH_PREFIX in AppConstants
        // extends with the device model.
        return PrefsUtils.getString("root/file/相册/图片", "");
    }

    public static void setPhotoPath(String photoPath) {
        PrefsUtils.putString("root/file/相册/图片", photoPath);
    }

    /**
     * 云相册——视频
     */
    public static String getVideoPath() {
        return PrefsUtils.getString("root/file/相册/视频", "");
    }

    public static void setVideoPath(String videoPath) {
        PrefsUtils.putString("root/file/相册/视频", videoPath);
    }

    /**
     * 微信备份路径
     */
    public static String getWeChatPath() {
        return PrefsUtils.getString("root/file/微信", "");
    }

    public static void setWeChatPath(String weChatPath) {
        PrefsUtils.putString("root/file/微信", weChatPath);
    }

    /**
     * 通讯录路径
     */
    public static String getContactsPath() {
        return PrefsUtils.getString("root/contacts", "");
    }

    public static void setContactsPath(String contactsPath) {
        PrefsUtils.putString("root/contacts", contactsPath);
    }

    /**
     * 回收站路径
     */
    public static String getRecyclePath() {
        return PrefsUtils.getString("root/recycle", "");
    }

    public static void setRecyclePath(String recyclePath) {
        PrefsUtils.putString("root/recycle", recyclePath);
    }

    public static String getNotesPath() {
        return PrefsUtils.getString("root/file/微信/笔记", "");
    }

    /**
     * Writes the key "root/notes", while getNotesPath reads "root/file/微信/笔记", which is the key
     * setNotesPath writes.
     */
    public static void setNotesRootPath(String recyclePath) {
        PrefsUtils.putString("root/notes", recyclePath);
    }

    public static void setNotesPath(String recyclePath) {
        PrefsUtils.putString("root/file/微信/笔记", recyclePath);
    }

    /**
     * The album root key; clearUser in UserSession does not reset it.
     */
    public static String getAlbumPath() {
        return PrefsUtils.getString("root/file/相册", "");
    }

    public static void setAlbumPath(String albumPath) {
        PrefsUtils.putString("root/file/相册", albumPath);
    }

    /**
     * The WeChat subfolder getters back getKeyBeanByName; each returns "" until its setter has
     * run.
     */
    public static String getWeChatImagePath() {
        return PrefsUtils.getString("root/file/微信/图片", "");
    }

    public static void setWeChatImagePath(String weChatImagePath) {
        PrefsUtils.putString("root/file/微信/图片", weChatImagePath);
    }

    public static String getWeChatVoicePath() {
        return PrefsUtils.getString("root/file/微信/语音", "");
    }

    public static void setWeChatVoicePath(String weChatVoicePath) {
        PrefsUtils.putString("root/file/微信/语音", weChatVoicePath);
    }

    public static String getWeChatVideoPath() {
        return PrefsUtils.getString("root/file/微信/视频", "");
    }

    public static void setWeChatVideoPath(String weChatVideoPath) {
        PrefsUtils.putString("root/file/微信/视频", weChatVideoPath);
    }

    public static String getWeChatFilePath() {
        return PrefsUtils.getString("root/file/微信/文件", "");
    }

    public static void setWeChatFilePath(String weChatFilePath) {
        PrefsUtils.putString("root/file/微信/文件", weChatFilePath);
    }

    public static KeyBean getKeyBeanByName(String name) {

        KeyBean keyBean = null;
        // The suffix starts at the last '.', so "a.b.jpg" gives ".jpg". A name with no '.' gives
        // an empty suffix, and a null name throws.
        int dotIndex = name.lastIndexOf(".");
        String suffixName = dotIndex >= 0 ? name.substring(dotIndex) : "";

        // Matching is exact and case-sensitive: "a.JPG" has the suffix ".JPG", matches no case and
        // goes to the file folder.
        switch (suffixName) {

            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".bmp":
            case ".gif":
                // The second argument is the preference key itself, the same string
                // getWeChatImagePath reads.
                keyBean = new KeyBean(getWeChatImagePath(), "root/file/微信/图片");
                break;

            case ".mp4":
            case ".m3u8":
                keyBean = new KeyBean(getWeChatVideoPath(), "root/file/微信/视频");
                break;
            // ".amr" and ".txt" have no body and fall through into default, so they get the same
            // file folder as any unlisted suffix, including a name with no '.'.
            case ".amr":
            case ".txt":

            default:
                keyBean = new KeyBean(getWeChatFilePath(), "root/file/微信/文件");
                break;

        }
        // Never null, because every path through the switch assigns a KeyBean.
        return keyBean;
    }
}
