package com.quarinor.phicloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.backup.TransferManager;
import com.quarinor.phicloud.data.DaoOpenHelper;
import com.quarinor.phicloud.data.FileItemManager;
import com.quarinor.phicloud.data.MediaItemManager;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.data.WXFileItemDataManager;
import com.quarinor.phicloud.data.WxCacheManager;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.StubServer;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.PrefsUtils;
import com.quarinor.phicloud.view.ActionDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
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
    private static ServiceController<BackupService> backupService;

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
     * carry the last test's login over. The phone is a normal one: its shared storage is there and it
     * is on Wi-Fi (Robolectric's default has neither).
     */
    @Before
    public void freshInstall() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(true);
        PrefsUtils.sharedPreferences = null;
        DaoOpenHelper.closeSession();
        TransferItemManager.releaseInstance();
        FileItemManager.clearInstance();
        WxCacheManager.clearInstance();
        MediaItemManager.clearInstance();
        WXFileItemDataManager.release();
        ReflectionHelpers.setStaticField(TransferManager.class, "instance", null);
    }

    /**
     * The phone's connection: Wi-Fi, or mobile data only. Each entry carries the type name a phone
     * reports (Robolectric's stock entries have none, and NetworkUtils.isWifiConnected reads it).
     */
    public static void network(boolean wifi) {
        networks(wifi, !wifi);
    }

    /** No connection at all. */
    public static void offline() {
        networks(false, false);
    }

    private static void networks(boolean wifi, boolean mobile) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", wifi);
        NetworkInfo m = networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile);
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
        shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
    }

    private static NetworkInfo networkInfo(int type, String name, boolean connected) {
        NetworkInfo n = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(n, "mTypeName", name);
        return n;
    }

    /** WeChat's folders on the phone, which BackupService watches (Robolectric's FileObserver needs them). */
    public static void weChatFolders() {
        new File(AppConstants.WECHAT_MSG_DIR, "Download").mkdirs();
        new File(AppConstants.WECHAT_MSG_DIR, "WeiXin").mkdirs();
    }

    /**
     * The phone's download folder, there and empty: the app keeps its path in a static made by an
     * earlier test, so files downloaded then would still be in it.
     */
    public static void emptyDownloadFolder() {
        File dir = new File(AppSettings.downloadDir);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.mkdirs();
    }

    /**
     * Creates the backup service MainActivity started (the last start asked for; Robolectric only
     * records it) the way the system would, on a phone with WeChat's folders, which it watches.
     */
    public static void backupService() {
        Intent started = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started = next;
        }
        assertEquals(BackupService.class.getName(), started.getComponent().getClassName());
        weChatFolders();
        backupService = Robolectric.buildService(BackupService.class, started).create().startCommand(0, 1);
    }

    /**
     * The test's backup service stops with it, and the replies to its requests still in flight are
     * handled before it ends: else they would run in the next test, against its fresh install.
     */
    @After
    public void stopBackgroundWork() {
        if (backupService != null) {
            backupService.destroy();
            backupService = null;
        }
        do {
            networkIdle();
        } while (OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0);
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

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The view under v (v itself included) that is a TextView showing exactly this text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks an entry of the action dialog on screen (ActionDialog) by its text. */
    public static void choose(String entry) {
        ActionDialog dialog = (ActionDialog) ShadowDialog.getLatestDialog();
        assertTrue("action dialog not shown", dialog.isShowing());
        ListView lv = dialog.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (entry.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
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

    /** Waits until the app starts a screen of this class (others started on the way are passed over). */
    public static Intent waitForStarted(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitUntil(screen.getSimpleName() + " started", () -> {
            for (Intent next = nextStarted(); found[0] == null && next != null; next = nextStarted()) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Signs an account in through the login screen, as the app does after the splash; returns the
     * intent of the main screen the login starts.
     */
    public static Intent signIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_login);
        return waitForStarted(MainActivity.class);
    }

    /** Signs the demo user in through the login screen. */
    public static void signIn() {
        signIn(DEMO_PHONE, DEMO_PASSWORD);
    }

    /** A new account on the server (password DEMO_PASSWORD), signed in through the login screen; returns its mobile. */
    public static String freshAccount() {
        String mobile = Accounts.create(server, DEMO_PASSWORD);
        signIn(mobile, DEMO_PASSWORD);
        return mobile;
    }
}
