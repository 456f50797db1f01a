package com.quarinor.phicloud.bean;

/**
 * The "image" object of a banner or launch ad: the image URL.
 */
public class ImageBean {

    private String file;

    public String getFile() {
        return file;
    }
}
