package com.quarinor.phicloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.data.DaoOpenHelper;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.server.StubServer;
import com.quarinor.phicloud.util.PrefsUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: one replacement server per test JVM (sandbox), the setting pointing the app at it
 * before BaseApplication.onCreate runs, and helpers that let the main looper run while the app talks to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DEMO_PHONE = "13800138000";
    public static final String DEMO_PASSWORD = "123456";

    protected static StubServer server;

    /** Runs before Robolectric creates the Application, so BaseApplication.onCreate sees the setting. */
    @BeforeClass
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            server = new StubServer();
            System.setProperty("phicloud.server", server.start());
        }
    }

    /**
     * Each test starts as a fresh install: Robolectric gives every test a new Application, but the
     * app keeps its prefs handle, its open database and its managers in static fields, which would
     * carry the last test's login over.
     */
    @Before
    public void freshInstall() {
        PrefsUtils.sharedPreferences = null;
        DaoOpenHelper.closeSession();
        TransferItemManager.releaseInstance();
        FileItemManager.clearInstance();
        WxCacheManager.clearInstance();
        MediaItemManager.clearInstance();
        WXFileItemDataManager.release();
        ReflectionHelpers.setStaticField(TransferManager.class, "instance", null);
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                assertTrue("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast(),
                        System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalStateException(e);
        }
    }

    /** Waits until the app has no request in flight and every reply has been handled. */
    public static void networkIdle() {
        waitUntil("requests in flight", () ->
                OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets delayed main-thread work (timers, postDelayed) run, then idles. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertTrue("view not shown: " + a.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        return c.get();
    }

    /** Signs the demo user in through the login screen, as the app does after the splash. */
    public static void signIn() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, DEMO_PHONE);
        type(login, R.id.et_pwd, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("main screen after login", () -> {
            Intent next = nextStarted();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }
}
