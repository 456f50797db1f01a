/*
 * Picks the app's opening screen: on the first run it shows four swipeable guide pages with
 * matching dots and a start button, and otherwise it shows a launch image fetched from the server
 * and moves to LoginActivity after four seconds. The first-run flag lives in PrefsUtils and is
 * cleared as soon as the guide is built. The launch countdown is a delayed Handler message:
 * onPause cancels it and records the pause time, and onResume schedules only the time still owed.
 * Tapping the launch image may open an action URL, after which returning here goes straight to
 * login.
 */
package com.quarinor.phicloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.BannerActionBean;
import com.quarinor.phicloud.bean.ImageBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.ImageUtil;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.view.PhotoViewPager;

import java.util.ArrayList;

import okhttp3.Request;

public class SplashActivity extends Activity implements View.OnTouchListener {
    private RelativeLayout rootLayout;
    private ImageView splashImage;
    private PhotoViewPager viewPager;
    private SplashPagerAdapter pagerAdapter;
    private ImageView startButton;
    private boolean isFirstRun;
    /**
     * Drawables for the guide pages; the pager's page count comes from this list while the
     * last-page check uses dotResIds, so both must have the same length.
     */
    private ArrayList<Integer> imageResIds = new ArrayList<>();
    private ArrayList<Integer> dotResIds = new ArrayList<>();
    /**
     * Set at the end of onCreate; together with pauseTime it tells how much of the 4000 ms wait
     * has passed.
     */
    private long startTime = 0;
    /**
     * Zero until the first onPause, so the first onResume always schedules the full delay.
     */
    private long pauseTime = 0;
    /**
     * Set when an action URL is opened, so the next onResume goes to login instead of restarting
     * the countdown.
     */
    private boolean launchedAction = false;

    private void openActionUrl(String action) {
        if (!TextUtils.isEmpty(action)) {
            launchedAction = true;
            Intent intent = new Intent();
            intent.setData(Uri.parse(action));
            intent.setAction(Intent.ACTION_VIEW);
            startActivity(intent);
        }
    }

    private void handleScheme() {
        String action = getIntent().getScheme();
        // A launch through the "phibox" scheme is recorded in a static flag on AppConstants.
        if (!TextUtils.isEmpty(action) && action.equals("phibox")) {
            AppConstants.FROM_PHIBOX = true;
        }
    }

    private void loadSplashImage() {
        splashImage.setVisibility(View.VISIBLE);
        //request
        ApiManager.getInstance().getWebAd(new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(final String response, MetadataBean metadata, String url) {
                // An empty response loads nothing, so the image view keeps whatever the layout
                // gives it.
                if (!TextUtils.isEmpty(response)){
                    //解析json数据
                    ImageBean image = JsonUtils.fromJson(ImageBean.class, JsonUtils.getJsonString("image", response));
                    final BannerActionBean actionBean = JsonUtils.fromJson(BannerActionBean.class, JsonUtils.getJsonString("action", response));
                    if (image != null) {
                        // The image URL is cached so that a later failed or image-less response
                        // can still show the last launch screen.
                        PrefsUtils.putString("launch_screen", image.getFile());
                        ImageUtil.loadImageWithPlaceholders(getApplicationContext(), image.getFile(), splashImage, R.mipmap.splash, R.mipmap.splash);
                        splashImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Without an action the tap does nothing and the countdown keeps
                                // running.
                                if (actionBean != null) {
                                    openActionUrl(actionBean.getActionPath());
                                }
                            }
                        });
                    } else {
                        ImageUtil.loadImageWithPlaceholders(getApplicationContext(), PrefsUtils.getString("launch_screen",""), splashImage, R.mipmap.splash, R.mipmap.splash);
                    }
                }
            }

            @Override
            public void onBefore(Request request, int errType) {

            }

            @Override
            public void onFailure(String error, MetadataBean metadata, String extra) {
                // On failure the URL cached by the last successful response is shown, with the
                // bundled splash as placeholder.
                ImageUtil.loadImageWithPlaceholders(getApplicationContext(), PrefsUtils.getString("launch_screen",""), splashImage, R.mipmap.splash, R.mipmap.splash);
            }
        }));
    }

    public void initPageData() {
        // The size checks keep repeated calls from adding the same ids twice.
        if (imageResIds.size() == 0) {
            imageResIds.add(R.mipmap.splash_img_1);
            imageResIds.add(R.mipmap.splash_img_2);
            imageResIds.add(R.mipmap.splash_img_3);
            imageResIds.add(R.mipmap.splash_img_4);
        }

        if (dotResIds.size() == 0) {
            dotResIds.add(R.id.dot1);
            dotResIds.add(R.id.dot2);
            dotResIds.add(R.id.dot3);
            dotResIds.add(R.id.dot4);
        }
    }

    public void updateDots(int position) {
        // Only the dot whose index equals position is checked; position 2 checks dot3 and clears
        // the other three.
        for (int i = 0; i < dotResIds.size(); i++) {
            ImageView imgDot = (ImageView) findViewById(dotResIds.get(i));
            if (i == position) {
                imgDot.setImageResource(R.mipmap.dot_checked);
            } else {
                imgDot.setImageResource(R.mipmap.dot_normal);
            }
        }
    }

    public void initGuidePages() {
        viewPager = (PhotoViewPager) findViewById(R.id.splash_viewpager);
        startButton = (ImageView) findViewById(R.id.btn_start_app);
        startButton.setVisibility(View.GONE);
        startButton.setOnTouchListener(this);

        initPageData();
        pagerAdapter = new SplashPagerAdapter(imageResIds);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                updateDots(arg0);
                // The start button appears only on the last index, 3 for four dots, and hides
                // again when the user swipes back.
                if (arg0 == (dotResIds.size() - 1)) {
                    startButton.setVisibility(View.VISIBLE);
                } else {
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        // Cleared when the guide is built rather than when it is finished, so leaving mid-guide
        // skips it on the next launch.
        PrefsUtils.putBoolean("isFirstRun", false);
    }

    public void gotoLogin() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        // finish() takes the splash off the back stack, so pressing back from login does not
        // return here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welocme_layout);
        handleScheme();
        rootLayout = (RelativeLayout) findViewById(R.id.splash_backgroud);
        splashImage = (ImageView) findViewById(R.id.start_bg);
        isFirstRun = PrefsUtils.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            initGuidePages();
        } else {
            loadSplashImage();
            rootLayout.setVisibility(View.GONE);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Clears any pending message so gotoLogin cannot run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            // Records when the countdown was interrupted so that onResume can schedule only what
            // remains.
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Every message leads to login; its content is ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            gotoLogin();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // On the first run no countdown is scheduled; only the start button moves on.
        if (!isFirstRun) {
            if (launchedAction) {
                gotoLogin();
            } else {
                // Time spent paused does not count: paused 1500 ms after start gives a 2500 ms
                // delay on resume, and paused 4000 ms or more after start gives 0, going to login
                // at once.
                if (pauseTime - startTime <= 0) {
                    handler.sendEmptyMessageDelayed(0, 4000);
                } else if (pauseTime - startTime > 0 && pauseTime - startTime < 4000) {
                    handler.sendEmptyMessageDelayed(0, 4000 - (pauseTime - startTime));
                } else if (pauseTime - startTime >= 4000) {
                    handler.sendEmptyMessageDelayed(0, 0);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN lets the view receive the later ACTION_UP, which restores
        // the normal image and goes to login.
        if (v.getId() == R.id.btn_start_app) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setImageResource(R.mipmap.btn_start_pressed);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).setImageResource(R.mipmap.btn_start_normal);
                gotoLogin();
                return true;
            }
        }
        return false;
    }

    private class SplashPagerAdapter extends PagerAdapter {
        private ArrayList<Integer> imageIds;

        private SplashPagerAdapter(ArrayList<Integer> imageIds) {
            this.imageIds = imageIds;
        }

        @Override
        public int getCount() {
            if (imageIds == null) {
                return 0;
            } else {
                return imageIds.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // Each page is a new ImageView with the guide drawable as its background.
            imageView.setBackgroundResource(imageIds.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A page leaving the pager also resets its dot to the normal image.
            ImageView imgDot = (ImageView) findViewById(dotResIds.get(position));
            imgDot.setImageResource(R.mipmap.dot_normal);
            container.removeView((View) object);
            System.gc();
        }

    }

}
