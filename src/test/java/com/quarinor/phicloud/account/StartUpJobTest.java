/*
 * Checks what the main screen sets up once an account is signed in: a serial key and a DAO session
 * over a database file both named from the user id, a started BackupService, and a one-time
 * request to open the first backup settings. A second start of the main screen must not ask again,
 * which depends on opening that settings screen turning the first-login flag off.
 */
package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.activity.FirstBackupSettingActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** What the main screen sets up after a sign-in. */
public class StartUpJobTest extends AccountTestBase {

    @Test
    public void mainSetsUpTheUsersSessionAndAsksForBackupSettingsOnce() {
        String mobile = freshAccount();
        int uid = UserSession.getUserId();
        assertEquals(Accounts.account(server, mobile).id, uid);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(MainActivity.class);
        // Both names come from the user id: uid 7 gives 7_serial and phicloud_7.db.
        assertEquals(uid + "_serial", AppSettings.serialKey);
        assertNotNull(BaseApplication.getInstance().getDaoSession());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("phicloud_" + uid + ".db").exists());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        // Opening the requested screen is the step after which isFirstLoginOn must be false.
        start(FirstBackupSettingActivity.class, waitForStarted(FirstBackupSettingActivity.class));
        assertFalse(AppSettings.isFirstLoginOn());

        // The next start of the main screen does not ask again.
        wasStarted(MainActivity.class);
        start(MainActivity.class);
        assertFalse(wasStarted(FirstBackupSettingActivity.class));
    }
}
