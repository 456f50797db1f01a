/*
 * Stand-in for PhotoPagerConfig of the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: Builder(...).build() opens PhotoPagerActivity, a swipeable full-screen view of
 * the given image paths starting at position.
 */
package com.awen.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;

import com.awen.photo.photopick.bean.PhotoInfoBean;
import com.awen.photo.photopick.ui.PhotoPagerActivity;

import java.util.ArrayList;

public class PhotoPagerConfig {
    private PhotoPagerConfig(Builder builder) {
        Intent intent = new Intent(builder.activity, PhotoPagerActivity.class);
        intent.putStringArrayListExtra(PhotoPagerActivity.EXTRA_PATHS, builder.paths);
        intent.putExtra(PhotoPagerActivity.EXTRA_POSITION, builder.position);
        intent.putExtra(PhotoPagerActivity.EXTRA_SAVE, builder.saveImage);
        intent.putExtra(PhotoPagerActivity.EXTRA_INFO, builder.photoInfoBean);
        builder.activity.startActivity(intent);
    }

    public static class Builder {
        private final Activity activity;
        private ArrayList<String> paths = new ArrayList<>();
        private boolean saveImage;
        private PhotoInfoBean photoInfoBean;
        private int position;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Local paths of the images to page through. */
        public Builder setBigImageUrls(ArrayList<String> paths) {
            this.paths = paths != null ? paths : new ArrayList<String>();
            return this;
        }

        /** Whether the pager offers to save a copy of the shown image under Pictures. */
        public Builder setSavaImage(boolean saveImage) {
            this.saveImage = saveImage;
            return this;
        }

        /** Details of the image at the start position, shown under it. */
        public Builder setPhotoInfoBean(PhotoInfoBean photoInfoBean) {
            this.photoInfoBean = photoInfoBean;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public PhotoPagerConfig build() {
            return new PhotoPagerConfig(this);
        }
    }
}
