/*
 * Covers changing the password and logging out from the main screen's Me tab, and logging out from
 * the account-security screen. meTab signs an account in with the fixed password pass1234, opens
 * MainActivity and switches to the Me tab. It then waits for the network to go idle.
 * openModifyPassword taps the Me tab's row and builds ModifyPwdActivity from the intent that tap
 * records. The password tests check on the server whether the password changed. The logout tests
 * compare local session state and the server's view of the earlier token.
 */
package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.setting.AccountSecurityActivity;
import com.quarinor.phicloud.activity.setting.ModifyPwdActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Change password and log out, from the Me tab of the main screen. */
public class PasswordAndLogoutJobTest extends AccountTestBase {

    /** Signs a new account in and opens the main screen on its Me tab; returns its mobile. */
    private static MainActivity meTab(String mobile) {
        // The password is fixed here, so callers must create the account with pass1234 or the
        // sign-in fails.
        signIn(mobile, "pass1234");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_person_layout);
        networkIdle(); // the Me tab has shown the account the server sent
        return main;
    }

    private static ModifyPwdActivity openModifyPassword(MainActivity main) {
        click(main, R.id.rl1);
        // waitForStarted returns the intent the tap recorded; the screen is created from that
        // intent.
        return start(ModifyPwdActivity.class, waitForStarted(ModifyPwdActivity.class));
    }

    @Test
    public void changePasswordFromTheMeTab() {
        String mobile = Accounts.create(server, "pass1234");
        ModifyPwdActivity screen = openModifyPassword(meTab(mobile));
        // The screen shows the signed-in number, as plain digits with no mask.
        assertEquals(mobile, ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
        click(screen, R.id.tv_get_code);
        // The code is read only after the sent toast, so the app has handled the reply first.
        waitUntil("code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_code, server.smsCode(mobile));
        type(screen, R.id.et_pwd, "changed9");
        click(screen, R.id.tv_modify);
        waitUntil("screen closed", screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.passwordIs(server, mobile, "changed9"));
    }

    @Test
    public void wrongCodeKeepsThePassword() {
        String mobile = Accounts.create(server, "pass1234");
        ModifyPwdActivity screen = openModifyPassword(meTab(mobile));
        click(screen, R.id.tv_get_code);
        // The code must differ from the one sent: 000000, or 111111 when 000000 was sent.
        type(screen, R.id.et_code, codeSent(mobile).equals("000000") ? "111111" : "000000");
        type(screen, R.id.et_pwd, "changed9");
        click(screen, R.id.tv_modify);
        waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The screen stays open and the server keeps the original password.
        assertTrue(Accounts.passwordIs(server, mobile, "pass1234"));
    }

    @Test
    public void logoutFromTheMeTab() {
        String mobile = Accounts.create(server, "pass1234");
        MainActivity main = meTab(mobile);
        // Kept before logout so the server's view of this token can be checked afterwards.
        String token = UserSession.getToken();
        click(main, R.id.btn_logout);
        waitForStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        // Logout empties the tokens, uid and root folder key, and leaves no DAO session.
        assertEquals("", UserSession.getToken());
        assertEquals("", UserSession.getRefreshToken());
        assertEquals("", UserSession.getUid());
        assertEquals("", CloudPaths.getRootPath());
        assertNull(BaseApplication.getInstance().getDaoSession());
        // This copy leaves the server session as it is.
        assertEquals(mobile, Accounts.mobileOfToken(server, token));
        // The login screen that follows asks for a login.
        wasStarted(LoginActivity.class);
        // The wasStarted call above drains the queue, so the check below sees only what this new
        // login screen starts. Since MainActivity is not among them, the emptied session leads to
        // the login form.
        LoginActivity login = start(LoginActivity.class);
        assertFalse(login.isFinishing());
        assertFalse(wasStarted(MainActivity.class));
    }

    @Test
    public void accountSecurityLogoutAlsoEndsTheServerSession() {
        String mobile = freshAccount();
        String token = UserSession.getToken();
        AccountSecurityActivity screen = start(AccountSecurityActivity.class);
        click(screen, R.id.tv_logout);
        // This logout, unlike the Me tab's, is checked on the server: the wait ends once the old
        // token maps to no mobile.
        waitUntil("server session ended", () -> Accounts.mobileOfToken(server, token) == null);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals("", UserSession.getToken());
        Intent next = nextStarted();
        // After the server session ends, the next started screen is the login screen.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
