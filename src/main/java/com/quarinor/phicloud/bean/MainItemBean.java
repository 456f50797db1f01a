/*
 * Describes one main item entry with an int id, an int icon, a title and a description. The only
 * constructor takes those four, so textColor reads as 0 until setTextColor is called.
 */
package com.quarinor.phicloud.bean;

public class MainItemBean {
    private int id;
    private int icon;
    private String title;
    private String des;
    private int textColor;

    public MainItemBean(int id, int icon, String title, String des) {
        this.id = id;
        this.icon = icon;
        this.title = title;
        this.des = des;
    }

    public String getDes() {
        return des;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
