package com.quarinor.phicloud.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.server.Accounts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Helpers shared by the transfer job tests: a fresh account signed in, the main screen, rows by text. */
public abstract class TransferTest extends AppTest {
    protected String mobile;
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Screens close at the end, so they stop listening to transfers of later tests. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            if (!c.get().isFinishing()) {
                c.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** Back on a screen after the one it opened has closed. */
    protected static void backTo(Activity screen) {
        for (ActivityController<?> c : opened) {
            if (c.get() == screen) {
                c.pause().resume();
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(0, c);
        return c.get();
    }

    /** A fresh account signed in through the login screen, with an empty download folder; returns the main screen it opens. */
    protected MainActivity signInFresh() {
        emptyDownloadFolder();
        mobile = Accounts.create(server, DEMO_PASSWORD);
        Intent main = signIn(mobile, DEMO_PASSWORD);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = launch(MainActivity.class, main);
        backupService(); // the main screen starts it; it owns the auto-backup rows of the transfer list
        while (nextStarted() != null) {
            // the first-login backup setup screen: the user goes back from it
        }
        return home;
    }

    /** My files, a file's action menu, "下载": queues that cloud file for download. */
    protected static void downloadFromMyFiles(MainActivity main, String name) {
        tapItem((ListView) main.findViewById(R.id.main_list), 0);
        MyFileActivity files = open(MyFileActivity.class);
        ListView cloud = files.findViewById(R.id.myfile_listView);
        waitUntil(name + " listed", () -> row(cloud, name) != null);
        row(cloud, name).findViewById(R.id.rl_arrow).performClick();
        choose("下载");
    }

    /** Drags a row to the left so its swipe menu opens, as a finger does. */
    protected static void swipe(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 20;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 60, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 600, y, 0));
        advance(500);
    }

    /** Opens a row's swipe menu and taps the button with this title. */
    protected static void menu(ListView list, String name, String button) {
        View row = row(list, name);
        swipe(list, row);
        find(row, button).performClick();
        advance(500);
    }

    protected static ListView tabList(TransferListActivity transfer, int tab, String tag) {
        click(transfer, tab);
        return transfer.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.uploading_listView);
    }

    /** Starts the activity the last tap asked for, checking its class. */
    protected static <T extends Activity> T open(Class<T> cls) {
        Intent next = nextStarted();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Taps the row at a position of a list or grid, as the user does. */
    protected static void tapItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The on-screen row of a list that shows this text, or null. */
    protected static View row(AbsListView list, String text) {
        layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A shown TextView under root with exactly this text, or null. */
    protected static TextView find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    /** A local file of random bytes. */
    protected static byte[] write(File file, int size) throws IOException {
        byte[] body = new byte[size];
        new Random(size).nextBytes(body);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
        return body;
    }
}
