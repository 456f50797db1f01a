package com.quarinor.phicloud.bean;

/**
 * The "image" object of the launch ad: the image URL, as in a banner.
 */
public class ImageBean extends BannerImage {
}
