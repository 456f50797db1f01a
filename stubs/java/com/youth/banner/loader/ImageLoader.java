/*
 * Stand-in for ImageLoader of the Banner 1.x library (com.youth.banner), which no registry serves:
 * the ImageView-based loader apps extend with their own displayImage.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
