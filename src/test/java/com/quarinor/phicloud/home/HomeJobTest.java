package com.quarinor.phicloud.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Base of the home, Me tab, profile, settings and update tests: the app's folders, signed in. */
public abstract class HomeJobTest extends AppTest {

    /** The main screen {@link #signInToMain} opened last. */
    protected static ActivityController<MainActivity> mainScreen;

    /**
     * The app folders the backup service makes at start; Glide starts afresh too (it would keep image
     * loads of the last test waiting for a main looper that has since been reset).
     */
    @Before
    public void appFolders() {
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        new File(AppSettings.avatarDir).mkdirs();
        emptyDownloadFolder();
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
        mainScreen = Robolectric.buildActivity(MainActivity.class, signIn(mobile, DEMO_PASSWORD)).setup();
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
