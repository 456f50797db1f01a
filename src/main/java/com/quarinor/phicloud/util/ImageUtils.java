/*
 * Turns bitmaps into JPEG files on external storage and loads images back at reduced size. Each
 * save method first shrinks the bitmap to about 100,000 pixels and checks that storage is mounted,
 * showing a toast and returning an empty string if not. It then writes at quality 100 and recycles
 * what it wrote. Temp files carry a Tmp_ prefix and sit in the Glide cache directory, where they
 * are cleared before each new temp save. decodeSampledBitmap chains getExifRotation and
 * rotateBitmap to give upright previews, and the picker helpers start activities with request
 * codes 101 (gallery) and 100 (camera).
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * Holds the last path returned by saveBitmapWithName or saveBitmapToCacheDir, shared by both;
     * tempPath holds the last temp-file path.
     */
    private static String outputPath;
    private static String tempPath;

    public static int getExifRotation(String path) {
        // Only the three rotate tags change the angle, so normal, flipped or unknown orientations,
        // and a file that cannot be read, all give 0.
        int angle = 0;
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(path);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    private static Bitmap scaleDownBitmap(Bitmap bitmap) {
        double MAX_NUM_PIXELS = 100000;
        // The per-side limit is sqrt(100000), about 316.2. A 1000x500 bitmap gives ratios 0.316
        // and 0.632, is scaled by 0.316 and becomes about 316x158. A 300x300 bitmap is returned as
        // the same object.
        if (bitmap.getWidth() > Math.sqrt(MAX_NUM_PIXELS) || bitmap.getHeight() > Math.sqrt(MAX_NUM_PIXELS)) {
            // The smaller of the two ratios is taken, so the result is sized by its longer side.
            double scaleRate = Math.min(Math.sqrt(MAX_NUM_PIXELS) / bitmap.getWidth(),
                    Math.sqrt(MAX_NUM_PIXELS) / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale((float) scaleRate, (float) scaleRate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        if (source == null) {
            return null;
        }
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        // For 90 or 270 degrees the output has width and height swapped, because createBitmap
        // sizes it to the rotated bounds.
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
    }

    public static String createImageFileName() {
        Date d = new Date(System.currentTimeMillis());
        // The quoted IMG is a literal, so names are IMG_ plus eight date digits, an underscore and
        // six time digits. With one-second resolution, two calls in the same second give the same
        // name.
        SimpleDateFormat sdf = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return sdf.format(d) + ".jpg";
    }

    public static String saveBitmapToTempFile(Context context, Bitmap mBitmap) {
        mBitmap = scaleDownBitmap(mBitmap);
        // Scaling has already run, so it happens even when nothing is saved. On failure the empty
        // string is both stored in tempPath and returned.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showLongToast("sd\u5361\u4e0d\u5b58\u5728\uff01");
            String filePath = context.getCacheDir().getAbsolutePath();
            tempPath = "";
            return tempPath;
        }

        String path = AppSettings.glideCacheDir;
        File dir = new File(path);
        dir.mkdirs();
        // Earlier Tmp_ files anywhere under the directory are deleted first, so a path returned by
        // an earlier call no longer points to a file.
        deleteTempFiles(dir);

        tempPath = path + "Tmp_" + createImageFileName();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tempPath);
            // Quality 100 is the JPEG maximum; file size is kept down by the earlier pixel
            // scaling, not by compression.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // Recycling frees the pixels at once. When no scaling was needed, this is the
                // caller's own bitmap, which can no longer be drawn.
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        // The path is returned even if opening the stream failed and no file was written.
        return tempPath;
    }

    public static String saveBitmapWithName(Context context, String filename, Bitmap mBitmap) {
        mBitmap = scaleDownBitmap(mBitmap);
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showLongToast("sd\u5361\u4e0d\u5b58\u5728\uff01");
            String filePath = context.getCacheDir().getAbsolutePath();
            outputPath = "";
            return outputPath;
        }

        outputPath = AppSettings.avatarDir + filename;
        File file = new File(outputPath);
        // An existing file of the same name is removed first, so saving the same filename again
        // replaces the earlier image.
        if(file.exists()){
            file.delete();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputPath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                // Unlike the other two save methods, this one checks isRecycled before recycling.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputPath;
    }

    public static String saveBitmapToCacheDir(Context context, Bitmap mBitmap) {
        mBitmap = scaleDownBitmap(mBitmap);

        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            ToastUtils.showLongToast("sd\u5361\u4e0d\u5b58\u5728\uff01");
            String filePath = context.getCacheDir().getAbsolutePath();
            outputPath = "";
            return outputPath;
        }

        String path = AppSettings.glideCacheDir;
        File dir = new File(path);
        dir.mkdirs();

        // These names have no Tmp_ prefix, so files saved here survive deleteTempFiles.
        outputPath = path + createImageFileName();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(outputPath);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (mBitmap != null) {
                    mBitmap.recycle();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputPath;
    }

    public static void openGalleryPicker(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 101 lets the activity's onActivityResult tell a gallery pick from a camera
        // capture, which uses 100.
        activity.startActivityForResult(intent, 101);
    }

    public static void openCamera(Activity activity) {
        // Any exception while starting the capture, such as no app handling the intent, is caught
        // and reported by a toast instead of propagating.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShortToastText("\u6253\u5f00\u76f8\u673a\u5931\u8d25");
        }
    }

    public static void deleteTempFiles(File dir) {
        // Only regular files whose name contains Tmp_ anywhere are deleted; directories are
        // recursed into but never removed.
        if (dir.isFile() && dir.getName().contains("Tmp_")) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when a directory cannot be read, so this guard also ends the
            // recursion there.
            if (files == null || files.length == 0) {
                return;
            }
            for (File file : files) {
                deleteTempFiles(file);
            }
        }
    }

    public static final Bitmap decodeSampledBitmap(String imagePath) {
        int targetSize = 320;
        int rotation = getExifRotation(imagePath);

        // 先只读取尺寸，再按目标高度计算inSampleSize解码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        // The sample size comes from the height alone, truncated. A 4000-high image gives 4000/320
        // = 12.5, so 12; anything under 320 high gives 0, which is raised to 1. The decoder may
        // round the value down to a power of two.
        int scale = (int) (options.outHeight / (float) targetSize);
        options.inSampleSize = (scale > 0) ? scale : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // A missing or undecodable file returns null here, before any rotation.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Rotation comes after sampling, so sampling used the stored height, not the upright one.
        bitmap = ImageUtils.rotateBitmap(bitmap, rotation);
        return bitmap;
    }
}
