/*
 * Represents one file listing entry with a nullable Long id, path, parent key, name, key, mime
 * type, two timestamps, an update stamp, and small and large thumbnail references, plus a checked
 * flag for selection. It is Serializable with a fixed version id, and all data passes through the
 * twelve-argument constructor or the setters unchanged.
 */
package com.quarinor.phicloud.bean;

import java.io.Serializable;

public class FileItem implements Serializable {

    /**
     * Pinning the id at 1L keeps Java serialization from computing one from the class shape, so
     * streams written earlier still read after compatible field changes.
     */
    private static final long serialVersionUID = 1L;


    private Long id;
    private long updatetemp;
    private String path;
    private String parentkey;
    private String name;
    /**
     * size is text while ctime, mtime and updatetemp are longs, so size arithmetic or sorting
     * needs parsing first; compared as text, "9" sorts after "10" because '9' is greater than '1'.
     */
    private String size;
    private String key;
    private String mime;
    private long ctime;
    private long mtime;
    private String thumbnail;
    private String thumbnail_big;
    /**
     * Not a constructor parameter, so every new FileItem starts unchecked until setChecked is
     * called.
     */
    private boolean isChecked;

    public FileItem() {
    }

    /**
     * Most parameters are Strings or longs placed side by side, so swapping, for example, ctime
     * and mtime or thumbnail and thumbnail_big compiles without error and stores the values in the
     * wrong fields.
     */
    public FileItem(Long id, long updatetemp, String path, String parentkey, String name, String size, String key, String mime, long ctime, long mtime, String thumbnail, String thumbnail_big) {
        this.id = id;
        this.updatetemp = updatetemp;
        this.path = path;
        this.parentkey = parentkey;
        this.name = name;
        this.size = size;
        this.key = key;
        this.mime = mime;
        this.ctime = ctime;
        this.mtime = mtime;
        this.thumbnail = thumbnail;
        this.thumbnail_big = thumbnail_big;
    }

    /**
     * Static accessor for the fixed serialization id, always returning 1.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public long getCtime() {
        return ctime;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getMime() {
        return mime;
    }

    public long getMtime() {
        return mtime;
    }

    public String getName() {
        return name;
    }

    public String getParentkey() {
        return parentkey;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail_big() {
        return thumbnail_big;
    }

    public long getUpdatetemp() {
        return updatetemp;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentkey(String parentkey) {
        this.parentkey = parentkey;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setThumbnail_big(String thumbnail_big) {
        this.thumbnail_big = thumbnail_big;
    }

    public void setUpdatetemp(long updatetemp) {
        this.updatetemp = updatetemp;
    }
}
