package com.quarinor.phicloud.bean;

/**
 * One entry of a bulk move or delete: the key of the file or folder.
 */
public class MoveFileBean {

    private String key;

    public MoveFileBean(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
