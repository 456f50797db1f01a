/*
 * Writes a picture, a text file and a video into the download folder, then opens My downloads from
 * the main list and switches its category bar. The test checks that each category filters the
 * list, that a picture opens in the photo pager and a video in VideoPlayActivity with its path and
 * size, and that deleting from a row's swipe menu removes both the row and the file. category()
 * finds a tab by its shown title, and row() finds list rows by their text.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.awen.photo.photopick.ui.PhotoPagerActivity;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

/** My downloads: browse the download folder by type, open, delete. */
public class MyDownloadJobTest extends TransferTest {

    /**
     * Clicks the first child of the category bar that holds a shown TextView with exactly this
     * title, and throws AssertionError when no child has it.
     */
    private static void category(MyDownloadActivity downloads, String title) {
        RecyclerView bar = downloads.findViewById(R.id.my_download_recycleview);
        // Laying out the window at 720 by 1280 first lets the bar create its child views before
        // they are counted.
        layout(bar.getRootView());
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (find(bar.getChildAt(i), title) != null) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no category " + title);
    }

    @Test
    public void browseByTypeOpenAndDelete() throws Exception {
        MainActivity main = signInFresh();
        File dir = new File(AppSettings.getDownloadPath());
        File photo = new File(dir, "beach.jpg");
        // write seeds Random with the size, so each file's content depends only on its length.
        write(photo, 4000);
        File notes = new File(dir, "notes.txt");
        write(notes, 300);
        File clip = new File(dir, "clip.mp4");
        write(clip, 2000);

        // Position 4 of the main list must start MyDownloadActivity, as the next open() asserts.
        tapItem((ListView) main.findViewById(R.id.main_list), 4);
        MyDownloadActivity downloads = open(MyDownloadActivity.class);
        ListView list = downloads.findViewById(R.id.myfile_listView);
        waitUntil("both listed", () -> row(list, "beach.jpg") != null && row(list, "notes.txt") != null);

        category(downloads, "图片");
        waitUntil("only the picture", () -> row(list, "beach.jpg") != null && row(list, "notes.txt") == null);
        // With only pictures shown, position 0 is beach.jpg, the single match.
        tapItem(list, 0);
        Intent pager = nextStarted();
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Collections.singletonList(photo.getPath()), pager.getStringArrayListExtra(PhotoPagerActivity.EXTRA_PATHS));

        // a downloaded video plays in the app's own player
        category(downloads, "视频");
        waitUntil("only the video", () -> row(list, "clip.mp4") != null && row(list, "beach.jpg") == null);
        tapItem(list, 0);
        Intent player = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(clip.getPath(), player.getStringExtra("video_path"));
        // The size extra is the byte count as a string: the 2000 bytes written give "2000".
        assertEquals("2000", player.getStringExtra("video_size"));

        category(downloads, "全部");
        waitUntil("both listed again", () -> row(list, "notes.txt") != null);
        menu(list, "notes.txt", "删除");
        // The deleted row is gone at once after the menu tap, with no wait, while the other row
        // stays.
        assertNull(row(list, "notes.txt"));
        assertNotNull(row(list, "beach.jpg"));
        // Deleting from the list also removes the file on disk.
        assertFalse(notes.exists());
    }
}
