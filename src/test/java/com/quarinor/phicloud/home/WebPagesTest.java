/*
 * Opens the campaign page from the second home banner and drives its JavaScript bridge the way
 * page scripts would. callFromPage looks up the method on the object registered as "phibox" by
 * reflection, invokes it on a separate thread, rethrows any failure, and then advances the main
 * looper so that work the call posted there runs before the test checks it. The test checks that
 * the mobile and token are returned only while a page of the server is loading and not for another
 * host, and that openVip and shareUrl reach the VIP screen and the share dialog.
 */
package com.quarinor.phicloud.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.WebViewActivity;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.ActionDialog;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The campaign page with its phibox bridge (the agreement is in RegisterJobTest). */
public class WebPagesTest extends HomeJobTest {

    /** Calls a method of the page's phibox object on a thread of its own, as the WebView's bridge does. */
    private static Object callFromPage(Object bridge, String name, Object... args) throws Exception {
        // Parameter types come from the runtime classes of the arguments, so a null argument would
        // fail here, and only methods declared with exactly those types are found.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        final Method method = bridge.getClass().getMethod(name, types);
        // setAccessible lets the call work even when the bridge class itself is not public.
        method.setAccessible(true);
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        // Invoking from a new thread matches how WebView calls interface methods off the main
        // thread, so a bridge that assumes the main thread would show here.
        Thread bridgeThread = new Thread(() -> {
            try {
                result[0] = method.invoke(bridge, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        bridgeThread.start();
        // join waits for the call to end, so result and failure are already set when they are
        // read.
        bridgeThread.join();
        if (failure[0] != null) {
            throw failure[0];
        }
        advance(0);
        return result[0];
    }

    @Test
    public void drawBannerOpensThePageWhoseBridgeKnowsTheAccountOnlyOnServerPagesAndShares() throws Exception {
        MainActivity main = signInToMain(DEMO_PHONE);
        View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        final ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.main_banner)).getChildAt(0);
        waitUntil("the banners", () -> pages.getChildCount() > 1 && ((ImageView) pages.getChildAt(1)).getDrawable() != null);
        drainStarted();
        pages.getChildAt(1).performClick();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_privilege);
        String drawUrl = server.baseUrl() + "draw/";
        assertEquals(drawUrl, shadowOf(web).getLastLoadedUrl());
        assertEquals("活动页面", page.titleBar.centerText.getText().toString());

        Object phibox = shadowOf(web).getJavascriptInterface("phibox");
        // onPageStarted is called by hand to tell the bridge which URL is loading, and its answers
        // depend on that URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, drawUrl, null);
        assertEquals(DEMO_PHONE, callFromPage(phibox, "getMobile"));
        assertEquals(UserSession.getToken(), callFromPage(phibox, "getToken"));
        // A page on another host must get null for both the mobile and the token.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://pages.example.org/draw/", null);
        assertNull(callFromPage(phibox, "getMobile"));
        assertNull(callFromPage(phibox, "getToken"));

        callFromPage(phibox, "openVip");
        assertEquals(VIPActivity.class.getName(), started());

        callFromPage(phibox, "shareUrl", server.baseUrl() + "draw/share.html");
        ActionDialog share = (ActionDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        ListView choices = share.getListView();
        // The first share choice is expected to need WeChat; with no WeChat client installed it
        // shows the not-installed toast instead of sharing.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
