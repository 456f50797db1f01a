package com.quarinor.phicloud.files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.bean.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the cloud file job tests: "my files" opened from the home tab, its rows and dialogs. */
public abstract class CloudFilesBase extends AppTest {

    /** Home tab's "my files" entry (row 0), then the screen it starts, with its first listing shown. */
    protected static MyFileActivity openMyFiles() {
        MainActivity main = start(MainActivity.class);
        ListView menu = main.findViewById(R.id.main_list);
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        Intent next;
        do {
            next = nextStarted();
        } while (next != null && !MyFileActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals(MyFileActivity.class.getName(), next.getComponent().getClassName());
        MyFileActivity files = start(MyFileActivity.class, next);
        waitForRow(files, "相册");
        return files;
    }

    protected static ListView list(Activity a) {
        return a.findViewById(R.id.myfile_listView);
    }

    /** The names a file list shows (its adapter's rows). */
    protected static List<String> names(Activity a) {
        return namesIn(a, R.id.myfile_listView);
    }

    protected static List<String> namesIn(Activity a, int listId) {
        ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof FileItem) { // notes rows are not files
                out.add(((FileItem) adapter.getItem(i)).getName());
            }
        }
        return out;
    }

    protected static int row(Activity a, String name) {
        return rowIn(a, R.id.myfile_listView, name);
    }

    private static int rowIn(Activity a, int listId, String name) {
        List<String> names = namesIn(a, listId);
        int i = names.indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not listed in " + names);
        }
        return i;
    }

    /** The row view the list builds for this name (a swipe-menu row). */
    protected static View rowView(Activity a, int listId, String name) {
        ListView lv = a.findViewById(listId);
        return lv.getAdapter().getView(rowIn(a, listId, name), null, lv);
    }

    /** Taps a row of the list as the user does. */
    protected static void tapRow(Activity a, String name) {
        ListView lv = list(a);
        int i = row(a, name);
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the arrow of a row, which opens its action dialog. */
    protected static void tapArrow(Activity a, String name) {
        tapArrowIn(a, R.id.myfile_listView, name);
    }

    protected static void tapArrowIn(Activity a, int listId, String name) {
        rowView(a, listId, name).findViewById(R.id.rl_arrow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the list shows this name. */
    protected static void waitForRow(Activity a, String name) {
        waitUntil(name + " listed", () -> names(a).contains(name));
    }

    /** Drags the pull-to-refresh layout by dy pixels (down > 0 refreshes, up < 0 loads more) and lets go. */
    protected static void pull(Activity a, float dy) {
        View layout = a.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        float y = dy > 0 ? 40 : layout.getHeight() - 40;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a view, or one inside it, holds this text. */
    protected static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.title_center_text)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types a name into the name dialog on screen (new folder / rename) and taps OK. */
    protected static void enterName(String name) {
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edit_create_newfolder)).setText(name);
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK in the confirmation dialog on screen. */
    protected static void confirm() {
        latestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
