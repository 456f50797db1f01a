package com.quarinor.phicloud.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.InfoCompleteAty;
import com.quarinor.phicloud.activity.LoginActivity;
import com.quarinor.phicloud.activity.ServiceAgreementActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.CloudState;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.UserSession;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register on LoginActivity's register tab, then InfoCompleteAty, then the main screen. */
public class RegisterJobTest extends AccountTestBase {

    /** The register tab with a number typed and a code asked for; returns the login screen. */
    private static LoginActivity registerTab(String mobile) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        type(login, R.id.et_account, mobile);
        click(login, R.id.tv_get_code);
        return login;
    }

    /** Fills code and password and taps next; returns the intent of the InfoCompleteAty it starts. */
    private static Intent next(LoginActivity login, String code, String password) {
        type(login, R.id.et_code, code);
        type(login, R.id.et_pwd, password);
        click(login, R.id.btn_next);
        Intent info = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(InfoCompleteAty.class.getName(), info.getComponent().getClassName());
        return info;
    }

    /** Drags a wheel down by this many rows, slowly (no fling). */
    private static void dragDown(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        float from = wheel.getHeight() / 5f;
        float to = from + rows * wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, x, to, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Drags a wheel of the open birthday picker and lets it settle. */
    private static Dialog drag(InfoCompleteAty info, int wheel, int rows) {
        DialogFragment picker = (DialogFragment) info.getSupportFragmentManager().findFragmentByTag("__ChooseBirthday__");
        dragDown(picker.getDialog().findViewById(wheel), rows);
        advance(500);
        // A frame: the wheel's scroll settles while it is drawn.
        View dialogRoot = picker.getDialog().getWindow().getDecorView();
        dialogRoot.draw(new Canvas(Bitmap.createBitmap(dialogRoot.getWidth(), dialogRoot.getHeight(), Bitmap.Config.ARGB_8888)));
        return picker.getDialog();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void registerWithProfileThenSignedIn() {
        String mobile = Accounts.freeMobile(server);
        LoginActivity login = registerTab(mobile);
        waitUntil("code sent", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        advance(1000);
        TextView getCode = login.findViewById(R.id.tv_get_code);
        assertTrue(getCode.getText().toString().endsWith("秒"));
        assertFalse(getCode.isEnabled());
        // The agreement link shows the server's agreement page.
        click(login, R.id.tv_agree);
        ServiceAgreementActivity agreement = start(ServiceAgreementActivity.class, waitForStarted(ServiceAgreementActivity.class));
        assertEquals(server.baseUrl() + "phibox/agreement",
                shadowOf(webView(agreement.getWindow().getDecorView())).getLastLoadedUrl());

        Intent infoIntent = next(login, server.smsCode(mobile), "secret77");
        InfoCompleteAty info = start(InfoCompleteAty.class, infoIntent);
        type(info, R.id.et_name, "小云");
        click(info, R.id.tv_sex);
        Dialog sex = ShadowDialog.getLatestDialog();
        sex.findViewById(R.id.tv2).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());
        // The birthday picker opens on today; dragging the year wheel down two rows turns it back
        // two years, and the month wheel is turned to January, then one row on to February.
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -2);
        click(info, R.id.tv_birthday);
        drag(info, R.id.time_year, 2);
        drag(info, R.id.time_month, 12);
        drag(info, R.id.time_month, -1).findViewById(R.id.btn_ok).performClick();
        String shown = ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString();
        assertTrue(shown, shown.startsWith(birthday.get(Calendar.YEAR) + "-02-"));
        // Opened again on that February, the day wheel ends at February's last day.
        click(info, R.id.tv_birthday);
        drag(info, R.id.time_day, -31).findViewById(R.id.btn_ok).performClick();
        shown = ((TextView) info.findViewById(R.id.tv_birthday)).getText().toString();
        assertTrue(shown, shown.startsWith(birthday.get(Calendar.YEAR) + "-02-2"));

        click(info, R.id.btn_complete);
        waitForMain();
        assertTrue(info.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        CloudState.User account = Accounts.account(server, mobile);
        assertEquals("小云", account.nickname);
        assertEquals(0, account.sex);
        Calendar stored = Calendar.getInstance();
        stored.setTimeInMillis(Long.parseLong(account.birthday));
        assertEquals(birthday.get(Calendar.YEAR), stored.get(Calendar.YEAR));
        assertTrue(Accounts.passwordIs(server, mobile, "secret77"));
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
        assertEquals(Accounts.key(server, mobile, "root/file"), CloudPaths.getRootPath());
        // Back on the register tab, the result closes the login screen too.
        shadowOf(login).receiveResult(infoIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedNumberOrCodeShowsWhyThenSkipRegisters() {
        LoginActivity login = registerTab(DEMO_PHONE);
        waitUntil("the server's refusal", () -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_account, "");
        assertFalse(login.findViewById(R.id.tv_get_code).isEnabled());
        type(login, R.id.et_account, "12345");
        click(login, R.id.tv_get_code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String mobile = Accounts.freeMobile(server);
        type(login, R.id.et_account, mobile);
        click(login, R.id.tv_get_code);
        String code = codeSent(mobile);
        // a password outside the 6-14 rule is refused with the rule's own words
        type(login, R.id.et_code, code);
        type(login, R.id.et_pwd, "secret789012345");
        click(login, R.id.btn_next);
        assertEquals("请输入6-14位密码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        InfoCompleteAty wrong = start(InfoCompleteAty.class, next(login, code.equals("000000") ? "111111" : "000000", "secret77"));
        shadowOf(wrong).clickMenuItem(R.id.item_skip);
        waitUntil("the server's refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertNull(Accounts.account(server, mobile));

        // Skipping the profile with the right code registers with the defaults and signs in.
        InfoCompleteAty skip = start(InfoCompleteAty.class, next(login, code, "secret77"));
        shadowOf(skip).clickMenuItem(R.id.item_skip);
        waitForMain();
        assertEquals("用户" + mobile.substring(7), Accounts.account(server, mobile).nickname);
        assertEquals(mobile, Accounts.mobileOfToken(server, UserSession.getToken()));
    }
}
