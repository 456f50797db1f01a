/*
 * Describes one banner entry: an id, title and introduction as text, plus a BannerImage and a
 * BannerActionBean, all mutable with no validation. toString nests the toString output of the
 * image and action objects, so printing a banner also prints those, and any field left unset shows
 * as null.
 */
package com.quarinor.phicloud.bean;

public class BannerDataBean {
    private String id;
    private String title;
    private String introduction;
    /**
     * Both image and action start null until their setters run, so callers reading them must
     * handle null.
     */
    private BannerImage image;
    private BannerActionBean action;

    public BannerActionBean getAction() {
        return action;
    }

    public String getId() {
        return id;
    }

    public BannerImage getImage() {
        return image;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTitle() {
        return title;
    }

    public void setAction(BannerActionBean action) {
        this.action = action;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(BannerImage image) {
        this.image = image;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "BannerDataBean{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", introduction='" + introduction + '\'' +
                ", image=" + image +
                ", action=" + action +
                '}';
    }
}
