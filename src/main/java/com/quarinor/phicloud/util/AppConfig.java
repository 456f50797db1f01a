package com.quarinor.phicloud.util;

/**
 * Preference keys of the chosen photo and video backup folders, as the phone backup screen reads
 * them. They hold the same values as the other names of these keys in AppConstants.
 */
public class AppConfig {
    public static String KEY_IMAGE_BACKUP_FOLDER = "backup_image_folder_path";
    public static String KEY_VIDEO_BACKUP_FOLDER = "backup_video_folder_path";
}
