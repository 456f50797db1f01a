/*
 * Tests the recycle bin reached from the person tab. Files are seeded and recycled on the server
 * before the screen opens, and each row's action sheet or swipe menu then restores or removes
 * them. The server paths are checked afterwards: a restored item returns to its earlier path, an
 * item deleted for good has no path left, and a restore beyond capacity is refused and stays in
 * the bin.
 */
package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.setting.RecycleActivity;
import com.quarinor.phicloud.server.CloudSeed;
import com.swipemenu.widget.SwipeItemLayout;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The recycle bin, opened from the "me" tab: list, restore, delete for good, empty. */
public class RecycleBinTest extends CloudFilesBase {

    /**
     * Clicks the person tab and its rl3 entry, then skips started intents until the one for the
     * recycle screen, which start builds.
     */
    private static RecycleActivity openRecycleBin() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_person_layout);
        click(main, R.id.rl3);
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && !RecycleActivity.class.getName().equals(next.getComponent().getClassName()));
        return start(RecycleActivity.class, next);
    }

    /**
     * Seeds a one-byte file and recycles it at once, returning its key; the row shows the last
     * segment of path.
     */
    private static String key(String mobile, String path) throws Exception {
        String key = CloudSeed.file(server, mobile, path, "x".getBytes(StandardCharsets.UTF_8), "text/plain");
        CloudSeed.recycle(server, mobile, key);
        return key;
    }

    /** Taps a row's arrow, which opens the restore / delete sheet. */
    private static void sheet(RecycleActivity bin, String name, int entry) {
        // entry is the view id of the sheet action: tv1 restores at once, while tv2 deletes for
        // good only after confirm.
        tapArrowIn(bin, R.id.listview_complete, name);
        latestDialog().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreDeleteForGoodAndEmpty() throws Exception {
        String mobile = freshAccount();
        String a = key(mobile, "root/file/docs/a.txt");
        String b = key(mobile, "root/file/b.txt");
        String c = key(mobile, "root/file/c.txt");
        String folder = CloudSeed.folder(server, mobile, "root/file/old");
        CloudSeed.file(server, mobile, "root/file/old/inner.txt", "i".getBytes(StandardCharsets.UTF_8), "text/plain");
        CloudSeed.recycle(server, mobile, folder);
        // Together with a, b, c and old this makes five rows; old's inner file does not get a row
        // of its own.
        key(mobile, "root/file/d.txt");

        RecycleActivity bin = openRecycleBin();
        waitUntil("recycle bin listed", () -> namesIn(bin, R.id.listview_complete).size() == 5);

        sheet(bin, "a.txt", R.id.tv1);
        waitUntil("restored", () -> !namesIn(bin, R.id.listview_complete).contains("a.txt"));
        // Restoring puts a.txt back under docs, the path it had before it was recycled.
        assertEquals("root/file/docs/a.txt", CloudSeed.pathOf(server, mobile, a));

        sheet(bin, "old", R.id.tv2);
        confirm();
        waitUntil("folder deleted", () -> !namesIn(bin, R.id.listview_complete).contains("old"));
        // A folder deleted for good leaves no path for its key, so pathOf returns null.
        assertNull(CloudSeed.pathOf(server, mobile, folder));

        // the row's swipe menu "删除", then the confirmation
        SwipeItemLayout swiped = (SwipeItemLayout) rowView(bin, R.id.listview_complete, "b.txt");
        // Unlike in "my files", the swipe delete here asks for confirmation first.
        swiped.getMenuView().getChildAt(0).performClick();
        confirm();
        waitUntil("file deleted", () -> !namesIn(bin, R.id.listview_complete).contains("b.txt"));
        assertNull(CloudSeed.pathOf(server, mobile, b));

        // title_right_text2 empties the whole bin after confirmation, removing c and d, so
        // root/recycle lists nothing.
        click(bin, R.id.title_right_text2);
        confirm();
        waitUntil("emptied", () -> namesIn(bin, R.id.listview_complete).isEmpty());
        assertTrue(server.state().list(mobile, "root/recycle").isEmpty());
        assertNull(CloudSeed.pathOf(server, mobile, c));
    }

    @Test
    public void restoreRefusedWhenTheDriveIsFull() throws Exception {
        String mobile = freshAccount();
        String big = key(mobile, "root/file/big.iso");
        // 11L << 30 is 11 × 1,073,741,824 = 11,811,160,064 bytes, set as the size of the file in
        // the bin so that restoring it is refused with the capacity-full toast.
        CloudSeed.size(server, mobile, big, 11L << 30);
        RecycleActivity bin = openRecycleBin();
        waitUntil("recycle bin listed", () -> namesIn(bin, R.id.listview_complete).contains("big.iso"));

        sheet(bin, "big.iso", R.id.tv1);
        waitUntil("refusal shown", () -> "当前云盘的容量已满".equals(toast()));
        // After the refusal the file keeps its recycle path and its row.
        assertEquals("root/recycle/big.iso", CloudSeed.pathOf(server, mobile, big));
        assertTrue(namesIn(bin, R.id.listview_complete).contains("big.iso"));
    }
}
