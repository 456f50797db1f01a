/*
 * Stand-in for PhotoInfoBean of the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: name, size, mime type and time of the photo a pager opens on, shown under it.
 */
package com.awen.photo.photopick.bean;

import java.io.Serializable;

public class PhotoInfoBean implements Serializable {
    private final String name;
    private final String size;
    private final String mime;
    private final String ctime;

    public PhotoInfoBean(String name, String size, String mime, String ctime) {
        this.name = name;
        this.size = size;
        this.mime = mime;
        this.ctime = ctime;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getMime() {
        return mime;
    }

    public String getCtime() {
        return ctime;
    }
}
