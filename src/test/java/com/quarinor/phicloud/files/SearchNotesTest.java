/*
 * Covers the search screen started from the search field of "my files", and the notes list inside
 * the 微信 folder. Search results are read as SearchFileItem names, and tapping a folder result
 * starts the file screen with that folder's path in the "path" extra. Notes are added to the
 * server state directly, listed as WxNoteBean rows in the same list view that files use, opened
 * into a detail screen and removed through the swipe menu.
 */
package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.SearchActivity;
import com.quarinor.phicloud.activity.WxNoteDetailActivity;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.bean.WxNoteBean;
import com.quarinor.phicloud.server.CloudSeed;
import com.swipemenu.widget.SwipeItemLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Search cloud files by name, WeChat notes in the cloud. */
public class SearchNotesTest extends CloudFilesBase {

    /**
     * Casts every row to SearchFileItem, so a result list holding another type fails here.
     */
    private static List<String> results(SearchActivity search) {
        ListView lv = search.findViewById(R.id.myfile_search_listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((SearchFileItem) lv.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    @Test
    public void searchFindsFilesAndOpensFolders() throws Exception {
        String mobile = freshAccount();
        CloudSeed.file(server, mobile, "root/file/docs/Report-2023.txt", "r".getBytes(StandardCharsets.UTF_8), "text/plain");
        CloudSeed.file(server, mobile, "root/file/docs/reports/inside.txt", "i".getBytes(StandardCharsets.UTF_8), "text/plain");
        CloudSeed.file(server, mobile, "root/file/other.txt", "o".getBytes(StandardCharsets.UTF_8), "text/plain");
        MyFileActivity files = openMyFiles();

        files.findViewById(R.id.et_serch).performClick();
        Intent intent = nextStarted();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        SearchActivity search = start(SearchActivity.class, intent);
        type(search, R.id.et_serch_myfile, "report");
        // searchfile_tv_cancel starts the search for the typed text.
        click(search, R.id.searchfile_tv_cancel);
        // "report" matches Report-2023.txt and the folder reports regardless of case, but not
        // inside.txt or other.txt, which gives two results.
        waitUntil("results", () -> results(search).size() == 2);
        assertTrue(results(search).contains("Report-2023.txt"));

        ListView lv = search.findViewById(R.id.myfile_search_listView);
        int folder = results(search).indexOf("reports");
        lv.performItemClick(lv.getAdapter().getView(folder, null, lv), folder, folder);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = nextStarted();
        // The folder result starts MyFileActivity with the folder's full path, and that screen
        // shows the last segment as its title.
        assertEquals("root/file/docs/reports", open.getStringExtra("path"));
        MyFileActivity inFolder = start(MyFileActivity.class, open);
        waitForRow(inFolder, "inside.txt");
        assertEquals("reports", title(inFolder));

        // pulling up for more finds no second page; a new search still starts from the first
        advance(2000);
        // A negative dy drags up from near the bottom of the refresh layout, the load-more
        // direction in pull.
        pull(search, -500);
        waitUntil("no more results", () -> withText(search.findViewById(R.id.refresh_layout), "没有更多数据了") != null);
        type(search, R.id.et_serch_myfile, "other");
        click(search, R.id.searchfile_tv_cancel);
        // A new query replaces the earlier results entirely, leaving only other.txt.
        waitUntil("new results", () -> results(search).equals(Collections.singletonList("other.txt")));

        type(search, R.id.et_serch_myfile, "nothing-like-this");
        click(search, R.id.searchfile_tv_cancel);
        // A query with no match shows the empty view and an adapter with no rows.
        waitUntil("empty result", () -> search.findViewById(R.id.empty_view).isShown());
        assertEquals(0, results(search).size());
    }

    @Test
    public void wechatNotesListOpenAndDelete() {
        String mobile = freshAccount();
        // Only the third argument is read back, as the note's description.
        server.state().addNote(mobile, "0", "", "买牛奶和面包", "");
        server.state().addNote(mobile, "0", "", "周五开会", "");
        MyFileActivity files = openMyFiles();
        tapRow(files, "微信");
        waitForRow(files, "笔记");
        tapRow(files, "笔记");
        ListView lv = list(files);
        waitUntil("notes listed", () -> lv.getAdapter().getCount() == 2 && lv.getAdapter().getItem(0) instanceof WxNoteBean);
        assertEquals("笔记", title(files));

        // Row order is not fixed, so the row of 周五开会 is chosen from item 0's description.
        int row = ((WxNoteBean) lv.getAdapter().getItem(0)).getDescription().equals("周五开会") ? 0 : 1;
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        Intent detail = nextStarted();
        assertEquals(WxNoteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the note text under wx_note.
        assertEquals("周五开会", detail.getStringExtra("wx_note"));

        // the row's swipe menu "删除"
        ((SwipeItemLayout) lv.getAdapter().getView(row, null, lv)).getMenuView().getChildAt(0).performClick();
        // The swipe delete needs no confirmation; one note is left on screen and one on the
        // server.
        waitUntil("note gone", () -> lv.getAdapter().getCount() == 1);
        assertEquals("买牛奶和面包", ((WxNoteBean) lv.getAdapter().getItem(0)).getDescription());
        assertEquals(1, CloudSeed.noteCount(server, mobile));

        // The back arrow leaves the notes for their parent folder inside the same screen instead
        // of closing it.
        click(files, R.id.title_left_img);
        waitForRow(files, "笔记");
        assertEquals("微信", title(files));
    }
}
