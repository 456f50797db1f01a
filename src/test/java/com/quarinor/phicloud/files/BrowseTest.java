package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.server.CloudSeed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/** Browse the cloud folders in "my files". */
public class BrowseTest extends CloudFilesBase {

    @Test
    public void browseOpensFoldersGoesBackAndRefreshes() throws Exception {
        String mobile = freshAccount();
        CloudSeed.file(server, mobile, "root/file/docs/a.txt", "hello".getBytes(StandardCharsets.UTF_8), "text/plain");
        CloudSeed.folder(server, mobile, "root/file/docs/empty");

        MyFileActivity files = openMyFiles();
        assertEquals("我的文件", title(files));
        waitForRow(files, "docs");
        assertTrue(names(files).contains("微信"));

        tapRow(files, "docs");
        waitForRow(files, "a.txt");
        assertEquals("docs", title(files));

        tapRow(files, "empty");
        waitUntil("empty view", () -> files.findViewById(R.id.empty_view).isShown());
        assertEquals("empty", title(files));

        click(files, R.id.title_left_img);
        waitForRow(files, "a.txt");
        assertEquals("docs", title(files));

        // a file added on the server: the pull-down refresh brings it
        CloudSeed.file(server, mobile, "root/file/docs/b.txt", "more".getBytes(StandardCharsets.UTF_8), "text/plain");
        pull(files, 500);
        waitForRow(files, "b.txt");
        // load more: the folder has no second page, the rows stay as they are
        advance(2000); // the header shows its result, then slides back
        pull(files, -500);
        waitUntil("no more pages", () -> withText(files.findViewById(R.id.refresh_layout), "没有更多数据了") != null);
        assertEquals(Arrays.asList("empty", "b.txt", "a.txt"), names(files)); // folders first, newest first

        click(files, R.id.title_left_img);
        waitForRow(files, "docs");
        assertEquals("我的文件", title(files));
        assertFalse(names(files).contains("a.txt"));
    }
}
