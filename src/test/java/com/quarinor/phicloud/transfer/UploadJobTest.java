package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.FileManagerActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.adapter.FileManagerAdapter;
import com.quarinor.phicloud.view.ActionDialog;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** J16: upload local files into the current cloud folder. */
public class UploadJobTest extends TransferTest {

    @Test
    public void storageBrowserUploadLandsInCurrentFolder() throws Exception {
        // larger than the SDK's 512 KiB form-upload threshold: it goes up in blocks and mkfile
        File local = new File(Environment.getExternalStorageDirectory(), "Documents/report.bin");
        byte[] body = write(local, 5 * 1024 * 1024 + 7);

        MainActivity main = signInFresh();
        tapItem((ListView) main.findViewById(R.id.main_list), 0);
        MyFileActivity files = open(MyFileActivity.class);
        click(files, R.id.fab);
        tapItem(((ActionDialog) ShadowDialog.getLatestDialog()).getListView(), 4);
        Intent pick = shadowOf(files).peekNextStartedActivityForResult().intent;
        FileManagerActivity browser = open(FileManagerActivity.class);
        ListView list = browser.findViewById(R.id.lv_list);
        tapItem(list, 0); // internal storage
        advance(300);
        tapItem(list, position(list, "Documents"));
        advance(300);
        row(list, "report.bin").findViewById(R.id.cb).performClick();
        click(browser, R.id.rl_bottom);
        waitUntil("the browser to hand back", browser::isFinishing);
        shadowOf(files).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());

        waitUntil("the upload to land", () -> server.state().exists(mobile, "root/file/report.bin")
                && row(files.findViewById(R.id.myfile_listView), "report.bin") != null);
        assertArrayEquals(body, server.state().fileBytes(mobile, "root/file/report.bin"));
    }

    private static int position(ListView list, String name) {
        FileManagerAdapter a = (FileManagerAdapter) list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getFile(i).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
