package com.quarinor.phicloud.bean;

/**
 * A WeChat note as the server lists it. type "1" is a link (title, thumbnail_url, url), "2" a
 * location (location_x), anything else text (description). time is epoch milliseconds.
 */
public class WxNoteBean {

    private String key;
    private String type;
    private String title;
    private String description;
    private String url;
    private String thumbnail_url;
    private String location_x;
    private String time;

    public String getKey() {
        return key;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public String getLocation_x() {
        return location_x;
    }

    public String getTime() {
        return time;
    }
}
