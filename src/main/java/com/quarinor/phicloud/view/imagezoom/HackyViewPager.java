package com.quarinor.phicloud.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

import com.quarinor.phicloud.view.PhotoViewPager;

/**
 * ViewPager for the zoomable images of ImageZoomActivity: the photo pager, which drops the touch
 * events a pinch leaves with a pointer index the pager no longer tracks.
 */
public class HackyViewPager extends PhotoViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
