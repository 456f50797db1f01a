/*
 * Stores Qiniu resumable-upload records, keeping one file per key inside a single directory. Each
 * file name is the URL-safe Base64 of the key, so get, set and del all find the same file for the
 * same key. The constructor makes sure the directory exists before any record is read or written.
 * get throws away expired records, and set replaces a record's previous contents.
 */
package com.quarinor.phicloud.backup;

import com.qiniu.android.storage.Recorder;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class FileRecorder implements Recorder {
    public String directory;

    /**
     * Throws IOException when the directory cannot be created or the path names an existing
     * non-directory.
     */
    public FileRecorder(String directory) throws IOException {
        this.directory = directory;
        File dir = new File(directory);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                throw new IOException("mkdir failed");
            }
        } else if (!dir.isDirectory()) {
            throw new IOException("does not mkdir");
        }
    }

    // Records older than two days are treated as expired
    private boolean isExpired(File f) {
        return f.lastModified() + 172800000 < new Date().getTime();
    }

    public void del(String key) {
        new File(this.directory, UrlSafeBase64.encodeToString(key)).delete();
    }

    /**
     * Returns null when the record is missing, expired (and then deleted), or unreadable. It also
     * returns null when a single read yields zero bytes, as for an empty file.
     */
    public byte[] get(String key) {
        int retrunLen = 0;
        File f = new File(this.directory, UrlSafeBase64.encodeToString(key));
        if (!f.exists()) {
            return null;
        }
        byte[] value = null;
        FileInputStream ios = null;
        try {
            if (isExpired(f)) {
                f.delete();
            } else {
                // The buffer is sized from the file length cast to int and filled by one read
                // call.
                value = new byte[((int) f.length())];
                ios = new FileInputStream(f);
                retrunLen = ios.read(value);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (ios != null) {
            try {
                ios.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        if (retrunLen != 0) {
            return value;
        }
        return null;
    }

    /**
     * Writes replace any earlier record for the key. IOExceptions are only printed, so the caller
     * is not told that a save failed.
     */
    public void set(String key, byte[] value) {
        File f = new File(this.directory, UrlSafeBase64.encodeToString(key));
        if (f.exists()) {
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }
}
