/*
 * Holds one version record as a serializable value: a numeric serial, a version name and number as
 * text, a download url, the file size, a minimum serial and release notes. Each is read and
 * written through plain getters and setters with no checks, and the fields are package-private, so
 * classes in this package can also touch them directly.
 */
package com.quarinor.phicloud.bean;

import java.io.Serializable;

public class AppVsersionBean implements Serializable {
    long filesize;
    /**
     * serial is an int while minserial is kept as a String, so comparing the two needs minserial
     * parsed first, which fails on null or non-numeric text.
     */
    int serial;
    String url;
    String versionname;
    String versionno;
    String minserial;
    String releasenotes;

    public long getFilesize() {
        return filesize;
    }

    public String getMinserial() {
        return minserial;
    }

    public String getReleasenotes() {
        return releasenotes;
    }

    public int getSerial() {
        return serial;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionname() {
        return versionname;
    }

    public String getVersionno() {
        return versionno;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public void setMinserial(String minserial) {
        this.minserial = minserial;
    }

    public void setReleasenotes(String releasenotes) {
        this.releasenotes = releasenotes;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    public void setVersionno(String versionno) {
        this.versionno = versionno;
    }
}
