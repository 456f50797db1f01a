/*
 * Checks the home tab after sign-in. The banner pager must fill with three banners from the
 * server, each of the five menu rows must start its own screen in list order, and both the tab's
 * transfer button and the title bar's right image must open the transfer list. A second test sets
 * the static VIP flag before sign-in, checks the VIP screen opens, and checks that starting the
 * VIP screen clears the flag.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarinor.phicloud.Constants;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.BackupMainActivity;
import com.quarinor.phicloud.activity.MobileBackupActivity;
import com.quarinor.phicloud.activity.MyDownloadActivity;
import com.quarinor.phicloud.activity.MyFileActivity;
import com.quarinor.phicloud.activity.MyWXActivity;
import com.quarinor.phicloud.activity.TransferListActivity;
import com.quarinor.phicloud.activity.VIPActivity;

import org.junit.Test;

/** The home tab, its banner carousel from the server and its entries. */
public class HomeTabTest extends HomeJobTest {

    @Test
    public void homeShowsTheServerBannersAndEveryEntryOpensItsScreen() {
        MainActivity main = signInToMain(DEMO_PHONE);
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        assertTrue(home.isShown());
        final ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.main_banner)).getChildAt(0);
        // Waiting for the first page's drawable as well as the count of three means banner loading
        // has settled before the entry checks begin.
        waitUntil("the three banners of the server, the first one drawn", () -> pages.getAdapter() != null
                && pages.getAdapter().getCount() == 3 && ((ImageView) pages.getChildAt(0)).getDrawable() != null);
        // Any screen started during sign-in or banner loading is discarded, so each started()
        // below reports only the click just made.
        drainStarted();

        ListView menu = (ListView) home.findViewById(R.id.main_list);
        Class<?>[] screens = {MyFileActivity.class, BackupMainActivity.class, MyWXActivity.class,
                MobileBackupActivity.class, MyDownloadActivity.class};
        // Row i must open screens[i]; performItemClick passes i as both position and id, so
        // reordering the menu rows would fail here.
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getChildAt(i), i, i);
            assertEquals(screens[i].getName(), started());
        }

        home.findViewById(R.id.title_transfer_btn).performClick();
        assertEquals(TransferListActivity.class.getName(), started());
        main.titleBar.rightImage.performClick();
        assertEquals(TransferListActivity.class.getName(), started());
    }

    @Test
    public void pendingVipPageOpensOnceAndTheVipPageClearsIt() {
        // Setting the static flag before the main screen is built is what makes sign-in open the
        // VIP screen on its own.
        Constants.needShowVip = true;
        signInToMain(DEMO_PHONE);
        assertEquals(VIPActivity.class.getName(), started());

        start(VIPActivity.class);
        assertFalse(Constants.needShowVip);
    }
}
