/*
 * Builds lists of FileBean entries for the browse screens from two sources: the MediaStore audio
 * and video tables, and a flat, non-recursive listing of the download folder from AppSettings. The
 * MediaStore readers walk a cursor once and fill in the name, path and MIME type. When the
 * provider gives no usable type, they fall back to FileUtil.resolveMimeType on the name. The
 * folder readers filter regular files by a category number from 1 to 7 using the FileListAdapter
 * MIME checks, and the search variant also needs a case-insensitive keyword in the name. In both
 * folder readers, visible non-empty folders come first, followed by the matching files in listing
 * order.
 */
package com.quarinor.phicloud.browse;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.adapter.FileListAdapter;
import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileScanner {

    /**
     * 从媒体库读取音频文件列表
     *
     * @param context
     * @return
     */
    public static ArrayList<FileBean> getAudioFiles(Context context) {
        // 得到一个ContentResolver
        ArrayList<FileBean> audioFiles = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        // Queries every audio row with no selection or sort order. The projection order fixes the
        // indices read below: 1 is the display name, 3 the MIME type and 5 the file path.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.DATA,},
                null, null, null);
        try {
            // moveToFirst returns false on an empty table, so an empty audio library yields an
            // empty list without entering the loop.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FileBean fileBean = new FileBean();
                    // The name is set before the path check because the MIME fallback below builds
                    // its File from this bare display name, not from the full path.
                    fileBean.setName(cursor.getString(1));
                    // When the provider reports no type or "unknow", the MIME type is worked out by
                    // FileUtil.resolveMimeType from the display name instead.
                    if (cursor.getString(3) == null || "unknow".equals(cursor.getString(3))) {

                        fileBean.setMime(FileUtil.resolveMimeType(new File(fileBean
                                .getName())));
                    } else
                        fileBean.setMime(cursor.getString(3));

                    String uri = cursor.getString(5);
                    // Rows with no path, or whose path is a directory, are dropped. Inside a
                    // do-while, continue jumps to the moveToNext condition, so the scan goes on
                    // with the next row.
                    if (TextUtils.isEmpty(uri) || new File(uri).isDirectory()) {
                        continue;
                    }
                    fileBean.setDir(uri);
                    Log.i("fcr", "uri---" + cursor.getString(5));
                    audioFiles.add(fileBean);

                } while (cursor.moveToNext());
                // Closes the cursor after a full pass. The finally block closes it on the other
                // exits, including a non-null cursor with no rows.
                cursor.close();
            }
        } catch (Exception e) {
            // An exception in the middle of the scan is printed, and the rows collected so far are
            // still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return audioFiles;
    }

    /**
     * @param fileType=当前页面的类型 1-6为分类 7-其他
     * @return
     */
    public static List<FileBean> getFilesByType(int fileType) {
        // Only the top level of the download folder is scanned. Subfolders appear as entries but
        // are not entered.
        String dir = AppSettings.getDownloadPath();
        ArrayList<FileBean> fileDirs = new ArrayList<FileBean>();//文件
        // fileList collects the folders and fileDirs the files. They are merged at the end,
        // folders first.
        ArrayList<FileBean> fileList = new ArrayList<FileBean>();//文件夹
        List<FileBean> finalList = new ArrayList<>();
        File directory = new File(dir);
        if (!directory.exists())
            return finalList;
        // A missing folder, or one whose listFiles returns null because it cannot be read, gives
        // an empty list.
        File[] files = directory.listFiles();
        if (files == null) {
            return finalList;
        }
        for (File tmpFile : files) {
            // A hidden name (leading dot) falls through to the else branch, where the same dot
            // test rejects it, so hidden folders and hidden files are both left out.
            if (tmpFile.isDirectory() && !tmpFile.getName().startsWith(".")) {//如果是文件夹
                // A folder is kept only when File.length() reports a non-zero value. Folders get
                // an empty MIME string and are never filtered by fileType.
                if (tmpFile.length() != 0) {
                    FileBean mInfo = new FileBean(tmpFile.getAbsolutePath(), tmpFile.getName(), "", tmpFile.length());
                    fileList.add(mInfo);
                }

            } else {//如果是文件
                if (!tmpFile.getName().startsWith(".")) {
                    // The MIME type is worked out for every visible file before the switch, even
                    // when the category then rejects it.
                    String mime = FileUtil.resolveMimeType(tmpFile);
                    Log.i("fcr", "mime::::" + mime);
                    FileBean mInfo = new FileBean(tmpFile.getAbsolutePath(), tmpFile.getName(), mime, tmpFile.length());
                    mInfo.setTime(tmpFile.lastModified());
                    // Category mapping: 1 is any file, 2 image, 3 video, 4 audio, 5 document or
                    // sheet, 6 archive, and 7 none of those six. Every case also drops zero-byte
                    // files. Any other number adds no files, so only folders come back.
                    switch (fileType) {
                        case 1:
                            if (tmpFile.length() != 0)
                                fileDirs.add(mInfo);
                            break;
                        case 2:
                            if (tmpFile.length() != 0 && FileListAdapter.isImageMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 3:
                            if (tmpFile.length() != 0 && FileListAdapter.isVideoMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 4:
                            if (tmpFile.length() != 0 && FileListAdapter.isAudioMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 5:
                            if (tmpFile.length() != 0 && (FileListAdapter.isDocumentMime(mime) || FileListAdapter.isSheetMime(mime)))
                                fileDirs.add(mInfo);
                            break;
                        case 6:
                            if (tmpFile.length() != 0 && FileListAdapter.isArchiveMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 7:
                            // A file reaches category 7 only when it fails all six checks that
                            // cases 2 to 6 use.
                            if (tmpFile.length() != 0 && !FileListAdapter.isImageMime(mime) && !FileListAdapter.isVideoMime(mime) && !FileListAdapter.isAudioMime(mime)
                                    && !FileListAdapter.isDocumentMime(mime) && !FileListAdapter.isSheetMime(mime) && !FileListAdapter.isArchiveMime(mime)) {
                                fileDirs.add(mInfo);
                            }
                            break;

                    }
                }

            }

        }
        Log.i("fcr", "fileDirs:::" + fileDirs.size());
        // The order of these two addAll calls is what puts folders ahead of files in the result.
        finalList.addAll(fileList);
        finalList.addAll(fileDirs);
        return finalList;
    }

    /**
     * @param key      根据关键字查找
     * @param fileType
     * @return
     */
    public static List<FileBean> getFilesByTypeInDir(String key, int fileType) {
        // Uses the same listing, hidden-name rule and ordering as getFilesByType, but each file's
        // name must also contain key. Zero-byte files are not excluded here.
        String dir = AppSettings.getDownloadPath();
        ArrayList<FileBean> fileDirs = new ArrayList<FileBean>();//文件
        ArrayList<FileBean> fileList = new ArrayList<FileBean>();//文件夹
        List<FileBean> finalList = new ArrayList<>();
        File directory = new File(dir);
        if (!directory.exists())
            return finalList;
        File[] files = directory.listFiles();
        if (files == null) {
            return finalList;
        }
        for (File tmpFile : files) {
            if (tmpFile.isDirectory() && !tmpFile.getName().startsWith(".")) {//如果是文件夹
                // Folders are never matched against key, so a search still returns every non-empty
                // visible folder.
                if (tmpFile.length() != 0) {
                    FileBean mInfo = new FileBean(tmpFile.getAbsolutePath(), tmpFile.getName(), "", tmpFile.length());
                    fileList.add(mInfo);
                }

            } else {//如果是文件
                if (!tmpFile.getName().startsWith(".")) {
                    String mime = FileUtil.resolveMimeType(tmpFile);
                    Log.i("fcr", "mime::::" + mime);
                    FileBean mInfo = new FileBean(tmpFile.getAbsolutePath(), tmpFile.getName(), mime, tmpFile.length());
                    mInfo.setTime(tmpFile.lastModified());
                    // An empty or null key makes matchesPattern false for every file, so the
                    // result then holds only folders.
                    switch (fileType) {
                        case 1:
                            if (matchesPattern(key, tmpFile.getName()))
                                fileDirs.add(mInfo);
                            break;
                        case 2:
                            if (matchesPattern(key, tmpFile.getName()) && FileListAdapter.isImageMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 3:
                            if (matchesPattern(key, tmpFile.getName()) && FileListAdapter.isVideoMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 4:
                            if (matchesPattern(key, tmpFile.getName()) && FileListAdapter.isAudioMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 5:
                            if (matchesPattern(key, tmpFile.getName()) && (FileListAdapter.isDocumentMime(mime) || FileListAdapter.isSheetMime(mime)))
                                fileDirs.add(mInfo);
                            break;
                        case 6:
                            if (matchesPattern(key, tmpFile.getName()) && FileListAdapter.isArchiveMime(mime))
                                fileDirs.add(mInfo);
                            break;
                        case 7:
                            // Category 7 here is the keyword match combined with failing all six
                            // MIME checks of cases 2 to 6.
                            if (matchesPattern(key, tmpFile.getName())
                                    &&
                                    !FileListAdapter.isImageMime(mime) && !FileListAdapter.isVideoMime(mime) && !FileListAdapter.isAudioMime(mime)
                                    && !FileListAdapter.isDocumentMime(mime) && !FileListAdapter.isSheetMime(mime) && !FileListAdapter.isArchiveMime(mime) && !FileListAdapter.isArchiveMime(mime)) {
                                fileDirs.add(mInfo);
                            }
                            break;

                    }
                }

            }

        }
        Log.i("fcr", "fileDirs:::" + fileDirs.size());
        // The search results use the same order as the plain listing: folders, then matching
        // files.
        finalList.addAll(fileList);
        finalList.addAll(fileDirs);
        return finalList;

    }

    /**
     * Reports whether input contains pattern as a literal, case-insensitive substring. An empty or
     * null value on either side yields false. Pattern.quote stops characters such as '.' from
     * acting as regex syntax: key "a.b" matches "A.B.txt" but not "axb.txt".
     */
    private static boolean matchesPattern(String pattern, String input) {

        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(input))
            return false;
        // 关键字按字面匹配，忽略大小写
        Pattern p = Pattern.compile(Pattern.quote(pattern), Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(input);
        if (m.find())
            return true;
        else
            return false;


    }

    /**
     * 获得视频列表
     *
     * @param context
     * @return
     */
    public static ArrayList<FileBean> getVideoFiles(Context context) {
        // 得到一个ContentReslover
        ArrayList<FileBean> videoFiles = new ArrayList<>();
        final String[] thumbnailColumns = {
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };
        // The projection order fixes the indices read below: 2 is the MIME type and 3 the display
        // name. The path is looked up by column name.
        final String[] videoColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor videoCursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoColumns,
                null, null, null);
        try {
            if (videoCursor != null && videoCursor.moveToFirst()) {
                do {
                    String filePath = videoCursor.getString(videoCursor
                            .getColumnIndex(MediaStore.Video.Media.DATA));
                    // 过滤掉 .tp 文件
                    if (filePath != null && filePath.toLowerCase().endsWith(".tp")) {
                        continue;
                    }
                    // Rows with no path, or pointing at a directory, are skipped. As in the audio
                    // reader, continue still advances through moveToNext.
                    if (filePath == null || new File(filePath).isDirectory())
                        continue;
                    FileBean mInfo = new FileBean();
                    mInfo.setDir(filePath);
                    // 文件名字
                    String title = videoCursor.getString(3);
                    // When the display name is empty or the literal text "null", the last path
                    // segment is used instead: "/sdcard/Movies/clip.mp4" gives "clip.mp4".
                    if (TextUtils.isEmpty(title) || title.equals("null")) {
                        title = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                    }
                    mInfo.setName(title);
                    // 文件类型
                    String type = videoCursor.getString(2);
                    // An empty or "unknow" type is replaced by a type resolved from the name,
                    // which may be the path-derived name chosen above.
                    if (TextUtils.isEmpty(type) || type.equals("unknow")) {
                        mInfo.setMime(FileUtil.resolveMimeType(new File(mInfo
                                .getName())));
                    } else
                        mInfo.setMime(videoCursor.getString(2));

                    videoFiles.add(mInfo);
                } while (videoCursor.moveToNext());
                // This close covers a complete pass. The finally block closes the cursor after an
                // exception or when there were no rows.
                videoCursor.close();
            }
        } catch (Exception e) {
            // On an exception, the videos gathered before it are still returned.
            e.printStackTrace();
        } finally {
            if (videoCursor != null && !videoCursor.isClosed())
                videoCursor.close();
        }

        return videoFiles;
    }

}
