package com.quarinor.phicloud.bean;

/**
 * One entry of the image viewer's operation menu, as in the video player's.
 */
public class ImageOperateBean extends OperatePopBean {

    public ImageOperateBean(String tag, String title) {
        super(tag, title);
    }
}
