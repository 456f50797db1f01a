/*
 * Carries the settings for one file share: key, file name, full path, validity time, encryption
 * choice and cover image. All six are strings, set together by the constructor and changeable one
 * at a time through setters. toString prints every field for logging.
 */
package com.quarinor.phicloud.bean;

/**
 * 分享文件所需的各种参数
 */

public class FileShareParameter {
    /**
     * 文件的key 值
     */
    String key;
    /**
     * 文件全路径
     */
    String path;
    /**
     * 分享的有效时间
     */
    String validTime;
    /**
     * 加密方式
     */
    String encryption;

    /**
     * 文件名
     */
    String fileName;

    /**
     * 文件的封面
     */
    String thumb;

    /**
     * The argument order is key, fileName, path, validTime, encryption, thumb, which is not the
     * order of the fields. All six are Strings, so swapping two still compiles and callers must
     * follow this order. Nulls are accepted and stored as they are.
     */
    public FileShareParameter(String key, String fileName, String path, String validTime, String encryption, String thumb){
        this.key = key;
        this.fileName = fileName;
        this.path = path;
        this.validTime = validTime;
        this.encryption = encryption;
        this.thumb = thumb;
    }

    public String getEncryption() {
        return encryption;
    }

    public String getFileName() {
        return fileName;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }

    public String getValidTime() {
        return validTime;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setValidTime(String validTime) {
        this.validTime = validTime;
    }

    @Override
    public String toString() {
        // A null field prints as the word null inside the quotes, so a missing path shows as
        // path='null'.
        return "FileShareParameter{" +
                "key='" + key + '\'' +
                ", path='" + path + '\'' +
                ", validTime='" + validTime + '\'' +
                ", encryption='" + encryption + '\'' +
                ", fileName='" + fileName + '\'' +
                ", thumb='" + thumb + '\'' +
                '}';
    }
}
