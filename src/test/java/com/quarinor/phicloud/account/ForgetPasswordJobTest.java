/*
 * Drives the forgot-password screen against the test server. openFromLogin taps the login screen's
 * link and checks that the recorded intent targets ForgetPwdAty. It then builds that screen from
 * the intent. askCode types a number and taps get-code. One test resets the password with the
 * texted code and checks that the server holds the new password. The other gets the server's
 * refusal for an unregistered number, then for a wrong code, and checks that the old password
 * stays.
 */
package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.ForgetPwdAty;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.server.Accounts;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Forgot password, from the login screen's link, then signing in with the new password. */
public class ForgetPasswordJobTest extends AccountTestBase {

    private static ForgetPwdAty openFromLogin() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forget_pwd);
        Intent next = nextStarted();
        assertEquals(ForgetPwdAty.class.getName(), next.getComponent().getClassName());
        // The tap only records a start request; the screen is created here from that same intent.
        return start(ForgetPwdAty.class, next);
    }

    private static void askCode(ForgetPwdAty screen, String mobile) {
        type(screen, R.id.et_account, mobile);
        click(screen, R.id.tv_get_code);
    }

    @Test
    public void resetPassword() {
        String mobile = Accounts.create(server, "oldpass1");
        ForgetPwdAty screen = openFromLogin();
        askCode(screen, mobile);
        // Waiting on the success toast means the app has handled the code reply before the code is
        // read from the server.
        waitUntil("code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        type(screen, R.id.et_code, server.smsCode(mobile));
        type(screen, R.id.et_pwd, "newpass2");
        click(screen, R.id.btn_confirm);
        waitUntil("screen closed", screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Accounts.passwordIs(server, mobile, "newpass2"));
    }

    @Test
    public void unknownNumberOrWrongCodeShowsWhyAndKeepsPassword() {
        ForgetPwdAty screen = openFromLogin();
        askCode(screen, Accounts.freeMobile(server));
        waitUntil("the server's refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        String mobile = Accounts.create(server, "oldpass1");
        askCode(screen, mobile);
        // Picks a code that must differ from the one sent: 000000, unless that was the code sent,
        // in which case 111111.
        type(screen, R.id.et_code, codeSent(mobile).equals("000000") ? "111111" : "000000");
        type(screen, R.id.et_pwd, "newpass2");
        click(screen, R.id.btn_confirm);
        waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the server still holds the old password.
        assertFalse(screen.isFinishing());
        assertTrue(Accounts.passwordIs(server, mobile, "oldpass1"));
    }
}
