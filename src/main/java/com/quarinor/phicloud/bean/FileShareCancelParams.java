package com.quarinor.phicloud.bean;

/**
 * Which share to cancel: the share's key.
 */
public class FileShareCancelParams {

    private String key;

    public FileShareCancelParams(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
