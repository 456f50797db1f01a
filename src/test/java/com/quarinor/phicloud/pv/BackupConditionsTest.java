/*
 * Checks when backup may run. On mobile data with the default Wi-Fi-only switch the uploader
 * stops, and it resumes on Wi-Fi after a connectivity broadcast. BackupConditions gives its
 * verdicts as the settings switches, the general mobile-data setting, the connection and the
 * reported battery level change. The checks are called directly, so each verdict is read right
 * after the state it depends on is set.
 */
package com.quarinor.phicloud.pv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.FirstBackupSettingActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupConditions;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackupConditionsTest extends PvTest {
    /**
     * Where the camera photo a.jpg lands when it is backed up from this device.
     */
    private static final String PHOTO = "root/file/相册/图片/" + android.os.Build.MODEL + "/Camera/a.jpg";

    /** Wi-Fi only (the default): on mobile data nothing goes up; when Wi-Fi comes the backup resumes. */
    @Test
    public void wifiOnly() throws Exception {
        PhoneMedia.add("DCIM/Camera/a.jpg", "photo a".getBytes(), 1500000000000L);
        network(false);
        signInFresh();
        backupService();
        FirstBackupSettingActivity first = start(FirstBackupSettingActivity.class, waitForStarted(FirstBackupSettingActivity.class));
        ((CheckBox) first.findViewById(R.id.cb1)).setChecked(true);
        click(first, R.id.tv_setting);
        // The uploader stopping is the sign that the service refused, so the server must not have
        // the photo yet.
        waitUntil("backup refused on mobile data", () -> BackupService.getPvImageUploader().isStopped());
        assertFalse(server.state().exists(mobile, PHOTO));

        network(true);
        // The connectivity broadcast is what wakes the backup after the network changes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("backed up on Wi-Fi", () -> server.state().exists(mobile, PHOTO));
    }

    /** The rules behind it: which connection and battery let a backup run, as the settings switches set them. */
    @Test
    public void conditionRules() throws Exception {
        signInFresh();
        backupService();
        MobileBackupActivity settings = start(MobileBackupActivity.class);
        CheckBox wifiOnly = settings.findViewById(R.id.cb6);
        CheckBox lowBatteryPause = settings.findViewById(R.id.cb7);
        assertTrue(wifiOnly.isChecked());
        assertTrue(BackupConditions.checkBackupSilently());
        network(false);
        assertFalse(BackupConditions.checkBackupSilently());

        wifiOnly.setChecked(false);
        // Clearing Wi-Fi-only is not enough: the mobile-data setting in the general settings must
        // also be on.
        assertFalse("mobile data is still off in the general settings", BackupConditions.checkBackupSilently());
        AppSettings.setMobileFlow(true);
        assertTrue(BackupConditions.checkBackupSilently());

        offline();
        // With no connection the toast variant fails and shows why.
        assertFalse(BackupConditions.checkBackupWithToast());
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());

        network(true);
        battery(14);
        // 14% is below the threshold, yet the check passes while the low-battery switch is off.
        assertTrue("no pause while the switch is off", BackupConditions.checkBackupSilently());
        lowBatteryPause.setChecked(true);
        assertFalse(BackupConditions.checkBackupWithToast());
        assertEquals("电量低于15%，暂停备份", ShadowToast.getTextOfLatestToast());
        // 15% passes again, so only levels below 15 pause the backup.
        battery(15);
        assertTrue(BackupConditions.checkBackupSilently());
    }

    /** The phone reports its battery level (a sticky broadcast the backup service receives). */
    private static void battery(int level) {
        // The level is a percent because scale is 100, e.g. level 14 over scale 100 is 14%.
        // Because the broadcast is sticky, receivers registered later also get the last level.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", 100));
        advance(0);
    }
}
