/*
 * Seeds a fresh account with one file share and one folder share, opens the my-shares screen
 * directly and checks that both rows appear and that a row shows today's date. It then cancels the
 * file's share through its swipe menu and checks that exactly that share is gone, both on the
 * server and from the list. The shares are seeded through CloudSeed before the activity starts.
 */
package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyShareAty;
import com.quarinor.phicloud.bean.MyShareInfo;
import com.quarinor.phicloud.server.CloudSeed;
import com.swipemenu.widget.SwipeItemLayout;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** "my shares": nothing opens the screen, so it is opened directly; list and cancel a share. */
public class SharesTest extends CloudFilesBase {

    @Test
    public void listAndCancelShares() throws Exception {
        String mobile = freshAccount();
        String file = CloudSeed.file(server, mobile, "root/file/trip.mp4", new byte[16], "video/mp4");
        String folder = CloudSeed.folder(server, mobile, "root/file/photos");
        String fileShare = CloudSeed.share(server, mobile, file);
        String folderShare = CloudSeed.share(server, mobile, folder);

        MyShareAty shares = start(MyShareAty.class);
        ListView lv = shares.findViewById(R.id.listview_complete);
        waitUntil("shares listed", () -> lv.getAdapter().getCount() == 2);
        // The test does not fix the order in which the two shares are listed, so the row is picked
        // by name: if item 0 is trip.mp4 the file row is 0, otherwise it is 1.
        int row = "trip.mp4".equals(((MyShareInfo) lv.getAdapter().getItem(0)).getName()) ? 0 : 1;
        // Building the row through the adapter gives a detached SwipeItemLayout whose menu can be
        // clicked without swiping.
        SwipeItemLayout rowView = (SwipeItemLayout) lv.getAdapter().getView(row, null, lv);
        // The date is formatted as yyyy-MM-dd in the default time zone, matching a share made
        // moments ago on the same day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(withText(rowView, today) != null);

        // The first child of the swipe menu is taken as the cancel action, and confirm() answers
        // the dialog it raises.
        rowView.getMenuView().getChildAt(0).performClick();
        confirm();
        waitUntil("share cancelled", () -> lv.getAdapter().getCount() == 1);
        assertEquals("取消分享成功", toast());
        // Only the file share must be gone while the folder share stays, which proves the cancel
        // targeted a single row.
        assertFalse(CloudSeed.shared(server, fileShare));
        assertTrue(CloudSeed.shared(server, folderShare));
        assertEquals("photos", ((MyShareInfo) lv.getAdapter().getItem(0)).getName());
    }
}
