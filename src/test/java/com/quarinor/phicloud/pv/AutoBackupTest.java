/*
 * Drives automatic backup of phone media end to end: media files go into the test MediaStore, a
 * fresh account signs in, the backup service is started, switches are set on the settings screens,
 * and each test waits until the stub server holds the expected files. The album chooser is driven
 * through chooseAlbums. That helper reports which albums were ticked before its one tap, so a
 * single visit both reads the saved choice and changes it.
 */
package com.quarinor.phicloud.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.ChooseAlbumActivity;
import com.quarinor.phicloud.activity.FirstBackupSettingActivity;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AutoBackupTest extends PvTest {
    /**
     * Automatic backups land in a folder per device. The expected path is this prefix, then the
     * album's folder name, then the file name, e.g. PHOTOS + "/Camera/a.jpg".
     */
    private static final String PHOTOS = "root/file/相册/图片/" + android.os.Build.MODEL;
    private static final String VIDEOS = "root/file/相册/视频/" + android.os.Build.MODEL;

    /** The first-login setting turns photo and video backup on; the service backs up the camera, then a new shot. */
    @Test
    public void automaticBackup() throws Exception {
        PhoneMedia.add("DCIM/Camera/a.jpg", "photo a".getBytes(), 1500000000000L);
        PhoneMedia.add("DCIM/Camera/v.mp4", "video v".getBytes(), 1500000000000L);
        // PhoneMedia stores this upper-case extension as an image row, because only names ending
        // in ".mp4" count as video, so c.PNG must reach the photo folder too.
        PhoneMedia.add("DCIM/Camera/c.PNG", "photo c".getBytes(), 1500000000000L);
        signInFresh();
        backupService();
        // A fresh account's sign-in leads to the first-backup setting screen; the screen is built
        // from its started intent so the test can tick both switches.
        FirstBackupSettingActivity first = start(FirstBackupSettingActivity.class, waitForStarted(FirstBackupSettingActivity.class));
        ((CheckBox) first.findViewById(R.id.cb1)).setChecked(true);
        ((CheckBox) first.findViewById(R.id.cb2)).setChecked(true);
        click(first, R.id.tv_setting);
        // Only the latest toast is checked, and it is the one about video backup.
        assertEquals("自动备份视频已开启", ShadowToast.getTextOfLatestToast());
        waitUntil("camera photos and video backed up", () -> server.state().exists(mobile, PHOTOS + "/Camera/a.jpg")
                && server.state().exists(mobile, PHOTOS + "/Camera/c.PNG") && server.state().exists(mobile, VIDEOS + "/Camera/v.mp4"));

        // The backup copies go from the cloud; new shots are backed up, the old ones not again.
        deleteFromCloud(PHOTOS + "/Camera/a.jpg");
        deleteFromCloud(VIDEOS + "/Camera/v.mp4");
        // These taken times are later than the first batch, so these count as new shots.
        PhoneMedia.add("DCIM/Camera/b.jpg", "photo b".getBytes(), 1600000000000L);
        PhoneMedia.add("DCIM/Camera/w.mp4", "video w".getBytes(), 1600000000000L);
        waitUntil("new shots backed up", () -> server.state().exists(mobile, PHOTOS + "/Camera/b.jpg")
                && server.state().exists(mobile, VIDEOS + "/Camera/w.mp4"));
        // Checked only after the new shots are up, so the service has run a pass since the deletes
        // and did not upload the old files again.
        assertFalse(server.state().exists(mobile, PHOTOS + "/Camera/a.jpg"));
        assertFalse(server.state().exists(mobile, VIDEOS + "/Camera/v.mp4"));
    }

    /** The albums chosen for backup (from the album's settings) are the ones the service backs up. */
    @Test
    public void chooseAlbums() throws Exception {
        PhoneMedia.add("DCIM/Camera/a.jpg", "photo a".getBytes(), 1500000000000L);
        PhoneMedia.add("Pictures/Screenshots/s.jpg", "shot".getBytes(), 1500000000000L);
        // A third album; the chooser's first result shows it is not ticked by default.
        PhoneMedia.add("tencent/MicroMsg/WeiXin/w.jpg", "wechat".getBytes(), 1500000000000L);
        signInFresh();
        backupService();
        BackupMainActivity album = start(BackupMainActivity.class);
        waitUntil("photo page", () -> album.touchEnabled);
        click(album, R.id.rl_auto_setting);
        MobileBackupActivity settings = start(MobileBackupActivity.class, waitForStarted(MobileBackupActivity.class));
        click(settings, R.id.rl_choose_photo_album);
        // The list holds the ticks from before the tap: Camera and Screenshots start ticked, then
        // the tap on Screenshots clears it.
        assertEquals("[Camera, Screenshots]", chooseAlbums(waitForStarted(ChooseAlbumActivity.class), "Screenshots"));
        ((CheckBox) settings.findViewById(R.id.cb1)).setChecked(true);
        waitUntil("chosen album backed up", () -> server.state().exists(mobile, PHOTOS + "/Camera/a.jpg"));
        // Camera was backed up, so the service has worked through the chosen albums, while the
        // unticked Screenshots stayed on the phone.
        assertFalse(server.state().exists(mobile, PHOTOS + "/Screenshots/s.jpg"));

        // With backup on, an album ticked later is backed up too.
        click(settings, R.id.rl_choose_photo_album);
        // Screenshots now reads as unticked, so the earlier choice was kept; this tap ticks it
        // again while backup is on.
        assertEquals("[Camera]", chooseAlbums(waitForStarted(ChooseAlbumActivity.class), "Screenshots"));
        waitUntil("album ticked later backed up", () -> server.state().exists(mobile, PHOTOS + "/Screenshots/s.jpg"));
    }

    /** The album choice belongs to the account: another user of the phone starts from all albums. */
    @Test
    public void albumChoiceIsPerAccount() throws Exception {
        PhoneMedia.add("DCIM/Camera/a.jpg", "photo a".getBytes(), 1500000000000L);
        PhoneMedia.add("Pictures/Screenshots/s.jpg", "shot".getBytes(), 1500000000000L);
        MainActivity main = signInFresh();
        MobileBackupActivity settings = start(MobileBackupActivity.class);
        click(settings, R.id.rl_choose_photo_album);
        // The first account clears Screenshots, then logs out from the person tab.
        chooseAlbums(waitForStarted(ChooseAlbumActivity.class), "Screenshots");
        click(main, R.id.rb_person_layout);
        click(main, R.id.btn_logout);
        waitForStarted(LoginActivity.class);

        // A second fresh account on the same phone; the service is started only now, so it runs
        // for this account.
        signInFresh();
        backupService();
        ((CheckBox) start(MobileBackupActivity.class).findViewById(R.id.cb1)).setChecked(true);
        // Both albums going up shows that the first account's cleared tick was not applied to this
        // one.
        waitUntil("all albums backed up", () -> server.state().exists(mobile, PHOTOS + "/Camera/a.jpg")
                && server.state().exists(mobile, PHOTOS + "/Screenshots/s.jpg"));
    }

    /** Opens the album chooser, taps the tick of the named album, leaves; returns the albums ticked before the tap. */
    private static String chooseAlbums(Intent open, String tap) {
        // The chooser is built from the intent that the settings screen started.
        ActivityController<ChooseAlbumActivity> choose = Robolectric.buildActivity(ChooseAlbumActivity.class, open).setup();
        ListView albums = choose.get().findViewById(R.id.lv_album);
        // The adapter is set once the albums are loaded, so rows are read only after that.
        waitUntil("albums", () -> albums.getAdapter() != null);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            // Each row is a new view from the adapter, so its checkbox reflects the adapter's
            // state. The tick is recorded before any tap, so the result shows the choice as it was
            // on entry.
            View row = albums.getAdapter().getView(i, null, albums);
            String name = ((TextView) row.findViewById(R.id.nameText)).getText().toString();
            CheckBox tick = row.findViewById(R.id.cb);
            if (tick.isChecked()) {
                ticked.add(name);
            }
            if (tap.equals(name)) {
                // Clicking the checkbox toggles it, so the same call ticks or clears the album.
                tick.performClick();
            }
        }
        // Runs the chooser through pause, stop and destroy, as leaving the screen does.
        choose.pause().stop().destroy();
        // Sorted so the result does not depend on the adapter's row order, e.g. ticked Screenshots
        // then Camera gives "[Camera, Screenshots]".
        Collections.sort(ticked);
        return ticked.toString();
    }
}
