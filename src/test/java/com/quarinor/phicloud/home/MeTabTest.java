/*
 * Covers the Me tab. openMeTab switches to the tab and idles the main looper so that the fragment
 * tagged "1" has a shown view before any lookup. One test seeds an account with a nickname, VIP
 * status, a 5 MB file and a 3 MB image cache, then checks the name, badge, quota text and bar, the
 * downloaded avatar and the cache size. Another clears the cache through its confirm dialog, and
 * the last shows that feedback first requests four permissions and opens only once they are
 * granted.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.CloudSeed;
import com.quarinor.phicloud.server.HomeSeed;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The "我的" tab with the account from the server, its cache row and feedback. */
public class MeTabTest extends HomeJobTest {

    private static View openMeTab(MainActivity main) {
        main.findViewById(R.id.rb_person_layout).performClick();
        // Idling lets the tab switch finish before the fragment's view is looked up and asserted
        // as shown.
        shadowOf(main.getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("1").getView();
        assertTrue(me.isShown());
        return me;
    }

    @Test
    public void meTabShowsNameVipQuotaAvatarAndCacheSize() throws Exception {
        // A fresh account keeps the server-side changes below away from the demo account.
        String mobile = Accounts.create(server, DEMO_PASSWORD);
        Accounts.account(server, mobile).nickname = "新用户";
        HomeSeed.vip(server, mobile);
        CloudSeed.file(server, mobile, "root/file/旅行.mp4", new byte[5 * 1024 * 1024], "video/mp4");
        imageCache(3 * 1024 * 1024);

        View me = openMeTab(signInToMain(mobile));
        final TextView quota = (TextView) me.findViewById(R.id.capacity_text);
        final TextView cache = (TextView) me.findViewById(R.id.tv_cache);
        // The avatar is saved in the avatar folder as <user id>_avatar.jpg, and a nonzero length
        // means the download has written it.
        final File avatarFile = new File(AppSettings.avatarDir + Accounts.account(server, mobile).id + "_avatar.jpg");
        // All three values arrive asynchronously, so they are awaited together; only the integer
        // part of the cache size is fixed, so its two decimals are matched loosely.
        waitUntil("quota, cache size and the avatar from the server", () -> avatarFile.length() > 0
                && quota.getText().toString().equals("5.00MB/2048.00GB") && cache.getText().toString().matches("3\\.\\d\\dMB"));

        assertEquals("新用户", ((TextView) me.findViewById(R.id.name)).getText().toString());
        ImageView badge = (ImageView) me.findViewById(R.id.img_vip);
        assertEquals(R.mipmap.ic_vip_true, shadowOf(badge.getDrawable()).getCreatedFromResId());
        ProgressBar bar = (ProgressBar) me.findViewById(R.id.capacity_progress_bar);
        // The bar counts in MB: 2048 GB is 2048*1024 = 2097152 MB for the max, and the 5 MB file
        // gives a progress of 5.
        assertEquals(2 * 1024 * 1024, bar.getMax());
        assertEquals(5, bar.getProgress());

        // After a pause and resume, the tab must show the avatar as a bitmap that is 160 pixels
        // wide, which is the width of the server's image.
        mainScreen.pause().resume();
        Bitmap shown = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.avater)).getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth());
    }

    @Test
    public void clearCacheRowEmptiesTheImageCache() throws Exception {
        // A 40 KB cache makes sure the size shown before clearing is not already "0B".
        File dir = imageCache(40 * 1024);
        View me = openMeTab(signInToMain(DEMO_PHONE));
        final TextView cache = (TextView) me.findViewById(R.id.tv_cache);
        waitUntil("cache size shown", () -> cache.getText().length() > 0);

        // The rl4 row raises the confirm dialog instead of clearing at once.
        me.findViewById(R.id.rl4).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.dialog_ok_tv).performClick();

        assertEquals("0B", cache.getText().toString());
        assertFalse(new File(dir, "cached.0").exists());
    }

    @Test
    public void feedbackAsksForItsPermissionsThenOpens() {
        MainActivity main = signInToMain(DEMO_PHONE);
        View me = openMeTab(main);
        drainStarted();

        me.findViewById(R.id.rl5).performClick();
        // The permission request is read only after the scheduler has advanced 300 ms past the
        // click.
        advance(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        String[] needed = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        assertArrayEquals(needed, asked.requestedPermissions);
        // While the permissions are still missing, the feedback screen must not start.
        assertNull(nextStarted());

        // Granting the permissions on the application shadow lets the second click find all four
        // held and go straight to feedback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(needed);
        me.findViewById(R.id.rl5).performClick();
        advance(300);
        assertEquals(FeedbackActivity.class.getName(), started());
    }
}
