/*
 * Drives the "my files" screen the way a user does, through the floating button, each row's arrow,
 * swipe menus and the multi-select bar, and then checks the result on the server through
 * server.state() and CloudSeed.pathOf. Each test starts from freshAccount, seeds files or folders
 * with CloudSeed, opens the list with openMyFiles and waits for a seeded row, because rows appear
 * only once the listing has loaded. Files are tracked by the key CloudSeed returns, so a rename or
 * move is proven by where that same key now lives, not by the name on screen. The private helpers
 * read a menu's adapter items in order and tap an entry of the selection grid by its text.
 */
package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.view.ActionDialog;
import com.swipemenu.widget.SwipeItemLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Create folder, rename, delete to the recycle bin, move (no copy offered), all from "my files". */
public class FileOperationsTest extends CloudFilesBase {

    /**
     * Encodes file content as UTF-8, so each seeded file has a few known bytes.
     */
    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void createFolder() {
        String mobile = freshAccount();
        MyFileActivity files = openMyFiles();

        // The floating button opens a chooser; choose picks the new-folder entry, and enterName
        // fills the name dialog and taps OK. The row must then show and the server must hold the
        // folder under root/file.
        click(files, R.id.fab);
        choose("新建文件夹");
        enterName("旅行");
        waitForRow(files, "旅行");
        assertTrue(server.state().exists(mobile, "root/file/旅行"));
    }

    @Test
    public void folderNamesAreCheckedBeforeAndByTheServer() {
        String mobile = freshAccount();
        CloudSeed.folder(server, mobile, "root/file/work");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "work");

        click(files, R.id.fab);
        choose("新建文件夹");
        // Three names are refused on the phone with a toast each: the empty one, one with a colon
        // and one holding a surrogate-pair emoji. Each refusal leaves the same dialog open, so
        // enterName can be called on it again.
        enterName("");
        assertEquals("文件名不能为空", toast());
        enterName("a:b");
        assertEquals("文件名不能含有特殊字符", toast());
        enterName("smile\uD83D\uDE00");
        assertEquals("文件名不能含有表情", toast());
        assertTrue("the dialog stays open on a refused name", latestDialog().isShowing());
        EditText field = latestDialog().findViewById(R.id.edit_create_newfolder);
        // new char[60] holds 60 NUL characters, and replacing them gives a 60-character run of x.
        // The field keeps only 50 of them, so input is capped at 50 characters.
        field.setText(new String(new char[60]).replace('\0', 'x'));
        assertEquals(50, field.getText().length());

        // An existing name passes the local checks and is refused by the server. The root listing
        // must still count exactly one work entry, so no duplicate was created.
        enterName("work");
        waitUntil("server refusal shown", () -> "文件夹已存在".equals(toast()));
        assertEquals(1, server.state().list(mobile, "root/file").stream().filter("work"::equals).count());
    }

    @Test
    public void renameFileAndFolder() throws Exception {
        String mobile = freshAccount();
        // A file's key does not change when it is renamed, so pathOf(key) shows the file's current
        // path.
        String key = CloudSeed.file(server, mobile, "root/file/a.txt", text("a"), "text/plain");
        CloudSeed.file(server, mobile, "root/file/taken.txt", text("t"), "text/plain");
        String folderKey = CloudSeed.folder(server, mobile, "root/file/old");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "a.txt");

        tapArrow(files, "a.txt");
        choose("重命名");
        // The rename dialog reuses the new-folder text field, prefilled with the current name.
        assertEquals("a.txt", ((EditText) latestDialog().findViewById(R.id.edit_create_newfolder)).getText().toString());
        enterName("b.txt");
        waitForRow(files, "b.txt");
        assertEquals("root/file/b.txt", CloudSeed.pathOf(server, mobile, key));

        tapArrow(files, "b.txt");
        choose("重命名");
        // A name clash is refused by the server; the key still maps to root/file/b.txt, so nothing
        // moved.
        enterName("taken.txt");
        waitUntil("name clash shown", () -> "文件名已存在".equals(toast()));
        assertEquals("root/file/b.txt", CloudSeed.pathOf(server, mobile, key));

        // Folders are renamed through the same dialog, and the folder's key follows its new path.
        tapArrow(files, "old");
        choose("重命名");
        enterName("new");
        waitForRow(files, "new");
        assertEquals("root/file/new", CloudSeed.pathOf(server, mobile, folderKey));
    }

    @Test
    public void deleteMovesToRecycleBin() throws Exception {
        String mobile = freshAccount();
        String a = CloudSeed.file(server, mobile, "root/file/a.txt", text("a"), "text/plain");
        String b = CloudSeed.file(server, mobile, "root/file/b.txt", text("b"), "text/plain");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "a.txt");

        tapArrow(files, "a.txt");
        // The action dialog's delete moves the file into root/recycle under the same name instead
        // of erasing it.
        choose("删除");
        waitUntil("deleted", () -> !names(files).contains("a.txt"));
        assertEquals("删除成功", toast());
        assertEquals("root/recycle/a.txt", CloudSeed.pathOf(server, mobile, a));

        // the row's swipe menu "删除"
        SwipeItemLayout swiped = (SwipeItemLayout) list(files).getAdapter().getView(row(files, "b.txt"), null, list(files));
        // The first child of the swipe menu is its delete entry; it acts with no confirmation
        // dialog, and it also lands the file in root/recycle.
        swiped.getMenuView().getChildAt(0).performClick();
        waitUntil("swiped row deleted", () -> !names(files).contains("b.txt"));
        assertEquals("root/recycle/b.txt", CloudSeed.pathOf(server, mobile, b));
        assertFalse(server.state().list(mobile, "root/file").contains("b.txt"));
    }

    @Test
    public void moveFileIntoAnotherFolder() throws Exception {
        String mobile = freshAccount();
        String key = CloudSeed.file(server, mobile, "root/file/a.txt", text("a"), "text/plain");
        CloudSeed.folder(server, mobile, "root/file/target");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "a.txt");

        // no copy entry: nothing copies on the server
        tapArrow(files, "target");
        // A folder's dialog has no download entry, while a file's dialog has one first; neither
        // offers a copy. entries compares the whole ordered list.
        assertEquals(Arrays.asList("重命名", "删除", "移动到", "选择"), entries(((ActionDialog) latestDialog()).getListView()));
        // Closes the folder's dialog before the file's dialog is opened, so choose acts on the
        // file's entries.
        latestDialog().dismiss();
        tapArrow(files, "a.txt");
        assertEquals(Arrays.asList("下载", "重命名", "删除", "移动到", "选择"), entries(((ActionDialog) latestDialog()).getListView()));
        choose("移动到");
        // Choosing move turns the same screen into a folder picker, with its title set to the
        // paste-target text.
        assertEquals("选择粘贴目录", title(files));
        tapRow(files, "target");
        // The target folder is still empty, so either its title or the empty view shows that it
        // has opened.
        waitUntil("target folder open", () -> "target".equals(title(files)) || files.findViewById(R.id.empty_view).isShown());
        // copy_move pastes into the folder that is open now; the file then lists there, and its
        // key maps to the nested path.
        click(files, R.id.copy_move);
        waitForRow(files, "a.txt");
        assertEquals("root/file/target/a.txt", CloudSeed.pathOf(server, mobile, key));
    }

    /** Taps an entry of the multi-select bar at the bottom of "my files". */
    private static GridView selectionGrid(MyFileActivity files) {
        // Reaches the grid by taking the first child at each of two levels inside dsdmLayout, so
        // it depends on that exact nesting.
        return (GridView) ((ViewGroup) ((ViewGroup) files.findViewById(R.id.dsdmLayout)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Copies the adapter's items in order, so a menu's entries can be compared as one list with
     * assertEquals.
     */
    private static List<Object> entries(AdapterView<?> menu) {
        List<Object> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            entries.add(menu.getAdapter().getItem(i));
        }
        return entries;
    }

    /**
     * Finds the entry by equality with the grid adapter's item and clicks a freshly built row view
     * at that position. If no item matches, the loop ends and the test fails with "not offered".
     */
    private static void selectionMenu(MyFileActivity files, String entry) {
        GridView grid = selectionGrid(files);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (entry.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(entry + " not offered");
    }

    @Test
    public void selectedItemsAreMovedOrDeletedTogether() throws Exception {
        String mobile = freshAccount();
        String a = CloudSeed.file(server, mobile, "root/file/a.txt", text("a"), "text/plain");
        String b = CloudSeed.file(server, mobile, "root/file/b.txt", text("b"), "text/plain");
        String c = CloudSeed.file(server, mobile, "root/file/c.txt", text("c"), "text/plain");
        String box = CloudSeed.folder(server, mobile, "root/file/box");
        MyFileActivity files = openMyFiles();
        waitForRow(files, "c.txt");

        // pick a.txt and b.txt, move them into box
        tapArrow(files, "a.txt");
        // Choosing select on a.txt enters multi-select mode with a.txt checked, and tapping
        // b.txt's checkbox adds it. Both files are checked to end up in box.
        choose("选择");
        rowView(files, R.id.myfile_listView, "b.txt").findViewById(R.id.cb).performClick();
        // The selection bar offers download, delete and move, in this order.
        assertEquals(Arrays.asList("下载", "删除", "移动"), entries(selectionGrid(files)));
        selectionMenu(files, "移动");
        tapRow(files, "box");
        waitUntil("box open", () -> "box".equals(title(files)));
        click(files, R.id.copy_move);
        waitForRow(files, "b.txt");
        assertEquals("root/file/box/a.txt", CloudSeed.pathOf(server, mobile, a));
        assertEquals("root/file/box/b.txt", CloudSeed.pathOf(server, mobile, b));

        // back at the root: select all, delete: everything but the fixed folders goes to the bin
        click(files, R.id.title_left_img);
        waitForRow(files, "c.txt");
        tapArrow(files, "c.txt");
        choose("选择");
        // In selection mode, title_left_text selects every row, and delete then sends all of them
        // to root/recycle, box included.
        click(files, R.id.title_left_text);
        selectionMenu(files, "删除");
        waitUntil("deleted", () -> !names(files).contains("c.txt") && !names(files).contains("box"));
        assertEquals("root/recycle/c.txt", CloudSeed.pathOf(server, mobile, c));
        assertEquals("root/recycle/box", CloudSeed.pathOf(server, mobile, box));
        // The fixed folders survive: 相册 is still in the list, and 微信 is still on the server under
        // root/file.
        assertTrue(names(files).contains("相册"));
        assertTrue(server.state().exists(mobile, "root/file/微信"));
    }
}
