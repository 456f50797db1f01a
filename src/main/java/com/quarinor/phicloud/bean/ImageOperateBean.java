package com.quarinor.phicloud.bean;

/**
 * One entry of an operation menu: the tag the click is switched on and the title shown.
 */
public class ImageOperateBean {

    private String tag;
    private String title;

    public ImageOperateBean(String tag, String title) {
        this.tag = tag;
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }
}
