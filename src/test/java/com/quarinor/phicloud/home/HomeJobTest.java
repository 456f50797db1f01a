package com.quarinor.phicloud.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** Base of the home, Me tab, profile, settings and update tests: a phone with storage, signed in. */
public abstract class HomeJobTest extends AppTest {

    /** The main screen {@link #signInToMain} opened last. */
    protected static ActivityController<MainActivity> mainScreen;

    /**
     * A phone on Wi-Fi whose shared storage is there, with the app folders the backup service makes
     * at start; Glide starts afresh too (it would keep image loads of the last test waiting for a main
     * looper that has since been reset).
     */
    @Before
    public void phoneOnWifiWithStorage() {
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Robolectric's stock network entries have no type names, which NetworkUtils.isWifiConnected reads
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        new File(AppSettings.avatarDir).mkdirs();
        new File(AppSettings.downloadDir).mkdirs();
    }

    /** The image cache holds just one file of this size; returns the cache folder. */
    public static File imageCache(int bytes) throws Exception {
        File dir = new File(AppSettings.glideCacheDir);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "cached.0"))) {
            out.write(new byte[bytes]);
        }
        return dir;
    }

    /** Signs in through the login screen and opens the main screen with the intent the login started. */
    public static MainActivity signInToMain(String mobile) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        Intent[] main = new Intent[1];
        waitUntil("main screen after login", () -> {
            Intent next = nextStarted();
            if (next != null && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                main[0] = next;
            }
            return main[0] != null;
        });
        mainScreen = Robolectric.buildActivity(MainActivity.class, main[0]).setup();
        shadowOf(mainScreen.get().getMainLooper()).idle();
        return mainScreen.get();
    }

    /** Forgets the screens started so far. */
    public static void drainStarted() {
        while (nextStarted() != null) {
            // keep draining
        }
    }

    public static String started() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }
}
