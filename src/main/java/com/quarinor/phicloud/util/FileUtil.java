/*
 * Static helpers used across the app. Byte counts and rates become short display strings, and file
 * names map to MIME types and WeChat categories through getExtension and the MIME_TYPES table
 * filled in the static block. Uris resolve to file paths by querying the data column. WeChat's
 * storage folder is walked to fill two data managers, sharing the counter field and
 * AppConstants.isScanning with callers; scanDownloadDirs sets counter only after both download
 * folders are walked.
 */
package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件相关的工具：大小与速度的格式化、MIME 类型、删除、路径，以及微信目录的扫描
 */
public class FileUtil {

    /**
     * Number of image files found by the last scanDownloadDirs.
     */
    public static int counter = 0;

    /**
     * Binary units: each step is 1024 times the last, so 1 MB here is 1,048,576 bytes.
     */
    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 扩展名（小写，不带点）对应的 MIME 类型
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

    static {
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("webp", "image/webp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mkv", "video/x-matroska");
        MIME_TYPES.put("flv", "video/x-flv");
        MIME_TYPES.put("wmv", "video/x-ms-wmv");
        MIME_TYPES.put("rmvb", "application/vnd.rn-realmedia-vbr");
        MIME_TYPES.put("m3u8", "application/x-mpegURL");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("aac", "audio/aac");
        MIME_TYPES.put("m4a", "audio/mp4");
        MIME_TYPES.put("ogg", "audio/ogg");
        MIME_TYPES.put("flac", "audio/flac");
        MIME_TYPES.put("wma", "audio/x-ms-wma");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("log", "text/plain");
        MIME_TYPES.put("xml", "text/xml");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("vcf", "text/x-vcard");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("zip", "application/zip");
        MIME_TYPES.put("rar", "application/x-rar-compressed");
        MIME_TYPES.put("7z", "application/x-7z-compressed");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
    }

    /**
     * 格式化文件大小，如 512B、1.50KB、2.00MB、1.25GB
     */
    public static String formatSize(long size) {
        // Each branch divides by the largest unit below the size. For example, 1536 bytes is under
        // MB, so 1536/1024 = 1.5 prints as 1.50KB. Plain bytes have no decimals.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        } else {
            return df.format((double) size / GB) + "GB";
        }
    }

    /**
     * 格式化为整数的大小，如 10GB、500MB、2T（与会员页的 2T、5T 一致）
     */
    public static String formatSizeInt(Long size) {
        // size must not be null, because it is unboxed here.
        long value = size.longValue();
        // Pattern "0" rounds to a whole number using DecimalFormat's default half-even mode, so
        // 1.5 GB (1,610,612,736 bytes) prints as 2GB.
        DecimalFormat df = new DecimalFormat("0");
        if (value < KB) {
            return value + "B";
        } else if (value < MB) {
            return df.format((double) value / KB) + "KB";
        } else if (value < GB) {
            return df.format((double) value / MB) + "MB";
        } else if (value < GB * 1024) {
            return df.format((double) value / GB) + "GB";
        } else {
            // Sizes of 1024 GB and above take a T suffix; 2 × 1024⁴ bytes prints as 2T.
            return df.format((double) value / GB / 1024) + "T";
        }
    }

    /**
     * 传输速度：bytes 字节用了 millis 毫秒，如 "120KB/S"、"1.50MB/S"
     */
    public static String formatSpeed(long bytes, long millis) {
        // Converts to bytes per second. For example, 3,000,000 bytes over 2000 ms is 1,500,000,
        // which is at least MB, so it prints as 1.43MB/S. Zero or negative millis gives 0KB/S.
        long perSecond = millis > 0 ? bytes * 1000 / millis : 0;
        if (perSecond < MB) {
            // Integer division drops the remainder: 123,000 bytes per second gives 120KB/S.
            return perSecond / KB + "KB/S";
        }
        return new DecimalFormat("0.00").format((double) perSecond / MB) + "MB/S";
    }

    /**
     * 传输速度，rate 为每毫秒的字节数
     */
    public static String formatTransferRate(long rate) {
        // With millis of 1, formatSpeed multiplies the per-millisecond rate by 1000 to get bytes
        // per second.
        return formatSpeed(rate, 1);
    }

    private static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // No dot, or a trailing dot, gives an empty extension that matches no MIME_TYPES key. Only
        // the last dot counts, so "a.tar.gz" gives "gz".
        if (dot < 0 || dot == name.length() - 1) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * 按文件扩展名得到 MIME 类型，未知的扩展名得到通配的类型
     */
    public static String resolveMimeType(File file) {
        String mime = MIME_TYPES.get(getExtension(file.getName()));
        return mime != null ? mime : "*/*";
    }

    /**
     * 用系统的扩展名表得到 MIME 类型，查不到时同 resolveMimeType
     */
    public static String getMimeTypeByName(String name) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(name));
        if (TextUtils.isEmpty(mime)) {
            mime = resolveMimeType(new File(name));
        }
        return mime;
    }

    public static boolean isMediaMimeType(String mime) {
        return mime != null && (mime.startsWith("image/") || mime.startsWith("video/") || mime.startsWith("audio/"));
    }

    public static boolean isAudioFile(String name) {
        return resolveMimeType(new File(name)).startsWith("audio/");
    }

    /**
     * 微信文件的分类："image"、"video"、"amr"（语音）或 "other"
     */
    public static String getMediaCategory(String name) {
        String ext = getExtension(name);
        // amr is checked before the MIME lookup because the table maps it to audio/amr, which
        // would otherwise fall to "other".
        if (ext.equals("amr")) {
            return "amr";
        }
        String mime = resolveMimeType(new File(name));
        if (mime.startsWith("image/")) {
            return "image";
        } else if (mime.startsWith("video/")) {
            return "video";
        }
        return "other";
    }

    /**
     * 删除文件，删除了已有的文件时返回 true
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // A missing file returns false, and so does a directory that still has entries, since
        // delete fails on it.
        return file.exists() && file.delete();
    }

    /**
     * 先改名再删除，随后在同一路径新建文件时不会碰到尚未释放的旧文件
     */
    public static boolean deleteByRename(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        // The timestamp suffix keeps the renamed file apart from the original path. If the rename
        // fails, the file is deleted where it is.
        File renamed = new File(path + "." + System.currentTimeMillis() + ".del");
        if (file.renameTo(renamed)) {
            return renamed.delete();
        }
        return file.delete();
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5
        // = 5.0, which gives 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 由 Uri 得到本地文件路径，得不到时返回 null
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Storage-framework document Uris are decoded per provider, because external storage,
        // downloads and media each encode the document id differently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                // An id like primary:DCIM/a.jpg becomes the primary storage root plus DCIM/a.jpg.
                // Ids on any other volume return null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A raw: id already holds the file path after its four-character prefix.
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                try {
                    // Numeric download ids are looked up as rows of the public downloads table; a
                    // non-numeric id returns null.
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return queryDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // The part after the colon selects the row by _id in the chosen media table, so
                // image:42 queries row 42 of Images.
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the DATA column is requested, and the first row's value is returned. Any
            // exception is printed and gives null, and the cursor is closed on every path.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 存储卷的根目录：removable 为 false 时是内置存储，为 true 时是可移除的存储卡；没有时返回 null
     */
    public static String getVolumePath(Context context, boolean removable) {
        if (!removable) {
            // The built-in volume is taken to be the primary external storage directory.
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 of getExternalFilesDirs is the primary volume, so the search starts at 1 and
        // returns the first removable one.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // The app-specific tail is cut off to give the volume root:
                // /storage/XXXX-XXXX/Android/data/pkg/files becomes /storage/XXXX-XXXX.
                int index = path.indexOf("/Android/data/");
                return index > 0 ? path.substring(0, index) : path;
            }
        }
        return null;
    }

    public static byte[] sha1Bytes(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Returns the raw 20-byte SHA-1 of the UTF-8 bytes, not a hex string.
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    }

    /**
     * 用户 id 的 MD5，32 位小写十六进制
     */
    public static String md5OfId(String id) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255, so %02x always gives two
                // digits; byte -1 becomes "ff".
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 support is required of every Java platform, so these checked
            // exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 等待文件写入完成：每秒看一次大小，两次相同时返回
     */
    public static void waitForFileStable(File file) {
        // Starting at -1 forces at least one one-second sleep, because no real length equals it.
        // Lengths of 100, 200, 200 return after the third read, about two seconds in. An interrupt
        // ends the wait early.
        long last = -1;
        while (true) {
            long length = file.length();
            if (length == last) {
                return;
            }
            last = length;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * 把文本保存为下载目录下的 title.txt，返回文件路径，失败时返回 null
     */
    public static String saveTextFile(String content, String title) {
        File dir = new File(AppSettings.downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // With no title, the current time in milliseconds names the file. Slashes in a title
        // become underscores, so the name cannot reach into subfolders. An existing file with the
        // same name is overwritten.
        String name = TextUtils.isEmpty(title) ? String.valueOf(System.currentTimeMillis()) : title.replace('/', '_');
        File file = new File(dir, name + ".txt");
        OutputStreamWriter writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(content);
            writer.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 用系统应用打开 vcf 文件，导入其中的联系人
     */
    public static void openVcardFile(Activity activity, File file) {
        // The type is fixed to text/x-vcard instead of being looked up, so a vcard handler is
        // chosen whatever the file's extension.
        FileOpenUtils.openFile(activity, "text/x-vcard", file.getAbsolutePath());
    }

    /**
     * 扫描微信的下载目录（Download、WeiXin），把文件按分类记入数据库；counter 为微信缓存（各用户目录下的 image2）
     * 里的图片数：下载的图片已在数据库里，图片一栏的数目再加上缓存的图片
     */
    public static void scanDownloadDirs() {
        scanDownloadDir(new File(AppConstants.WECHAT_MSG_DIR + "Download"));
        scanDownloadDir(new File(AppConstants.WECHAT_MSG_DIR + "WeiXin"));
        int cachedImages = 0;
        File[] userDirs = new File(AppConstants.WECHAT_MSG_DIR).listFiles();
        if (userDirs != null) {
            for (File userDir : userDirs) {
                // Only folders with 32-character names are treated as user folders. Their image2
                // trees are summed first, then stored in counter in one assignment.
                if (userDir.isDirectory() && userDir.getName().length() == 32) {
                    cachedImages += countCacheImages(new File(userDir, "image2"));
                }
            }
        }
        counter = cachedImages;
    }

    /**
     * Thumbnails (th_ prefix) and hidden files are not counted, subfolders are counted
     * recursively, and a folder that cannot be listed counts as zero.
     */
    private static int countCacheImages(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                count += countCacheImages(file);
            } else if (!file.getName().startsWith("th_") && !file.getName().startsWith(".")) {
                count++;
            }
        }
        return count;
    }

    private static void scanDownloadDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Hidden files and folders are skipped entirely. Files ending in _tmp or .tmp are left
            // out, and every other file is added with the category from getMediaCategory.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scanDownloadDir(file);
            } else if (!file.getName().endsWith("_tmp") && !file.getName().endsWith(".tmp")) {
                WXFileItemDataManager.getInstance().addFile(file, getMediaCategory(file.getName()));
            }
        }
    }

    /**
     * 扫描微信的缓存（各用户目录下的 image2 图片和 video 视频），记入数据库；扫描期间 isScanning 为 true
     */
    public static void scanWeChatCache() {
        // The flag is cleared in finally, so it returns to false even when there are no user
        // folders or the scan throws.
        AppConstants.isScanning = true;
        try {
            File[] userDirs = new File(AppConstants.WECHAT_MSG_DIR).listFiles();
            if (userDirs == null) {
                return;
            }
            for (File userDir : userDirs) {
                // 微信的用户目录以 32 位的 md5 命名
                if (userDir.isDirectory() && userDir.getName().length() == 32) {
                    scanCacheDir(new File(userDir, "image2"), "image");
                    scanCacheDir(new File(userDir, "video"), "video");
                }
            }
        } finally {
            AppConstants.isScanning = false;
        }
    }

    private static void scanCacheDir(File dir, String mime) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        // mime is the category word passed on to WxCacheManager, not a full MIME type. Image
        // folders drop thumbnails and hidden files, while video folders keep only .mp4 files, with
        // no hidden-file check.
        for (File file : files) {
            if (file.isDirectory()) {
                scanCacheDir(file, mime);
            } else if (mime.equals("image")) {
                // th_ 开头的是缩略图
                if (!file.getName().startsWith("th_") && !file.getName().startsWith(".")) {
                    WxCacheManager.getInstance().addFile(file, mime);
                }
            } else if (getExtension(file.getName()).equals("mp4")) {
                WxCacheManager.getInstance().addFile(file, mime);
            }
        }
    }
}
