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
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.ServiceAgreementActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.WebViewActivity;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.view.ActionDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Method;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J52 and J59: the campaign page with its phibox bridge, and the service agreement. */
public class WebPagesTest extends HomeJobTest {

    /** Calls a method of the page's phibox object on a thread of its own, as the WebView's bridge does. */
    private static Object callFromPage(Object bridge, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        final Method method = bridge.getClass().getMethod(name, types);
        method.setAccessible(true);
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                result[0] = method.invoke(bridge, args);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        bridgeThread.start();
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
        shadowOf(web).getWebViewClient().onPageStarted(web, drawUrl, null);
        assertEquals(DEMO_PHONE, callFromPage(phibox, "getMobile"));
        assertEquals(UserSession.getToken(), callFromPage(phibox, "getToken"));
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://pages.example.org/draw/", null);
        assertNull(callFromPage(phibox, "getMobile"));
        assertNull(callFromPage(phibox, "getToken"));

        callFromPage(phibox, "openVip");
        assertEquals(VIPActivity.class.getName(), started());

        callFromPage(phibox, "shareUrl", server.baseUrl() + "draw/share.html");
        ActionDialog share = (ActionDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        ListView choices = findList(share.getWindow().getDecorView());
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void agreementLinkOfTheRegisterTabShowsTheServersAgreement() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        click(login, R.id.tv_agree);
        ServiceAgreementActivity agreement = Robolectric.buildActivity(ServiceAgreementActivity.class, nextStarted())
                .setup().get();
        assertEquals("服务协议", agreement.titleBar.centerText.getText().toString());
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(1);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "phibox/agreement", url);
        try (Response page = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build())
                .execute()) {
            assertTrue(page.body().string().contains("用户服务协议"));
        }
    }
}
