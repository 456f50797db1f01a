/*
 * Stand-in for MediaStoreHelper of the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: queries MediaStore images or videos off the main thread, groups them by bucket
 * (newest first) behind an "ALL" directory holding every item, and hands the list to the callback
 * on the main thread. With checkExists, items whose file is gone (MediaStore can lag behind
 * deletions) are left out.
 */
package com.awen.photo.photopick.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.awen.photo.photopick.bean.PhotoDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreHelper {
    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> directories);
    }

    private static final String ALL_ID = "ALL";

    public static void getPhotoDirs(Context context, PhotosResultCallback callback) {
        getPhotoDirs(context, callback, true);
    }

    public static void getPhotoDirs(Context context, PhotosResultCallback callback, boolean checkExists) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "所有图片", checkExists, callback);
    }

    public static void getVideoDirs(Context context, PhotosResultCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, "所有视频", true, callback);
    }

    private static void load(Context context, final Uri uri, final String bucketIdColumn,
                             final String bucketNameColumn, final String allName, final boolean checkExists,
                             final PhotosResultCallback callback) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoDirectory> directories = query(appContext, uri, bucketIdColumn, bucketNameColumn, allName,
                        checkExists);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResultCallback(directories);
                    }
                });
            }
        }, "MediaStoreHelper").start();
    }

    private static List<PhotoDirectory> query(Context context, Uri uri, String bucketIdColumn,
                                              String bucketNameColumn, String allName, boolean checkExists) {
        PhotoDirectory all = new PhotoDirectory(ALL_ID, allName);
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.MediaColumns.DATA, bucketIdColumn, bucketNameColumn};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path) || (checkExists && !new File(path).exists())) {
                    continue;
                }
                String bucketId = cursor.getString(1);
                String bucketName = cursor.getString(2);
                if (bucketId == null) {
                    bucketId = "";
                }
                PhotoDirectory directory = buckets.get(bucketId);
                if (directory == null) {
                    directory = new PhotoDirectory(bucketId, bucketName != null ? bucketName : "");
                    buckets.put(bucketId, directory);
                }
                directory.addPhoto(path);
                all.addPhoto(path);
            }
        } catch (RuntimeException e) {
            Log.e("MediaStoreHelper", "query " + uri + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<PhotoDirectory> result = new ArrayList<>();
        result.add(all);
        result.addAll(buckets.values());
        return result;
    }
}
