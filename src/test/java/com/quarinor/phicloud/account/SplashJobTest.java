package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.SplashActivity;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** First run and splash, started as the launcher starts the app. */
public class SplashJobTest extends AccountTestBase {

    /**
     * Sends a touch-down and a touch-up 50 ms apart at point (1, 1) of the view, so the view gets
     * a touch sequence through dispatchTouchEvent rather than a direct performClick.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Returns null both when nothing was started and when the intent names no component, as an
     * implicit ACTION_VIEW intent would.
     */
    private static String started() {
        Intent next = nextStarted();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstRunGuideThenSplashAdThenLogin() {
        // First run, from the launcher: four guide pages, the start button on the last one leads to
        // the login screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity guide = start(SplashActivity.class, launch);
        ViewPager pager = guide.findViewById(R.id.splash_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        View startButton = guide.findViewById(R.id.btn_start_app);
        // Hidden on the first page. Jumping to index 3, the last of the four pages, must make it
        // visible.
        assertFalse(startButton.isShown());
        // Passing false skips the smooth scroll, so the page is current at once and isShown can be
        // checked without moving time.
        pager.setCurrentItem(3, false);
        assertTrue(startButton.isShown());
        tap(startButton);
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(guide.isFinishing());

        // Later runs: the server's splash ad; tapping it opens the ad's link, then the login screen.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = c.get();
        View ad = splash.findViewById(R.id.start_bg);
        assertTrue(ad.isShown());
        assertFalse(splash.findViewById(R.id.splash_backgroud).isShown());
        // Waits until a listener is attached, since the test does not assume one is there when
        // setup returns.
        waitUntil("the ad's click handler", ad::hasOnClickListeners);
        assertEquals(server.baseUrl() + "img/ad_splash.png", PrefsUtils.getString("launch_screen", ""));
        ad.performClick();
        // The tap starts an ACTION_VIEW intent for the link built from the test server's base URL,
        // not an app screen.
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(server.baseUrl() + "public/member/content", link.getDataString());
        // Back from the browser: straight on to the login screen.
        c.pause().stop().restart().resume();
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void phiboxLinkOpensSplashWhichMovesOnAfterFourSeconds() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("phibox://open"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull(target);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        PrefsUtils.putBoolean("isFirstRun", false);
        // Reset first because the static keeps its value between tests, so the assertion after the
        // start proves that start set it.
        AppConstants.FROM_PHIBOX = false;
        SplashActivity splash = start(SplashActivity.class, link.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue(AppConstants.FROM_PHIBOX);
        // Nobody taps the ad: the login screen follows after four seconds.
        advance(3900);
        assertEquals(null, started());
        advance(200);
        assertEquals(LoginActivity.class.getName(), started());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBrieflyStillShowsForFourSecondsInAll() throws InterruptedException {
        PrefsUtils.putBoolean("isFirstRun", false);
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // After a short real pause the screen is left and resumed. Login must still be absent 3000
        // ms later and present by 4100 ms.
        Thread.sleep(50);
        c.pause().stop().restart().resume();
        advance(3000);
        assertEquals(null, started());
        advance(1100);
        assertEquals(LoginActivity.class.getName(), started());
    }
}
