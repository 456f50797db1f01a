/*
 * Records a folder's key and path with an update stamp and a nullable Long id. The no-argument
 * constructor leaves id and the strings null and updatetemp 0, while the four-argument one stores
 * its arguments as given. toString prints all four fields, with the strings quoted.
 */
package com.quarinor.phicloud.bean;

public class FolderTempBean {

    private Long id;
    private String key;
    /**
     * updatetemp is a primitive long, so it cannot be null even when id is.
     */
    private long updatetemp;
    private String path;

    public FolderTempBean() {
    }

    public FolderTempBean(Long id, String key, long updatetemp, String path) {
        this.id = id;
        this.key = key;
        this.updatetemp = updatetemp;
        this.path = path;
    }

    public Long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getPath() {
        return path;
    }

    public long getUpdatetemp() {
        return updatetemp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUpdatetemp(long updatetemp) {
        this.updatetemp = updatetemp;
    }

    @Override
    public String toString() {
        return "FolderTempBean{" +
                "id=" + id +
                ", key='" + key + '\'' +
                ", updatetemp=" + updatetemp +
                ", path='" + path + '\'' +
                '}';
    }
}
