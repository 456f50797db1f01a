/*
 * Throttles the stub server's downloads so that a download of 1 MiB plus 5 bytes is still running
 * when the transfer list opens. It pauses the download from the row's swipe menu and checks that
 * the partial file stops growing. It then lifts the throttle, resumes, and checks that the file is
 * complete and appears on the finished tab. progress() reads the row's ProgressBar, which
 * findProgress finds by a depth-first search.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/** The transfer list: progress, pause and resume, the finished tab. */
public class TransferListJobTest extends TransferTest {

    /**
     * Lifting the throttle after every test keeps a failed test from slowing down the tests that
     * run after it.
     */
    @After
    public void fullSpeed() {
        server.throttleDownloads(0);
    }

    @Test
    public void downloadPausesAndResumesIntact() throws Exception {
        byte[] body = new byte[1024 * 1024 + 5];
        new Random(28).nextBytes(body);
        MainActivity main = signInFresh();
        CloudSeed.file(server, mobile, "root/file/trip.mp4", body, "video/mp4");
        // The throttle is set before the download is queued, so the transfer is still under way
        // when its row is checked.
        server.throttleDownloads(128 * 1024);

        downloadFromMyFiles(main, "trip.mp4");

        click(main, R.id.rb_transfer_layout);
        TransferListActivity transfer = open(TransferListActivity.class);
        ListView downloads = tabList(transfer, R.id.tf_fragment_download, "1");
        File local = new File(AppSettings.getDownloadPath(), "trip.mp4");
        waitUntil("the download under way", () -> row(downloads, "trip.mp4") != null && progress(downloads, "trip.mp4") > 0);

        menu(downloads, "trip.mp4", "暂停");
        waitUntil("the row paused", () -> find(row(downloads, "trip.mp4"), "已暂停") != null);
        // Records the partial size, then lets the app's clock run one second; the size must not
        // change during that time.
        long part = local.length();
        advance(1000);
        assertEquals("nothing more arrives while paused", part, local.length());
        // A size strictly between zero and the full length proves that a partial file was on disk
        // when the download paused.
        assertTrue(part > 0 && part < body.length);
        assertTrue(progress(downloads, "trip.mp4") < 100);

        // The throttle is lifted before resuming so the rest of the file arrives quickly.
        server.throttleDownloads(0);
        menu(downloads, "trip.mp4", "继续");
        // A finished download leaves the downloading list, so its row turning null together with
        // the full length marks completion.
        waitUntil("the download to finish", () -> row(downloads, "trip.mp4") == null && local.length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(local.toPath()));

        // Tag "2" is the finished-tab fragment; tabList clicks the tab before looking the fragment
        // up.
        ListView done = tabList(transfer, R.id.tf_fragment_complete, "2");
        waitUntil("the finished tab", () -> row(done, "trip.mp4") != null);
    }

    private static int progress(ListView list, String name) {
        return ((ProgressBar) findProgress(row(list, name))).getProgress();
    }

    /**
     * Returns the view itself if it is a ProgressBar, otherwise the first ProgressBar found child
     * by child in depth-first order, or null if there is none.
     */
    private static View findProgress(View root) {
        if (root instanceof ProgressBar) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View p = findProgress(((android.view.ViewGroup) root).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
