/*
 * Part of the stand-in for the awen photo-pick library (com.awen.photo.photopick), which no
 * registry serves: the full-screen pager, built in code. It pages through the given image paths
 * from the given position, shows "n / total" and, on the start page, the PhotoInfoBean details;
 * a tap closes it. With saving on, "保存" copies the shown image under Pictures. "删除" asks the
 * app to delete the shown file (broadcast "local_image_delete") and closes; closing tells the app
 * which image was shown last (broadcast "image_closed"); both carry the local path as "file_url".
 */
package com.awen.photo.photopick.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.awen.photo.photopick.bean.PhotoInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {
    public static final String EXTRA_PATHS = "photo_pager_paths";
    public static final String EXTRA_POSITION = "photo_pager_position";
    public static final String EXTRA_SAVE = "photo_pager_save";
    public static final String EXTRA_INFO = "photo_pager_info";
    /** Extra of the app's broadcasts holding the local path of the shown image. */
    public static final String EXTRA_FILE_URL = "file_url";

    private ArrayList<String> paths;
    private int startPosition;
    private PhotoInfoBean info;
    private TextView counterView;
    private TextView infoView;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null) {
            paths = new ArrayList<>();
        }
        startPosition = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), paths.size() - 1));
        info = (PhotoInfoBean) getIntent().getSerializableExtra(EXTRA_INFO);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTexts(position);
            }
        });
        root.addView(pager);

        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setGravity(Gravity.CENTER_HORIZONTAL);
        bottom.setPadding(dp(12), dp(8), dp(12), dp(12));
        infoView = new TextView(this);
        infoView.setTextColor(Color.LTGRAY);
        infoView.setGravity(Gravity.CENTER);
        bottom.addView(infoView);
        counterView = new TextView(this);
        counterView.setTextColor(Color.WHITE);
        bottom.addView(counterView);
        root.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        if (getIntent().getBooleanExtra(EXTRA_SAVE, false)) {
            TextView save = new TextView(this);
            save.setText("保存");
            save.setTextColor(Color.WHITE);
            save.setPadding(dp(16), dp(16), dp(16), dp(16));
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCurrent();
                }
            });
            root.addView(save, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        if (!paths.isEmpty()) {
            TextView delete = new TextView(this);
            delete.setText("删除");
            delete.setTextColor(Color.WHITE);
            delete.setPadding(dp(16), dp(16), dp(16), dp(16));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendBroadcast(new Intent("local_image_delete").putExtra(EXTRA_FILE_URL, currentPath()));
                    finish();
                }
            });
            root.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
        setContentView(root);
        pager.setCurrentItem(startPosition, false);
        updateTexts(startPosition);
    }

    private String currentPath() {
        return paths.get(pager.getCurrentItem());
    }

    @Override
    public void finish() {
        if (!paths.isEmpty()) {
            sendBroadcast(new Intent("image_closed").putExtra(EXTRA_FILE_URL, currentPath()));
        }
        super.finish();
    }

    private void updateTexts(int position) {
        counterView.setText(paths.isEmpty() ? "" : (position + 1) + " / " + paths.size());
        if (info != null && position == startPosition) {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{info.getName(), info.getSize(), info.getCtime()}) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(text.length() > 0 ? "  " : "").append(part);
                }
            }
            infoView.setText(text);
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    private void saveCurrent() {
        if (paths.isEmpty()) {
            return;
        }
        File source = new File(paths.get(pager.getCurrentItem()));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File target = new File(dir, source.getName());
        try {
            dir.mkdirs();
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            Toast.makeText(this, "已保存到 " + target.getPath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(PhotoPagerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            int size = Math.max(getResources().getDisplayMetrics().widthPixels,
                    getResources().getDisplayMetrics().heightPixels);
            ImageFiles.show(image, paths.get(position), size);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
