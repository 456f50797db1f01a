/*
 * Groups FileItem entries under one date string. The no-argument constructor starts with an empty
 * list, but the two-argument constructor and setDisplayList keep whatever list is passed, so
 * addFileItem throws on a null list and cannot add to an unmodifiable one.
 */
package com.quarinor.phicloud.bean;

import java.util.ArrayList;
import java.util.List;

public class DisplayBackupItem {
    private String date;
    private List<FileItem> displayList = new ArrayList<FileItem>();

    public DisplayBackupItem() {

    }

    public DisplayBackupItem(String date, List<FileItem> displayList) {
        this.date = date;
        this.displayList = displayList;
    }

    public void addFileItem(FileItem item) {
        this.getDisplayList().add(item);
    }

    public String getDate() {
        return date;
    }

    public List<FileItem> getDisplayList() {
        return displayList;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDisplayList(List<FileItem> displayList) {
        this.displayList = displayList;
    }
}
