/*
 * Configures Glide to decode images as ARGB_8888 and to keep its disk LRU cache in
 * AppSettings.glideCacheDir, capped at 100,000,000 bytes. It registers no extra components.
 */
package com.quarinor.phicloud.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class GlideCache implements GlideModule {

    @Override
    public void registerComponents(Context context, Glide glide) {

    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        builder.setDiskCache(new DiskLruCacheFactory(AppSettings.glideCacheDir, 100 * 1000 * 1000));
    }
}
