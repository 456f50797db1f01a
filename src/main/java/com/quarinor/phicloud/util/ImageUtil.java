package com.quarinor.phicloud.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quarinor.phicloud.BaseApplication;

import java.io.File;

/**
 * 用 Glide 加载图片，以及 Glide 缓存的大小与清除。磁盘缓存在 AppSettings.glideCacheDir（见 GlideCache）。
 */
public class ImageUtil {

    /**
     * Loads a url or local path; defaultResId shows while loading and when loading fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId) {
        Glide.with(context).load(url).placeholder(defaultResId).error(defaultResId).into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImageWithPlaceholders(Context context, String url, ImageView imageView,
                                                 int placeholderResId, int errorResId) {
        Glide.with(context).load(url).placeholder(placeholderResId).error(errorResId).into(imageView);
    }

    /**
     * 磁盘缓存的大小，如 "1.50MB"
     */
    public static String getCacheSize() {
        return FileUtil.formatSize(sizeOf(new File(AppSettings.glideCacheDir)));
    }

    /**
     * Deletes the files of the disk cache right away, on the calling thread.
     */
    public static void clearCacheFiles() {
        deleteContents(new File(AppSettings.glideCacheDir));
    }

    /**
     * 清除内存缓存，须在主线程调用
     */
    public static void clearGlideMemory() {
        Glide.get(BaseApplication.getInstance()).clearMemory();
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
