/*
 * Downloads a seeded cloud file from My files and checks that the local copy in the app's download
 * folder matches it. It also checks that the app broadcast a media-scanner request for the file.
 * The body of 3 MiB plus 11 bytes, from a fixed seed, has a length that is not a whole number of
 * KiB.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Download a cloud file to the phone. */
public class DownloadJobTest extends TransferTest {

    @Test
    public void downloadFromMyFilesLandsInDownloadFolder() throws Exception {
        byte[] body = new byte[3 * 1024 * 1024 + 11];
        new Random(17).nextBytes(body);
        MainActivity main = signInFresh();
        CloudSeed.file(server, mobile, "root/file/holiday.jpg", body, "image/jpeg");

        downloadFromMyFiles(main, "holiday.jpg");

        File local = new File(AppSettings.getDownloadPath(), "holiday.jpg");
        // Both conditions must hold together: the full length on disk and a scan broadcast for
        // that exact file.
        waitUntil("the download to finish", () -> local.length() == body.length && scanned(local));
        assertArrayEquals(body, Files.readAllBytes(local.toPath()));
    }

    /**
     * Walks every broadcast Robolectric recorded for the application and matches the scan action
     * with a file URI equal to Uri.fromFile(file); returns false when none matches.
     */
    private static boolean scanned(File file) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && Uri.fromFile(file).equals(i.getData())) {
                return true;
            }
        }
        return false;
    }
}
