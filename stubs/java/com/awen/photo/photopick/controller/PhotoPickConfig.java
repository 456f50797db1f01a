/*
 * Stand-in for PhotoPickConfig of the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: Builder(...).build() opens PhotoPickActivity for result (request code 10507);
 * the picked paths come back with RESULT_OK as the string array list "extra_string_array_list".
 */
package com.awen.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;

import com.awen.photo.photopick.ui.PhotoPickActivity;

public class PhotoPickConfig {
    /** Several photos may be picked; any other mode picks one. */
    public static final int MODE_MULTIP_PICK = 2;

    private PhotoPickConfig(Builder builder) {
        Intent intent = new Intent(builder.activity, PhotoPickActivity.class);
        intent.putExtra(PhotoPickActivity.EXTRA_MULTIPLE, builder.pickMode == MODE_MULTIP_PICK);
        intent.putExtra(PhotoPickActivity.EXTRA_MAX_PICK, builder.maxPickSize);
        intent.putExtra(PhotoPickActivity.EXTRA_SPAN_COUNT, builder.spanCount);
        builder.activity.startActivityForResult(intent, PhotoPickActivity.REQUEST_CODE);
    }

    public static class Builder {
        private final Activity activity;
        private int pickMode;
        private int maxPickSize = 9;
        private int spanCount = 3;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder pickMode(int pickMode) {
            this.pickMode = pickMode;
            return this;
        }

        public Builder maxPickSize(int maxPickSize) {
            this.maxPickSize = maxPickSize;
            return this;
        }

        /** The stand-in picker lists existing photos only; it has no camera tile. */
        public Builder showCamera(boolean showCamera) {
            return this;
        }

        /** The stand-in picker returns photos as they are; it does not crop. */
        public Builder clipPhoto(boolean clipPhoto) {
            return this;
        }

        /** Number of grid columns. */
        public Builder spanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public PhotoPickConfig build() {
            return new PhotoPickConfig(this);
        }
    }
}
