/*
 * Stand-in for PhotoDirectory of the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: one MediaStore bucket (or the "ALL" aggregate) with the paths of its photos or
 * videos, newest first; the cover is the newest.
 */
package com.awen.photo.photopick.bean;

import java.util.ArrayList;
import java.util.List;

public class PhotoDirectory {
    private final String id;
    private final String name;
    private final List<String> photos = new ArrayList<>();

    public PhotoDirectory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Path of the newest item, or null for an empty directory. */
    public String getCoverPath() {
        return photos.isEmpty() ? null : photos.get(0);
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void addPhoto(String path) {
        photos.add(path);
    }
}
