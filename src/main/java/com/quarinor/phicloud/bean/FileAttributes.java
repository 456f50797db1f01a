/*
 * Associates a key with a path and an optional folder name. The two-argument constructor leaves
 * folderName null, and toString prints only key and path, so folderName never shows up in output
 * built through it.
 */
package com.quarinor.phicloud.bean;

public class FileAttributes {
    private String key;
    private String path;
    private String folderName;

    public FileAttributes() {
    }

    public FileAttributes(String key, String path) {
        this.key = key;
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "FileAttributes{" +
                "key='" + key + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
