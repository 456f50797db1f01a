/*
 * Holds the data for one web page entry, namely an activeId, the page URL, a title, content and a
 * shareId, all as strings with plain getters and setters.
 */
package com.quarinor.phicloud.bean;

/**
 * 网页地址的数据
 */

public class WebActiveBean {
    /**
     * The fields have package access, so other classes in com.quarinor.phicloud.bean can read and
     * write them without the accessors.
     */
    String activeId;
    String url;
    String title;
    String content;
    String shareId;

    public String getActiveId() {
        return activeId;
    }

    public String getContent() {
        return content;
    }

    public String getShareId() {
        return shareId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Prints all five fields for logging; a null field shows as 'null'.
        return "WebActiveBean{" +
                "activeId='" + activeId + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", shareId='" + shareId + '\'' +
                '}';
    }
}
