/*
 * Stands in for the phone's media store in tests. add writes a real file under external storage
 * and inserts an image or video row for it through the content resolver. The provider keeps those
 * rows in two SQLite tables, picked from the URI path. Inserts and deletes notify observers of the
 * URI, so code watching MediaStore sees new shots arrive. install registers a new provider, and
 * PvTest calls it before each test.
 */
package com.quarinor.phicloud.pv;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's MediaStore in the test: a provider under the "media" authority keeping image and
 * video rows in SQLite (the columns the app reads), with files written to external storage.
 */
public class PhoneMedia extends ContentProvider {
    /**
     * Both tables use this one column set, so image and video rows have the same shape.
     */
    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, mime_type TEXT, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT,"
            + " date_added INTEGER, datetaken INTEGER)";
    /**
     * Opened in onCreate with no file name, so the database lives in memory and each installed
     * provider starts empty.
     */
    private SQLiteDatabase db;

    /** Registers a fresh, empty MediaStore. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneMedia.class, "media");
    }

    /** Writes a file under external storage (e.g. "DCIM/Camera/a.jpg") and adds it to MediaStore. */
    public static File add(String relPath, byte[] body, long takenMs) throws IOException {
        File f = new File(Environment.getExternalStorageDirectory(), relPath);
        // Parent folders are created so that any relative path can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            os.write(body);
        }
        // The file's modification time matches its taken time.
        f.setLastModified(takenMs);
        // Only the ".mp4" suffix makes a video; every other name, "c.PNG" included, is recorded as
        // image/jpeg.
        boolean video = relPath.endsWith(".mp4");
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("title", f.getName());
        v.put("mime_type", video ? "video/mp4" : "image/jpeg");
        v.put("_size", body.length);
        // Files in one folder share a bucket, which groups them into one album. The album takes
        // the folder's name, e.g. "DCIM/Camera/a.jpg" gives "Camera".
        v.put("bucket_id", String.valueOf(f.getParent().hashCode()));
        v.put("bucket_display_name", f.getParentFile().getName());
        // date_added is in seconds and datetaken in milliseconds: 1500000000000 gives 1500000000
        // and 1500000000000.
        v.put("date_added", takenMs / 1000);
        v.put("datetaken", takenMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(video
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    private static String table(Uri uri) {
        String p = uri.getPath();
        // Maps the standard external image and video URIs to their tables; any other path gives
        // null.
        return p == null ? null : p.startsWith("/external/images/media") ? "images"
                : p.startsWith("/external/video/media") ? "video" : null;
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE images " + COLUMNS);
                d.execSQL("CREATE TABLE video " + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String t = table(uri);
        if (t == null) {
            // An unknown URI gets an empty cursor with the requested columns (or just _id), not
            // null.
            return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        return db.query(t, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        // This notification lets media observers pick up a newly added shot.
        getContext().getContentResolver().notifyChange(uri, null);
        // Returns the item URI: the new row id appended to the collection URI.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
