package com.quarinor.phicloud.bean;

/**
 * A local folder offered as a download location: its path, the name shown, and whether it is
 * the chosen one.
 */
public class FolderBean {

    private String dir;
    private String name;
    private boolean selected;

    public FolderBean(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
