/*
 * Exercises the update path. A release is published on the server, and either the main screen's
 * start-up check or the About screen finds it; the download then ends with an install intent
 * through the FileProvider, or, for an archive signed differently from the installed app, with the
 * file deleted and no install. apkSignedWith prepares the package manager so the app can compare
 * signatures, updateOffer and installer find the dialog and the intent, and assertInstalls checks
 * the handoff. Each publishing test keeps the earlier release in release so that the @After method
 * can restore it.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.DownloadAppActivity;
import com.quarinor.phicloud.activity.setting.AboutActivity;
import com.quarinor.phicloud.activity.setting.FunctionIntroActivity;
import com.quarinor.phicloud.server.HomeSeed;
import com.quarinor.phicloud.util.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The version check at start and in About, the update dialog and screen, the installer. */
public class UpdateTest extends HomeJobTest {
    /**
     * The signature given to the installed app; an archive carrying the same one passes the check.
     */
    private static final Signature OURS = new Signature("0a0b0c0d");
    /**
     * Holds what HomeSeed.publish returned and stays null until a test publishes; restoring it
     * puts later tests back on the server's earlier release.
     */
    private Object[] release;

    @After
    public void previousRelease() {
        // Tests that never publish leave this null, so there is nothing to restore.
        if (release != null) {
            HomeSeed.restore(server, release);
        }
    }

    /** The phone's package manager: this app installed with our key, the downloaded archive signed with this one. */
    private static File apkSignedWith(String versionName, Signature signature) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The signatures are set in the shadow's mutable package info, so the app reads OURS for
        // its own package.
        shadowOf(pm).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{OURS};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{signature};
        // The archive info is registered for this exact absolute path, so the file name must match
        // the one the app downloads to.
        File apk = new File(AppSettings.getDownloadPath() + versionName);
        shadowOf(pm).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        return apk;
    }

    /** The update dialog on screen, or null. */
    private static Dialog updateOffer() {
        // The list of shown dialogs also keeps dismissed ones, so isShowing() and the title text
        // must both match before a dialog counts as the offer.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View title = d.findViewById(R.id.dialog_title);
            if (d.isShowing() && title instanceof TextView
                    && "检测到有新版本，是否下载？".equals(((TextView) title).getText().toString())) {
                return d;
            }
        }
        return null;
    }

    private static Intent installer() {
        // A one-slot array lets the lambda keep what it found across polls; other started intents
        // are consumed and skipped until an ACTION_VIEW one appears.
        Intent[] found = new Intent[1];
        waitUntil("the package installer", () -> {
            Intent next = nextStarted();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The installer is handed the APK through the app's FileProvider, and can read it there. */
    private static void assertInstalls(Intent install, File apk, byte[] body) throws Exception {
        // The installer needs the APK MIME type, a content URI of the app's FileProvider under the
        // download folder, and a read grant, or it could not open the file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.quarinor.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/PhiBox/download/" + apk.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver proves the provider maps it to the
        // downloaded file, byte for byte.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install.getData())) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                read.write(buf, 0, n);
            }
            assertArrayEquals(body, read.toByteArray());
        }
        // Handing off to the installer is expected to kill the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void newerReleaseAtStartIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        byte[] body = "PK a signed package".getBytes(StandardCharsets.UTF_8);
        // The body is served as the release archive, and its bytes are compared at the end with
        // what the installer can read.
        release = HomeSeed.publish(server, 2, "0", body);
        File apk = apkSignedWith("9.9.2.apk", OURS);

        signInToMain(DEMO_PHONE);
        waitUntil("the update dialog", () -> updateOffer() != null);
        Dialog offer = updateOffer();
        // The cancel button is shown for this release, so the offer can be declined.
        assertTrue(offer.findViewById(R.id.rl_cancel).isShown());
        offer.findViewById(R.id.dialog_ok_tv).performClick();

        assertInstalls(installer(), apk, body);
    }

    @Test
    public void sameSerialIsQuietAReleaseBelowTheMinimumCannotBeDeclinedAForeignApkIsDeleted() throws Exception {
        MainActivity main = signInToMain(DEMO_PHONE);
        // With no newer release published, a finished network check must not raise the dialog.
        networkIdle();
        assertNull(updateOffer());

        release = HomeSeed.publish(server, 3, "5", "PK someone else's package".getBytes(StandardCharsets.UTF_8));
        File apk = apkSignedWith("9.9.3.apk", new Signature("0f0e0d0c"));
        // A second MainActivity built from the same intent runs the start-up check again, now
        // against the release just published.
        Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
        waitUntil("the update dialog", () -> updateOffer() != null);
        Dialog forced = updateOffer();
        // The cancel button is hidden here, so this offer cannot be declined.
        assertFalse(forced.findViewById(R.id.rl_cancel).isShown());
        forced.findViewById(R.id.dialog_ok_tv).performClick();

        // After accepting, the latest dialog is the download progress dialog, and a progress of
        // 100 marks the download as finished.
        final ProgressBar progress = (ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.download_progress);
        waitUntil("the download to finish", () -> progress.getProgress() == 100);
        // The archive with the foreign signature is deleted, and the process not being killed
        // shows the installer was never reached.
        assertFalse(apk.exists());
        drainStarted();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aboutTellsOfTheNewReleaseAndItsUpdateScreenInstallsIt() throws Exception {
        MainActivity main = signInToMain(DEMO_PHONE);
        main.findViewById(R.id.rb_person_layout).performClick();
        View me = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        drainStarted();
        me.findViewById(R.id.rl6).performClick();
        Intent aboutIntent = nextStarted();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        // About shows the installed version name with a leading V.
        assertEquals("V1.0.1", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        networkIdle();
        click(about, R.id.rl_lay1);
        // Before anything is published, the check answers with a toast and the new-version dot
        // stays hidden.
        assertEquals("当前已经是最新版本！", ShadowToast.getTextOfLatestToast());
        assertFalse(about.findViewById(R.id.img_new_version).isShown());

        click(about, R.id.rl_lay2);
        FunctionIntroActivity intro = Robolectric.buildActivity(FunctionIntroActivity.class, nextStarted()).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("功能介绍", intro.titleBar.centerText.getText().toString());
        // The intro screen's content holds the pager as its second child, and the pager has four
        // pages.
        assertEquals(4, ((ViewPager) content.getChildAt(1)).getAdapter().getCount());

        byte[] body = "PK release 9.9.2".getBytes(StandardCharsets.UTF_8);
        release = HomeSeed.publish(server, 2, "0", body);
        // The update screen saves the archive as PhiBox-<version>.apk in the download folder, and
        // assertInstalls expects that name in the URI.
        File apk = new File(AppSettings.getDownloadPath() + "PhiBox-9.9.2.apk");
        // A new About activity is built so that its check runs again after the release has been
        // published.
        final AboutActivity again = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        waitUntil("the new-version dot", () -> again.findViewById(R.id.img_new_version).isShown());
        click(again, R.id.rl_lay1);
        DownloadAppActivity update = Robolectric.buildActivity(DownloadAppActivity.class, nextStarted()).setup().get();
        TextView download = (TextView) update.findViewById(R.id.tv_download);
        assertEquals("更新版本9.9.2", download.getText().toString());
        assertEquals("修复问题，提升稳定性", ((TextView) update.findViewById(R.id.tv_dis)).getText().toString());
        download.performClick();

        assertInstalls(installer(), apk, body);
    }
}
