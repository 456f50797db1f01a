/*
 * Exercises the cloud photo and video albums. Files are put on the phone and handed to the album
 * screen as if a picker or the file manager had returned them. They are then uploaded to the stub
 * server, listed after a pull-to-refresh and opened. Each result that another screen would give is
 * fed back through Robolectric's shadow, so the album screen's own result handling is what gets
 * tested.
 */
package com.quarinor.phicloud.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.FileManagerActivity;
import com.quarinor.phicloud.activity.ImageVIewBrowseActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.fragment.VideoBackupFragment;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;

public class PhotoAlbumTest extends PvTest {

    /** My photos from the home tab; upload two photos, pull to see them by date, open one. */
    @Test
    public void cloudPhotoAlbum() throws Exception {
        MainActivity main = signInFresh();
        // Row 1 of the home menu is my photos.
        openHomeItem(main, 1);
        BackupMainActivity album = start(BackupMainActivity.class, waitForStarted(BackupMainActivity.class));
        ListView list = album.findViewById(R.id.uploading_listView);
        waitUntil("first page", () -> album.touchEnabled);

        // Taken times fall in two years: 1500000000000 ms is mid-2017 and 1600000000000 ms is
        // September 2020.
        File older = PhoneMedia.add("DCIM/Camera/a.jpg", "photo a".getBytes(), 1500000000000L);
        File newer = PhoneMedia.add("DCIM/Camera/b.jpg", "photo b".getBytes(), 1600000000000L);
        click(album, R.id.fab);
        // The fab starts a picker for result. Instead of running it, the test returns RESULT_OK
        // with the two paths in the list extra that the album reads.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(older.getPath());
        picked.add(newer.getPath());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("extra_string_array_list", picked));
        // Photos uploaded here go straight into the photos folder, without the device and album
        // folders that automatic backup adds.
        waitUntil("both photos on the server", () -> server.state().exists(mobile, "root/file/相册/图片/b.jpg")
                && server.state().exists(mobile, "root/file/相册/图片/a.jpg"));

        pullDown(album, album.findViewById(R.id.refresh_layout));
        // One row per date, so the two photos make two rows.
        waitUntil("two date rows", () -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // Rows run newest first: 2020 above 2017.
        assertEquals("2020", ((TextView) first.findViewById(R.id.tv_year)).getText().toString());
        assertEquals("2017", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_year)).getText().toString());

        GridView grid = first.findViewById(R.id.gv_backup);
        // Tapping the first picture of the newest row opens the image browser.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_bp).performClick();
        waitForStarted(ImageVIewBrowseActivity.class);
    }

    /** The video tab; upload a phone video through the file manager, pull to list it, play it. */
    @Test
    public void cloudVideoAlbum() throws Exception {
        signInFresh();
        BackupMainActivity album = start(BackupMainActivity.class);
        waitUntil("photo page", () -> album.touchEnabled);
        click(album, R.id.tv_video);
        // The video page is the fragment added under tag "1".
        VideoBackupFragment videos = (VideoBackupFragment) album.getSupportFragmentManager().findFragmentByTag("1");
        View page = videos.getView();
        waitUntil("video page", () -> album.touchEnabled);

        // The name ends in .mp4, so PhoneMedia stores it as a video row.
        PhoneMedia.add("Movies/c.mp4", "a video".getBytes(), 1600000000000L);
        page.findViewById(R.id.fab).performClick();
        Intent choose = shadowOf(album).getNextStartedActivityForResult().intent;
        // The chooser is told to upload into the cloud video folder.
        assertEquals("root/file/相册/视频", choose.getStringExtra("remote_folder_path"));
        FileManagerActivity files = start(FileManagerActivity.class, choose);
        ListView phone = files.findViewById(R.id.lv_list);
        // Ticks the first entry of the phone list, and the bottom bar then confirms the choice.
        phone.getAdapter().getView(0, null, phone).findViewById(R.id.cb).performClick();
        click(files, R.id.rl_bottom);
        waitUntil("file manager closed", files::isFinishing);
        // The file manager's result code and intent are handed back to the album, as the system
        // does on return.
        shadowOf(album).receiveResult(choose, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        waitUntil("video on the server", () -> server.state().exists(mobile, "root/file/相册/视频/c.mp4"));

        ListView list = page.findViewById(R.id.uploading_listView);
        pullDown(album, page.findViewById(R.id.refresh_layout));
        waitUntil("video row", () -> list.getAdapter().getCount() == 1);
        GridView grid = list.getAdapter().getView(0, null, list).findViewById(R.id.gv_backup);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_bp).performClick();
        Intent play = waitForStarted(VideoPlayActivity.class);
        // The player gets the name and a path on the stub server, so it plays the uploaded copy
        // rather than the phone file.
        assertEquals("c.mp4", play.getStringExtra("video_name"));
        assertTrue(play.getStringExtra("video_path").startsWith(server.baseUrl()));
    }
}
