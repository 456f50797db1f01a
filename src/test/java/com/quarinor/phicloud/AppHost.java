/*
 * Boots the app inside Robolectric outside a normal test run and leaves an indented view-tree
 * listing on standard output and a PNG of the first screen. main runs JUnit over the class, so
 * startServer runs before launch. launch builds the activity and hands its window's decor view to
 * dump and to render, which re-measures it to a fixed 360 by 640 before drawing.
 */
package com.quarinor.phicloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.phicloud.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: starts the replacement server (stubs/server), points the app at it
 * (system property phicloud.server, read by BaseApplication.onCreate), then starts the launcher
 * activity from the manifest in Robolectric, prints its view tree and saves target/app.png.
 * Not a test: surefire's default patterns skip it.
 * Run: mvn -q test -Dtest=AppHost [-Dapp.activity=com.quarinor.phicloud.activity.LoginActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

    public static void main(String[] args) {
        // Robolectric's main thread is not a daemon thread, so exit explicitly.
        Result result = JUnitCore.runClasses(AppHost.class);
        // JUnitCore.runClasses prints nothing itself, so each failure's stack trace goes to
        // standard error here.
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Status 1 when any test failed, so a calling script can tell.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("phicloud.server", new StubServer().start());
    }

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A given app.activity names the class instead of the manifest's launcher; it must be an
        // Activity subclass, or asSubclass throws ClassCastException.
        String name = System.getProperty("app.activity", launch.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        launch.setClassName(app, name);
        // setup() takes the activity through create, start, resume and visible, so the view tree
        // is attached before it is dumped.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        System.out.println("Started " + cls.getName() + " in " + app.getClass().getName()
                + " (Robolectric, SDK " + android.os.Build.VERSION.SDK_INT + ") against "
                + System.getProperty("phicloud.server"));
        dump(activity.getWindow().getDecorView(), "  ");
        File png = render(activity, new File("target/app.png"));
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    static File render(Activity activity, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At mdpi one dp is one pixel, so this matches the w360dp-h640dp screen in @Config.
        int w = 360, h = 640;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Without this, areas no view draws would stay transparent in the ARGB bitmap.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }

    private static void dump(View v, String indent) {
        // Only views with a non-negative id, other than NO_ID, get a name tag.
        String id = v.getId() == View.NO_ID || v.getId() < 0 ? "" : " #" + entryName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String shown = v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " (gone)" : " (invisible)";
        // For example: TextView #title "Login" [16,8 200x24], with left and top relative to the
        // parent.
        System.out.println(indent + v.getClass().getSimpleName() + id + text + shown
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String entryName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
