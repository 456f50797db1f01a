/*
 * Holds the fields of one file-share record as plain strings, one private field per name, each
 * with a getter and setter and no other logic. Counts and times are kept as strings too, so
 * callers must parse numbers or dates themselves. Any field never set reads back as null.
 */
package com.quarinor.phicloud.bean;

public class FIleShareRepBean {

    private String audit_state;
    /**
     * browse_count and download_count are strings, not numbers. A value such as "12" must be
     * parsed before any arithmetic, and each reads as null until it is set.
     */
    private String browse_count;
    private String ctime;
    private String download_count;
    private String h5_url;
    private String key;
    private String mtime;
    private String share_download_url;
    /**
     * share_pwd is stored exactly as given; nothing here checks or changes it.
     */
    private String share_pwd;
    private String share_show_url;
    private String share_url;
    /**
     * share_valid_time is a raw string, and this class does not read its unit or format.
     */
    private String share_valid_time;
    private String uid;

    public String getAudit_state() {
        return audit_state;
    }

    public String getBrowse_count() {
        return browse_count;
    }

    public String getCtime() {
        return ctime;
    }

    public String getDownload_count() {
        return download_count;
    }

    public String getH5_url() {
        return h5_url;
    }

    public String getKey() {
        return key;
    }

    public String getMtime() {
        return mtime;
    }

    public String getShare_download_url() {
        return share_download_url;
    }

    public String getShare_pwd() {
        return share_pwd;
    }

    public String getShare_show_url() {
        return share_show_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public String getShare_valid_time() {
        return share_valid_time;
    }

    public String getUid() {
        return uid;
    }

    public void setAudit_state(String audit_state) {
        this.audit_state = audit_state;
    }

    public void setBrowse_count(String browse_count) {
        this.browse_count = browse_count;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setDownload_count(String download_count) {
        this.download_count = download_count;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    public void setShare_download_url(String share_download_url) {
        this.share_download_url = share_download_url;
    }

    public void setShare_pwd(String share_pwd) {
        this.share_pwd = share_pwd;
    }

    public void setShare_show_url(String share_show_url) {
        this.share_show_url = share_show_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public void setShare_valid_time(String share_valid_time) {
        this.share_valid_time = share_valid_time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
