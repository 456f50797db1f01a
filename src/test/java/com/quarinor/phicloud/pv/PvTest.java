package com.quarinor.phicloud.pv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.CloudSeed;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers of the photo and video backup tests: a fresh account, its sign-in, the phone's MediaStore. */
public abstract class PvTest extends AppTest {
    protected String mobile;

    @Before
    public void phone() {
        PhoneMedia.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The user deletes a file from the cloud (to the recycle bin), e.g. on another device. */
    protected void deleteFromCloud(String path) {
        CloudSeed.recycle(server, mobile, Accounts.key(server, mobile, path));
    }

    /** A fresh account signed in through the login screen; returns the main screen it opens. */
    protected MainActivity signInFresh() {
        mobile = Accounts.create(server, DEMO_PASSWORD);
        return Robolectric.buildActivity(MainActivity.class, signIn(mobile, DEMO_PASSWORD)).setup().get();
    }

    /** Drags a pull-to-refresh list down with the finger, as a user refreshes it. */
    protected static void pullDown(Activity a, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + 5;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    /** Taps a row of the home tab's menu (1 = my photos). */
    protected static void openHomeItem(MainActivity main, int position) {
        ListView list = main.findViewById(R.id.main_list);
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
