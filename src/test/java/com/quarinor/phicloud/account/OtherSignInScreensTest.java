/*
 * Opens two sign-in screens directly with start and drives them against the test server. The SMS
 * test gives MobileVerifyActivity the account and password as extras and checks the masked number
 * and the disabled get-code button. It advances the clock before asking for a code, has a wrong
 * code refused, then signs in with the right one. The face test opens FaceOrAccountActivity on a
 * fresh account and cancels the liveness screen it starts for a result. It then follows the
 * account-login link.
 */
package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.MobileVerifyActivity;
import com.quarinor.phicloud.activity.face.FaceOrAccountActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.silentliveness.SilentLivenessActivity;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.UserSession;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SMS second step and face sign-in: nothing opens them, so they are opened directly. */
public class OtherSignInScreensTest extends AccountTestBase {

    @Test
    public void smsSecondStepChecksTheCodeThenSignsIn() {
        String mobile = Accounts.create(server, "pass1234");
        MobileVerifyActivity screen = start(MobileVerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileVerifyActivity.class)
                        .putExtra("account", mobile).putExtra("pwd", "pass1234"));
        // Masks the middle digits; for 13812345678 the text shows 138****5678.
        assertEquals("我们已给您的手机号码" + mobile.substring(0, 3) + "****" + mobile.substring(7) + "发送了一条验证短信",
                ((TextView) screen.findViewById(R.id.tv_mobile)).getText().toString());
        // The button starts disabled; the test advances the clock 60000 ms before tapping it.
        assertFalse(screen.findViewById(R.id.tv_get_code).isEnabled());
        advance(60000);
        click(screen, R.id.tv_get_code);
        String code = codeSent(mobile);

        type(screen, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btn_commit);
        waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves no saved token.
        assertEquals("", UserSession.getToken());

        type(screen, R.id.et_code, code);
        click(screen, R.id.btn_commit);
        Intent main = waitForStarted(MainActivity.class);
        // The flag check masks the intent's flags, so it passes whatever other flags are set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
        assertEquals(Accounts.key(server, mobile, "root/file"), CloudPaths.getRootPath());
    }

    @Test
    public void faceSignInIsCancelledWithoutTheSdkAndAccountLoginOpensLogin() {
        String mobile = freshAccount();
        FaceOrAccountActivity screen = start(FaceOrAccountActivity.class);
        // The nickname is 用户 plus the number from index 7 on; for 13812345678 that is 用户5678.
        assertEquals("用户" + mobile.substring(7), ((TextView) screen.findViewById(R.id.tv_nickname)).getText().toString());
        click(screen, R.id.btn_facelogin);
        // The face button starts the liveness screen for a result; the test takes that request and
        // answers it with RESULT_CANCELED and no data.
        Intent liveness = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SilentLivenessActivity.class.getName(), liveness.getComponent().getClassName());
        shadowOf(screen).receiveResult(liveness, Activity.RESULT_CANCELED, null);
        assertEquals("人脸检测已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling only shows a toast; the screen stays open until the account-login link is
        // tapped.
        assertFalse(screen.isFinishing());
        click(screen, R.id.tv_account_login);
        assertTrue(wasStarted(LoginActivity.class));
        assertTrue(screen.isFinishing());
    }
}
