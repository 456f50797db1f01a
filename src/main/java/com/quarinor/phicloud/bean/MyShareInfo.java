/*
 * Describes one shared item with string fields for its name, dates, validity time, thumbnail, key
 * and mime type, each with a getter and setter. toString prints only these seven fields. No value
 * is parsed or checked, and any field never set reads as null.
 */
package com.quarinor.phicloud.bean;

/**
 * 分享的bean
 */

public class MyShareInfo {

    /**
     * current_time and date are raw strings. This class never parses or compares them, so any date
     * handling belongs to the caller.
     */
    private String current_time;
    private String date;
    private String name;
    private String share_mtime;
    /**
     * share_valid_time is stored as given, in whatever format the caller supplies.
     */
    private String share_valid_time;
    private String thumbnail;

    /**
     * key and mime are set and read as opaque strings; nothing here checks their content.
     */
    private String key;
    private String mime;

    private String path;
    private String size;
    private String source_terminal;

    private String mtime;
    private String parent;
    private String ctime;
    private String filehash;
    private String uid;
    private String guid;

    public String getCurrent_time() {
        return current_time;
    }

    public String getDate() {
        return date;
    }

    public String getKey() {
        return key;
    }

    public String getMime() {
        return mime;
    }

    public String getName() {
        return name;
    }

    public String getShare_mtime() {
        return share_mtime;
    }

    public String getShare_valid_time() {
        return share_valid_time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShare_mtime(String share_mtime) {
        this.share_mtime = share_mtime;
    }

    public void setShare_valid_time(String share_valid_time) {
        this.share_valid_time = share_valid_time;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // Prints in a different order from the declarations: name, date, share_valid_time,
        // thumbnail, key, mime, share_mtime. A null field shows as 'null'.
        return "MyShareInfo{" +
                "name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", share_valid_time='" + share_valid_time + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", key='" + key + '\'' +
                ", mime='" + mime + '\'' +
                ", share_mtime='" + share_mtime + '\'' +
                '}';
    }
}
