/*
 * Shows one image full screen in a zoomable single-page pager, with the path given by the
 * "image_path" intent extra.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.view.imagezoom.HackyViewPager;
import com.quarinor.phicloud.view.imagezoom.ZoomPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageZoomActivity extends BaseActivity {
    HackyViewPager hackyPager;
    ZoomPagerAdapter zoomPagerAdapter;
    private String imagePath = "http://img.shu163.com/uploadfiles/wallpaper/2010/6/2010063006111517.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_zoom);
        titleBar.setVisibility(View.GONE);

        // The default path is overwritten here, and becomes null if the intent has no such extra.
        this.imagePath = getIntent().getStringExtra("image_path");

        hackyPager = (HackyViewPager) findViewById(R.id.pager);
        List<String>imagePathList = new ArrayList<>();
        imagePathList.add(imagePath);
        zoomPagerAdapter = new ZoomPagerAdapter(getSupportFragmentManager(), imagePathList);
        hackyPager.setAdapter(zoomPagerAdapter);
    }
}
