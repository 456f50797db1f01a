/*
 * Uploads files picked in the app's storage browser into the current My files folder.
 * uploadFromStorage plays the whole round trip: the add button, the add menu entry, the browser
 * opened for a result, navigation into a folder, ticking rows, confirming, and handing the
 * browser's result back to My files the way the system would. One test uploads a 5 MiB file and
 * compares its bytes on the server. The other leaves almost no quota so that two uploads fail,
 * deletes one from the transfer list, retries the other after adding room, and then uploads the
 * same file again to check that it is not stored twice.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.FileManagerActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.adapter.FileManagerAdapter;
import com.quarinor.phicloud.data.TransferItemManager;
import com.quarinor.phicloud.server.TransferSeed;
import com.quarinor.phicloud.view.ActionDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Upload local files into the current cloud folder. */
public class UploadJobTest extends TransferTest {

    /** My files, add menu, "上传其他文件": picks these files of a folder in the storage browser and uploads them. */
    private static void uploadFromStorage(MyFileActivity files, String folder, String... names) {
        click(files, R.id.fab);
        // Item 4 of the add dialog's list is the entry that opens the storage browser for a
        // result.
        tapItem(((ActionDialog) ShadowDialog.getLatestDialog()).getListView(), 4);
        // The request intent is peeked now and kept, because receiveResult later needs the same
        // intent to route the result back.
        Intent pick = shadowOf(files).peekNextStartedActivityForResult().intent;
        FileManagerActivity browser = open(FileManagerActivity.class);
        ListView list = browser.findViewById(R.id.lv_list);
        tapItem(list, 0); // internal storage
        // Each advance of 300 ms lets the browser load the folder it just entered before its rows
        // are read.
        advance(300);
        // The folder is found by adapter position, so it can be tapped even if its row is not on
        // screen.
        tapItem(list, position(list, folder));
        advance(300);
        for (String name : names) {
            // Ticking goes through row(), which searches only on-screen rows, so the picked files
            // must be visible after layout.
            row(list, name).findViewById(R.id.cb).performClick();
        }
        click(browser, R.id.rl_bottom);
        // Only after the browser finishes are its result code and data set, so they are read from
        // its shadow once it is finishing.
        waitUntil("the browser to hand back", browser::isFinishing);
        shadowOf(files).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    /**
     * Scans every adapter item by file name; throws AssertionError if the name is absent.
     */
    private static int position(ListView list, String name) {
        FileManagerAdapter a = (FileManagerAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getFile(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private MyFileActivity openMyFiles(MainActivity main) {
        tapItem((ListView) main.findViewById(R.id.main_list), 0);
        return open(MyFileActivity.class);
    }

    @Test
    public void storageBrowserUploadLandsInCurrentFolder() throws Exception {
        // larger than the SDK's 512 KiB form-upload threshold: it goes up in blocks and mkfile
        byte[] body = write(new File(Environment.getExternalStorageDirectory(), "Documents/report.bin"), 5 * 1024 * 1024 + 7);
        // The account must be signed in before My files opens, since openMyFiles taps the main
        // screen that signInFresh returns.
        MyFileActivity files = openMyFiles(signInFresh());
        uploadFromStorage(files, "Documents", "report.bin");

        waitUntil("the upload to land", () -> server.state().exists(mobile, "root/file/report.bin")
                && row(files.findViewById(R.id.myfile_listView), "report.bin") != null);
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/report.bin"));
    }

    @Test
    public void outOfSpaceFailsThenRetriesFromTransferListAndRepeatsAreNotStoredTwice() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        byte[] song = write(new File(dir, "song.mp3"), 300 * 1024);
        write(new File(dir, "demo.mp3"), 200 * 1024);
        MainActivity main = signInFresh();
        // 1000 bytes of room is less than either file of 300 KiB or 200 KiB, so both uploads fail
        // with the out-of-space message.
        TransferSeed.leaveRoom(server, mobile, 1000);
        MyFileActivity files = openMyFiles(main);
        uploadFromStorage(files, "Music", "song.mp3", "demo.mp3");
        waitUntil("the out-of-space message", () -> ShadowToast.showedToast("超出剩余可用容量"));

        click(main, R.id.rb_transfer_layout);
        TransferListActivity transfer = open(TransferListActivity.class);
        // Tag "0" is the uploads fragment, which the transfer list shows first, so no tab click is
        // needed.
        ListView uploads = transfer.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.uploading_listView);
        waitUntil("both failed", () -> find(row(uploads, "song.mp3"), "上传失败") != null
                && find(row(uploads, "demo.mp3"), "上传失败") != null);

        // Deleting demo.mp3 here keeps it off the server later, as the final listing checks.
        menu(uploads, "demo.mp3", "删除");
        assertNull(row(uploads, "demo.mp3"));
        // 10 MiB of room is enough for the 300 KiB song when it is retried.
        TransferSeed.leaveRoom(server, mobile, 10 * 1024 * 1024);
        menu(uploads, "song.mp3", "继续");
        waitUntil("the retried upload to land", () -> row(uploads, "song.mp3") == null
                && server.state().exists(mobile, "root/file/song.mp3"));
        assertArrayEquals(song, server.state().fileBytes(mobile, "root/file/song.mp3"));

        // the same file again: the server says it has it (408), the upload counts as done, nothing is stored twice
        uploadFromStorage(files, "Music", "song.mp3");
        // Two completed uploads are expected: the retried song and the repeat that the server
        // reported it already holds.
        waitUntil("the repeat handled", () -> TransferItemManager.getInstance().getUploadCompleted().size() == 2);
        ListView done = tabList(transfer, R.id.tf_fragment_complete, "2");
        // Three adapter entries means one day header and its two rows.
        waitUntil("both uploads finished", () -> done.getAdapter().getCount() == 3); // a day header and its two rows
        List<String> names = server.state().list(mobile, "root/file");
        Collections.sort(names);
        // Sorted, the root holds only the song next to the 微信 and 相册 folders of the new account.
        assertEquals(Arrays.asList("song.mp3", "微信", "相册"), names); // no copy of song.mp3, no demo.mp3
    }
}
