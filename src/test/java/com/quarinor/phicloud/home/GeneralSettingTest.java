/*
 * Signs in and opens general settings from the Me tab's rl2 row, building the settings activity
 * from the intent that click started. It then checks the shown download path, turns on the
 * mobile-data option, and clears a seeded 4096-byte image cache through the confirm dialog.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.setting.GeneralSettingActivity;
import com.quarinor.phicloud.util.AppSettings;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** General settings, opened from the Me tab. */
public class GeneralSettingTest extends HomeJobTest {

    @Test
    public void settingsSwitchMobileDataAndClearTheCache() throws Exception {
        // imageCache leaves exactly one 4096-byte file in the Glide cache folder, and keeping its
        // File lets the end of the test check that it was deleted.
        File cacheFile = new File(imageCache(4096), "cached.0");
        MainActivity main = signInToMain(DEMO_PHONE);
        main.findViewById(R.id.rb_person_layout).performClick();
        // Screens started earlier are dropped so that nextStarted() below yields the one launched
        // by the rl2 click.
        drainStarted();
        main.getSupportFragmentManager().findFragmentByTag("1").getView().findViewById(R.id.rl2).performClick();
        ActivityController<GeneralSettingActivity> screen =
                Robolectric.buildActivity(GeneralSettingActivity.class, nextStarted()).setup();
        GeneralSettingActivity settings = screen.get();
        TextView path = (TextView) settings.findViewById(R.id.tv_download_path);
        assertEquals("当前下载路径：" + AppSettings.downloadDir, path.getText().toString());

        CheckBox mobileData = (CheckBox) settings.findViewById(R.id.cb_mobile);
        // The option starts unchecked, and one click must store it in AppSettings straight away
        // rather than on leaving the screen.
        assertFalse(mobileData.isChecked());
        mobileData.performClick();
        assertTrue(AppSettings.isMobileFlow());


        final TextView cache = (TextView) settings.findViewById(R.id.tv_cache);
        // The size text is filled in later, so waiting for it first means the "0B" asserted below
        // comes from the clear and not from an empty initial text.
        waitUntil("the cache size", () -> cache.getText().length() > 0);
        click(settings, R.id.ral_r3);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存？", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        ask.findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals("清除缓存完毕", ShadowToast.getTextOfLatestToast());
        assertEquals("0B", cache.getText().toString());
        assertFalse(cacheFile.exists());
    }
}
