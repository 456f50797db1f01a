package com.quarinor.phicloud.bean;

/**
 * The answer to a download address request: the URL that serves the file's bytes.
 */
public class DownloadUrlBean {

    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
