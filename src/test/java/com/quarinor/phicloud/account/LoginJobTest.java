/*
 * Signs in through LoginActivity's form against the test server and checks what the app keeps
 * afterwards. On success, MainActivity must start and the login screen must finish. UserSession's
 * tokens and user, and CloudPaths' fixed-folder keys, must match what the server holds for the
 * demo account. A per-user token stamp key and a fresh stamp time must also be saved. On failure,
 * the server refuses a wrong password and a malformed number is refused, with no screen started
 * and no token saved.
 */
package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password on LoginActivity's login tab. */
public class LoginJobTest extends AccountTestBase {

    @Test
    public void loginSavesSessionAndFolderKeysThenOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, DEMO_PHONE);
        type(login, R.id.et_pwd, DEMO_PASSWORD);
        click(login, R.id.btn_login);
        // Blocks until MainActivity is started, so every check below runs after the login reply
        // has been handled.
        waitForMain();
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // The saved session is one the server knows, for this account.
        assertEquals(DEMO_PHONE, Accounts.mobileOfToken(server, UserSession.getToken()));
        assertTrue(Accounts.refreshTokenGood(server, UserSession.getRefreshToken()));
        assertEquals(DEMO_PHONE, UserSession.getCurrentUser().getMobile());
        // The fixed folders' keys, as the server holds them.
        assertEquals(Accounts.key(server, DEMO_PHONE, "root/file"), CloudPaths.getRootPath());
        assertEquals(Accounts.key(server, DEMO_PHONE, "root/file/相册/图片"), CloudPaths.getPhotoPath());
        assertEquals(Accounts.key(server, DEMO_PHONE, "root/file/微信/文件"), CloudPaths.getWeChatFilePath());
        assertEquals(Accounts.key(server, DEMO_PHONE, "root/recycle"), CloudPaths.getRecyclePath());
        // The stamp key is built from the user id; a user id of 42 gives "42_token_stamp".
        assertEquals(UserSession.getUserId() + "_token_stamp", AppSettings.tokenStampKey);
        // The stamp must be under a minute old, which shows this login set it.
        assertTrue(System.currentTimeMillis() - AppSettings.getTokenStamp() < 60000);
    }

    @Test
    public void wrongPasswordOrBadNumberShowsWhyAndStays() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, DEMO_PHONE);
        type(login, R.id.et_pwd, "wrong-password");
        click(login, R.id.btn_login);
        waitUntil("the server's answer", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Ten digits; the toast is asserted straight after the click with no wait, so this refusal
        // comes without a server round trip.
        type(login, R.id.et_account, "1380013800");
        click(login, R.id.btn_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Neither attempt started a screen, and the token is still the empty string.
        assertNull(nextStarted());
        assertEquals("", UserSession.getToken());
    }
}
