package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Stay signed in (auto-login, the daily refresh, refresh on 402) and what a failed refresh does. */
public class SessionJobTest extends AccountTestBase {
    private static final String TEN_GIB = String.valueOf(10L * 1024 * 1024 * 1024);

    @Test
    public void autoLoginDailyRefreshAndRefreshOn402() {
        String mobile = freshAccount();
        String firstToken = UserSession.getToken();

        // The next start: the login screen goes straight on to the main screen.
        LoginActivity login = start(LoginActivity.class);
        waitForMain();
        assertTrue(login.isFinishing());

        // A day later the main screen refreshes the token.
        AppSettings.setTokenStamp(System.currentTimeMillis() - 25 * 3600 * 1000L);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil("daily refresh", () -> !UserSession.getToken().equals(firstToken));
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
        assertTrue(System.currentTimeMillis() - AppSettings.getTokenStamp() < 60000);

        // The token runs out: the next call is refused with 402, the token is refreshed, and the
        // calls after that carry the new one.
        String secondToken = UserSession.getToken();
        server.state().expireToken(secondToken);
        main.pause().resume();
        waitUntil("refresh after 402", () -> !UserSession.getToken().equals(secondToken));
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
        String thirdToken = UserSession.getToken();
        AppSettings.setQuotaTotal("0");
        main.pause().resume();
        waitUntil("quota read with the new token", () -> TEN_GIB.equals(AppSettings.getQuotaTotal()));
        assertEquals(thirdToken, UserSession.getToken());
    }

    @Test
    public void failedRefreshAsksToLogInAgain() {
        String mobile = freshAccount();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Accounts.endSession(server, UserSession.getToken());
        main.pause().resume();
        Intent relogin = waitForStarted(LoginActivity.class);
        // the quota call of the first resume may also fail and refresh: its replies land first
        networkIdle();
        networkIdle();
        assertTrue(relogin.getBooleanExtra("id_token_failed", false));
        assertEquals("", UserSession.getToken());
        assertEquals("", UserSession.getRefreshToken());

        // The saved login no longer opens the main screen; signing in again returns to it.
        LoginActivity login = start(LoginActivity.class, relogin);
        assertFalse(login.isFinishing());
        type(login, R.id.et_account, mobile);
        type(login, R.id.et_pwd, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        waitUntil("back to the main screen", login::isFinishing);
        assertFalse(wasStarted(MainActivity.class));
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
        assertFalse(main.get().isFinishing());
    }
}
