/*
 * Chooses a Movies folder on external storage as the download folder through the general settings,
 * then downloads a seeded cloud file and checks that it arrives there byte for byte. The test
 * walks each screen the way a user taps: open() starts only the activity the previous tap asked
 * for and fails on any other class, and waitUntil polls a condition until it holds. Last, it taps
 * the finished transfer record and checks that the photo pager opens on the local copy.
 */
package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.awen.photo.photopick.ui.PhotoPagerActivity;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.setting.ChooseDefPathActivity;
import com.quarinor.phicloud.activity.setting.GeneralSettingActivity;
import com.quarinor.phicloud.server.CloudSeed;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Choose the download folder; later downloads land there. */
public class DownloadFolderJobTest extends TransferTest {

    @Test
    public void downloadsGoToTheChosenFolder() throws Exception {
        // Creating Movies first gives the chooser a folder row to tick under internal storage;
        // mkdirs just returns false when the folder already exists.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        // A fixed seed of 42 makes the 70 KiB body the same on every run, so a byte mismatch can
        // be reproduced.
        byte[] body = new byte[70 * 1024];
        new java.util.Random(42).nextBytes(body);
        MainActivity main = signInFresh();
        // Seeding comes after signInFresh because that call is what sets mobile to the new
        // account.
        CloudSeed.file(server, mobile, "root/file/sunset.jpg", body, "image/jpeg");

        // The Me tab first, then the row whose tap must start GeneralSettingActivity, as the next
        // open() asserts.
        click(main, R.id.rb_person_layout);
        click(main, R.id.rl2);
        GeneralSettingActivity settings = open(GeneralSettingActivity.class);
        click(settings, R.id.ral_r2);
        ChooseDefPathActivity chooser = open(ChooseDefPathActivity.class);
        ListView folders = chooser.findViewById(R.id.lv_list);
        tapItem(folders, 0); // internal storage
        row(folders, "Movies").findViewById(R.id.cb).performClick();
        click(chooser, R.id.title_right_text2); // 确定
        assertTrue(ShadowToast.showedToast("选择成功"));
        // backTo pauses and resumes the settings screen, as coming back from the chooser would,
        // before its path label is read.
        backTo(settings);
        assertNotNull(find(settings.getWindow().getDecorView(), "当前下载路径：" + movies.getPath() + "/"));

        downloadFromMyFiles(main, "sunset.jpg");
        File local = new File(movies, "sunset.jpg");
        // Only the length is polled here; the full byte comparison follows once the sizes match.
        waitUntil("the download in Movies", () -> local.length() == body.length);
        assertArrayEquals(body, Files.readAllBytes(local.toPath()));

        // the finished record opens the file where it is
        click(main, R.id.rb_transfer_layout);
        TransferListActivity transfer = open(TransferListActivity.class);
        ListView done = tabList(transfer, R.id.tf_fragment_complete, "2");
        waitUntil("the finished row", () -> row(done, "sunset.jpg") != null);
        tapItem(done, 1); // the row under the day header
        Intent pager = nextStarted();
        assertEquals(PhotoPagerActivity.class.getName(), pager.getComponent().getClassName());
        // The pager gets a one-element path list holding the file inside Movies, not a path in the
        // default folder.
        assertEquals(Collections.singletonList(local.getPath()), pager.getStringArrayListExtra(PhotoPagerActivity.EXTRA_PATHS));
    }
}
