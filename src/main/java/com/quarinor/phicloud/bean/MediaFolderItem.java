/*
 * Summarises one media folder: a cover image path, a display name, the directory path, an item
 * count and a selection flag. The four-argument constructor sets everything but the flag, and
 * toString prints all five fields. The fields are package-private, so classes in this package can
 * read and change them without the accessors.
 */
package com.quarinor.phicloud.bean;

public class MediaFolderItem {
    String coverImagePath;
    String name;
    String dirPath;
    /**
     * count holds whatever the caller passes; nothing here keeps it in step with the folder's
     * actual contents.
     */
    int count;
    /**
     * Starts false, and only setSelected changes it; neither constructor touches it.
     */
    boolean isSelected=false;

    public MediaFolderItem() {
    }

    public MediaFolderItem(String coverImagePath, String name, String dirPath,   int count) {
        this.coverImagePath = coverImagePath;
        this.name = name;
        this.dirPath = dirPath;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "MediaFolderItem{" +
                "coverImagePath='" + coverImagePath + '\'' +
                ", name='" + name + '\'' +
                ", dirPath='" + dirPath + '\'' +
                ", count=" + count +
                ", isSelected=" + isSelected +
                '}';
    }
}
