/*
 * Opens files from "my files" and checks what each type starts: images open the image browser,
 * videos open the player with a URL made of the server's base URL, dl/ and the file key, and other
 * types send an ACTION_VIEW intent that points through a file provider at a local copy. Further
 * tests drive the overflow popups of the image viewer and the video player: details, share,
 * download (queued in TransferItemManager) and delete (moved to root/recycle). They then check
 * that the file list behind the viewer drops the deleted row. Started intents are taken from a
 * queue with nextStarted, and started skips the ones its predicate rejects.
 */
package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ImageVIewBrowseActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Open or preview, the image viewer's actions, the video player's download and delete. */
public class OpenPreviewTest extends CloudFilesBase {
    /**
     * Content given to every seeded image file.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13};

    /** Waits for the next started activity the predicate accepts (others are skipped). */
    private static Intent started(Predicate<Intent> which) {
        // A one-slot array lets the lambda hand back the match, since a lambda cannot assign a
        // local variable of the method.
        Intent[] found = new Intent[1];
        waitUntil("activity started", () -> {
            // Each poll drains the queued intents until one matches; rejected intents are consumed
            // and not seen again by later calls.
            for (Intent next = nextStarted(); next != null; next = nextStarted()) {
                if (which.test(next)) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps an entry of the bottom menu popup on screen by its text. */
    private static void popupEntry(String entry) {
        // Takes the application's latest popup window and requires it to be showing, so a menu
        // that never opened fails here instead of on a missing entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("menu not shown", popup != null && popup.isShowing());
        ListView lv = popup.getContentView().findViewById(R.id.pop_bottom_photoview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Rows are built fresh from the adapter and searched with withText, so the entry is
            // matched by its visible text anywhere inside the row.
            if (withText(row, entry) != null) {
                lv.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    /** A finger tap on a view (shows the player's controls). */
    private static void tap(View v) {
        // Sends down and up at the same point 50 ms apart, then calls advance(1000) before
        // returning to the caller.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        advance(1000);
    }

    @Test
    public void openImageVideoAndOtherFiles() throws Exception {
        String mobile = freshAccount();
        CloudSeed.file(server, mobile, "root/file/pic.png", PNG, "image/png");
        String video = CloudSeed.file(server, mobile, "root/file/movie.mp4", new byte[2048], "video/mp4");
        CloudSeed.file(server, mobile, "root/file/note.txt", "hello".getBytes(StandardCharsets.UTF_8), "text/plain");
        // a viewer for text files on the phone
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "org.example.viewer";
        viewer.activityInfo.name = "org.example.viewer.View";
        // Registers this resolve info for an ACTION_VIEW intent of type text/plain, so the package
        // manager has a viewer to offer for the text file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromParts("file", "", null), "text/plain"), viewer);
        MyFileActivity files = openMyFiles();
        waitForRow(files, "note.txt");

        tapRow(files, "pic.png");
        // waitForStarted yields the intent that launched the browser, and start builds the
        // activity from it, because Robolectric only records started activities and does not run
        // them.
        ImageVIewBrowseActivity viewerScreen = start(ImageVIewBrowseActivity.class, waitForStarted(ImageVIewBrowseActivity.class));
        ViewGroup pager = viewerScreen.findViewById(R.id.full_blur_image_viewpager);
        // The pager fills its pages after the activity starts; one child means an image page was
        // built.
        waitUntil("image page shown", () -> pager.getChildCount() > 0);

        tapRow(files, "movie.mp4");
        Intent play = waitForStarted(VideoPlayActivity.class);
        // startsWith leaves room for anything the app appends after the key in the video URL.
        assertTrue(play.getStringExtra("video_path").startsWith(server.baseUrl() + "dl/" + video));
        assertEquals(video, play.getStringExtra("video_file_key"));

        tapRow(files, "note.txt");
        Intent view = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("text/plain", view.getType());
        // The text file is copied into AppSettings.glideCacheDir under its own name and shared
        // through the com.quarinor.fileprovider authority. The copy's bytes must equal the seeded
        // hello.
        assertEquals("com.quarinor.fileprovider", view.getData().getAuthority());
        File copy = new File(AppSettings.glideCacheDir, "note.txt");
        assertTrue(view.getData().getPath().endsWith(copy.getName()));
        assertEquals("hello", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void imageViewerDownloadShareInfoDelete() throws Exception {
        String mobile = freshAccount();
        String a = CloudSeed.file(server, mobile, "root/file/a.png", PNG, "image/png");
        CloudSeed.file(server, mobile, "root/file/b.png", PNG, "image/png");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "a.png");
        tapRow(files, "a.png");
        ImageVIewBrowseActivity viewer = start(ImageVIewBrowseActivity.class, waitForStarted(ImageVIewBrowseActivity.class));

        click(viewer, R.id.title_right_img);
        // The details entry opens a second popup, which becomes the latest one; its photo_name
        // field shows the file name.
        popupEntry("详情");
        PopupWindow info = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("a.png", ((TextView) info.getContentView().findViewById(R.id.photo_name)).getText().toString());

        click(viewer, R.id.title_right_img);
        popupEntry("分享");
        // With no client for that share target installed, the choice ends in a not-installed
        // toast.
        choose("微信好友");
        waitUntil("share answered", () -> "您还未安装微信客户端".equals(toast()));

        click(viewer, R.id.title_right_img);
        popupEntry("下载到手机");
        assertEquals("已加入下载列表", toast());
        // Download only queues a task that can be found by the file key; the transfer does not
        // have to finish.
        assertNotNull(TransferItemManager.getInstance().findDownloadTask(a));

        click(viewer, R.id.title_right_img);
        popupEntry("删除");
        // Deletion is checked on the server first, then in the list behind the viewer, which must
        // still hold b.png.
        waitUntil("deleted", () -> "root/recycle/a.png".equals(CloudSeed.pathOf(server, mobile, a)));
        waitUntil("list updated", () -> !names(files).contains("a.png"));
        assertTrue(names(files).contains("b.png"));

        click(viewer, R.id.title_left_img);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPlayerDownloadAndDelete() throws Exception {
        String mobile = freshAccount();
        String video = CloudSeed.file(server, mobile, "root/file/movie.mp4", new byte[2048], "video/mp4");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "movie.mp4");
        tapRow(files, "movie.mp4");
        Intent play = waitForStarted(VideoPlayActivity.class);
        VideoPlayActivity player = start(VideoPlayActivity.class, play);

        click(player, R.id.iv_more);
        popupEntry("下载到手机");
        // The player's toast text differs from the image viewer's, so each screen is checked with
        // its own wording.
        assertEquals("已添加到下载列表", toast());
        assertNotNull(TransferItemManager.getInstance().findDownloadTask(video));

        // After replay, a tap on the controller layer brings the controls back so iv_more can be
        // clicked again.
        click(player, R.id.iv_replay);
        tap(player.findViewById(R.id.ly_media_controller));
        click(player, R.id.iv_more);
        popupEntry("删除");
        waitUntil("player closed", player::isFinishing);
        assertEquals("root/recycle/movie.mp4", CloudSeed.pathOf(server, mobile, video));
        // The player finishes with result code 2001. Robolectric does not pass results back on its
        // own, so receiveResult delivers the result to the list screen, which then drops the row.
        assertEquals(2001, shadowOf(player).getResultCode());
        shadowOf(files).receiveResult(play, 2001, shadowOf(player).getResultIntent());
        assertFalse(names(files).contains("movie.mp4"));
    }

    @Test
    public void viewerClosesCleanlyAfterItsOnlyImageIsDeleted() throws Exception {
        String mobile = freshAccount();
        String a = CloudSeed.file(server, mobile, "root/file/a.png", PNG, "image/png");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "a.png");
        tapRow(files, "a.png");
        ImageVIewBrowseActivity viewer = start(ImageVIewBrowseActivity.class, waitForStarted(ImageVIewBrowseActivity.class));
        ViewGroup pager = viewer.findViewById(R.id.full_blur_image_viewpager);
        // Waits for the only page to exist, so the delete empties a pager that was already filled.
        waitUntil("image page shown", () -> pager.getChildCount() > 0);

        click(viewer, R.id.title_right_img);
        popupEntry("删除");
        waitUntil("list updated", () -> !names(files).contains("a.png"));
        assertEquals("root/recycle/a.png", CloudSeed.pathOf(server, mobile, a));
        // With no image left, the back arrow must still finish the viewer.
        click(viewer, R.id.title_left_img);
        assertTrue(viewer.isFinishing());
    }
}
