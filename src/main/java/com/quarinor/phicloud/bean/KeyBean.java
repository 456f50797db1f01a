/*
 * Pairs a key with a file path; both constructors store the given values without checks, and
 * toString prints the two fields quoted, showing null for any field never set.
 */
package com.quarinor.phicloud.bean;

public class KeyBean {

    private String key;
    private String filepath;

    public KeyBean() {
    }

    public KeyBean(String key, String filepath) {
        this.key = key;
        this.filepath = filepath;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getKey() {
        return key;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "KeyBean{" +
                "key='" + key + '\'' +
                ", filepath='" + filepath + '\'' +
                '}';
    }
}
