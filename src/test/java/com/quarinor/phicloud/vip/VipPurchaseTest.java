/*
 * Tests the VIP and capacity purchase screens against the stub server. Alipay paths end with the
 * toast 支付错误 and leave an unpaid order. WeChat is played by a dynamic proxy set as
 * BaseApplication.wxApi that records pay requests, and weChatAnswers opens WXPayEntryActivity with
 * a PayResp bundle. A user becomes a member only when the test marks the order paid on the server;
 * otherwise the app's order queries end in a pending toast and the account keeps user type "1".
 * The helpers post JSON directly to the server with the signed-in token to read the account or
 * place orders, and other tests cover K-code orders and the privileges page.
 */
package com.quarinor.phicloud.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarinor.phicloud.AppTest;
import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.MainActivity;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.activity.CapacityPurchaseActivity;
import com.quarinor.phicloud.activity.KCodeActivity;
import com.quarinor.phicloud.activity.PaymentActivity;
import com.quarinor.phicloud.activity.UpgradeMembersActivity;
import com.quarinor.phicloud.activity.VIPActivity;
import com.quarinor.phicloud.activity.VipPrivilegeActivity;
import com.quarinor.phicloud.activity.VipRechargeSuccessActivity;
import com.quarinor.phicloud.activity.setting.MyInfoActivity;
import com.quarinor.phicloud.server.Accounts;
import com.quarinor.phicloud.server.CloudState;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** VIP centre, payment (billing answers unpaid), success page, capacity, K-codes, privileges. */
public class VipPurchaseTest extends AppTest {
    /**
     * Password for every account that signInNewAccount creates.
     */
    private static final String PASSWORD = "pass1234";

    /**
     * Set by signInNewAccount and read by onlyOrder and the masked-number checks;
     * privilegesPageShowsTheMemberContent never sets it.
     */
    private String mobile;

    /** Leaves no pay screen waiting for WeChat for the tests that follow. */
    @After
    public void clearPayCallback() {
        // Clearing the callback after each test keeps a pay screen of one test from receiving
        // WeChat answers sent in a later one.
        WXPayEntryActivity.setPayCallback(null);
    }

    // Goods and privileges from the server; Alipay leaves the order unpaid.
    @Test
    public void vipCentreBuysThroughAlipayAndTheOrderStaysUnpaid() throws Exception {
        signInNewAccount();
        VIPActivity vip = openFromPersonalTab(R.id.open_vip_btn, VIPActivity.class);
        ListView goods = vip.findViewById(R.id.lv_goods);
        // Two goods rows and four privilege cells both come from the server, so the test waits for
        // both to load.
        waitUntil("goods and privileges", () -> goods.getChildCount() == 2
                && ((GridView) vip.findViewById(R.id.gv_vip)).getCount() == 4);
        assertEquals("VIP会员/12个月", text(goods.getChildAt(0), R.id.tv_title));
        // Row 1 shows ¥188.00, while the payment screen opened from row 0 shows ¥98.00, so each
        // screen shows its own row's price.
        assertEquals("¥188.00", text(goods.getChildAt(1), R.id.tv_price));

        PaymentActivity pay = openRow(goods, 0, R.id.tv_open, PaymentActivity.class);
        assertEquals("VIP会员", text(pay, R.id.tv_tip2));
        assertEquals("¥98.00", text(pay, R.id.tv_price));
        ((CheckBox) pay.findViewById(R.id.cb_alipay)).setChecked(true);
        click(pay, R.id.tv_confirm);
        waitUntil("Alipay's answer", () -> "支付错误".equals(ShadowToast.getTextOfLatestToast()));

        // onlyOrder asserts that exactly one order exists, here the Alipay one with pay type "2".
        CloudState.Order order = onlyOrder();
        assertEquals("vip_year", order.goodsId);
        assertEquals("2", order.payType);
        assertFalse(order.paid);
        // After a failed payment the pay screen stays open and the server still reports user type
        // "1".
        assertFalse(pay.isFinishing());
        assertEquals("1", account().getString("userType"));
    }

    // A pay step that does not pay never makes a member; the server's order query decides.
    @Test
    public void paymentWithoutAPaidOrderNeverMakesAMember() throws Exception {
        signInNewAccount();
        PaymentActivity pay = openPayment();

        // no WeChat here: no order is made
        ((CheckBox) pay.findViewById(R.id.cb_wx)).setChecked(true);
        click(pay, R.id.tv_confirm);
        // Before installWeChat runs, the app finds no WeChat, shows this toast, and creates no
        // order.
        assertEquals("请安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().orders(mobile).isEmpty());

        // VIP cards are refused
        ((CheckBox) pay.findViewById(R.id.cb_vip_card)).setChecked(true);
        // A card payment does create an order, with pay type "5", left unpaid; the refusal
        // replaces the card field's text.
        type(pay, R.id.et_vip_card, "VIP2024CARD");
        click(pay, R.id.tv_confirm);
        waitUntil("card refused", () -> "无效激活码，请重新输入".equals(text(pay, R.id.et_vip_card)));
        assertEquals("5", onlyOrder().payType);
        assertFalse(onlyOrder().paid);

        // WeChat reports success, but the server holds the order unpaid: three queries, then "pending"
        List<BaseReq> sent = installWeChat();
        ((CheckBox) pay.findViewById(R.id.cb_wx)).setChecked(true);
        click(pay, R.id.tv_confirm);
        waitUntil("WeChat pay request", () -> sent.size() == 1);
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        // The app's order queries retry 5 seconds apart, so the clock is advanced while polling
        // until the pending toast shows.
        waitAdvancing("pending message", () -> "vip会员会在1-2日内生效".equals(ShadowToast.getTextOfLatestToast()));
        // Two orders exist: the refused card order and the WeChat order at index 1.
        assertEquals(2, server.state().orders(mobile).size());
        assertFalse(server.state().orders(mobile).get(1).paid);
        assertEquals("1", account().getString("userType"));
        assertEquals("1", UserSession.getCurrentUser().getUserType());
        // Drains every started intent and fails if any of them is the success page.
        assertNoStart(VipRechargeSuccessActivity.class);
    }

    // An order the test marks paid leads to the success page, with the user refreshed.
    @Test
    public void paidOrderOpensTheSuccessPage() throws Exception {
        signInNewAccount();
        PaymentActivity pay = openPayment();
        List<BaseReq> sent = installWeChat();
        ((CheckBox) pay.findViewById(R.id.cb_wx)).setChecked(true);
        click(pay, R.id.tv_confirm);
        waitUntil("WeChat pay request", () -> sent.size() == 1);
        CloudState.Order order = onlyOrder();
        // The pay request carries the package value that the WeChat pay step expects.
        assertEquals("Sign=WXPay", ((PayReq) sent.get(0)).packageValue);
        // Marking the order paid before WeChat answers is what lets the app's order query find it
        // paid.
        assertTrue(server.markOrderPaid(order.outTradeNo));
        weChatAnswers(PayResp.ErrCode.ERR_OK);

        VipRechargeSuccessActivity success = nextScreen(VipRechargeSuccessActivity.class);
        assertTrue(pay.isFinishing());
        JSONObject account = account();
        assertEquals("2", account.getString("userType"));
        assertEquals("2", UserSession.getCurrentUser().getUserType());
        // The quota text loads after the screen opens, so it is polled rather than read at once.
        waitUntil("quota", () -> "2T".equals(text(success, R.id.tv_volume)));
        assertEquals("会员有效期：" + account.getString("expiredDate"), text(success, R.id.tv_time));
        TextView kcode = success.findViewById(R.id.tv_kcode);
        assertTrue(kcode.isShown());
        // The hint masks the mobile number: it keeps characters 0 to 2, puts four asterisks, and
        // keeps everything from index 7 on.
        assertTrue(kcode.getText().toString().contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));

        // a member opening the page from the profile sees no K-code hint
        MyInfoActivity info = start(MyInfoActivity.class);
        click(info, R.id.rl_vip);
        VipRechargeSuccessActivity own = nextScreen(VipRechargeSuccessActivity.class);
        assertFalse(own.findViewById(R.id.tv_kcode).isShown());
    }

    // Capacity goods come from the goods list; the upgrade order stays unpaid.
    @Test
    public void capacityPurchaseListsCapacityGoods() {
        signInNewAccount();
        CapacityPurchaseActivity capacity = openFromPersonalTab(R.id.tv_upgrade, CapacityPurchaseActivity.class);
        ListView goods = capacity.findViewById(R.id.lv_goods);
        waitUntil("capacity goods", () -> goods.getChildCount() == 2);
        assertEquals("500G扩容包/12个月", text(goods.getChildAt(0), R.id.tv_title));
        assertEquals("¥50.00", text(goods.getChildAt(1), R.id.tv_price));

        // Row 0 of the capacity goods is the 500G pack, so the order must carry space_500g.
        UpgradeMembersActivity upgrade = openRow(goods, 0, R.id.tv_purchase, UpgradeMembersActivity.class);
        assertEquals("500G扩容包/12个月", text(upgrade, R.id.tv_content));
        ((CheckBox) upgrade.findViewById(R.id.cb_alipay)).setChecked(true);
        click(upgrade, R.id.tv_confirm);
        waitUntil("Alipay's answer", () -> "支付错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("space_500g", onlyOrder().goodsId);
        assertFalse(onlyOrder().paid);
    }

    // UpgradeMembersActivity gets WeChat's answer and confirms it with the server.
    @Test
    public void paidCapacityOrderIsConfirmedAfterWeChatAnswers() {
        signInNewAccount();
        CapacityPurchaseActivity capacity = openFromPersonalTab(R.id.tv_upgrade, CapacityPurchaseActivity.class);
        ListView goods = capacity.findViewById(R.id.lv_goods);
        waitUntil("capacity goods", () -> goods.getChildCount() == 2);
        // Row 1 is the 1T pack, as the space_1t check below confirms.
        UpgradeMembersActivity upgrade = openRow(goods, 1, R.id.tv_purchase, UpgradeMembersActivity.class);
        List<BaseReq> sent = installWeChat();
        ((CheckBox) upgrade.findViewById(R.id.cb_wx)).setChecked(true);
        click(upgrade, R.id.tv_confirm);
        waitUntil("WeChat pay request", () -> sent.size() == 1);
        assertTrue(server.markOrderPaid(onlyOrder().outTradeNo));
        weChatAnswers(PayResp.ErrCode.ERR_OK);
        // The upgrade screen finishes only after the server confirms the paid order, then shows
        // 购买成功.
        waitUntil("purchase confirmed", upgrade::isFinishing);
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        assertEquals("space_1t", onlyOrder().goodsId);
        assertTrue(onlyOrder().paid);
    }

    // K-code orders list; resending sends the SMS again and shows the activation dialog.
    @Test
    public void kcodeOrdersResendAndShowTheActivationDialog() throws Exception {
        signInNewAccount();
        // The order is placed over HTTP with the app's token and then marked paid, so the K-code
        // list has one paid order to show.
        String tradeNo = placeOrder("vip_year");
        server.markOrderPaid(tradeNo);
        KCodeActivity kcodes = openFromPersonalTab(R.id.rl7, KCodeActivity.class);
        ListView list = kcodes.findViewById(R.id.lv_goods);
        waitUntil("K-code orders", () -> list.getChildCount() == 1);
        assertTrue(kcodes.findViewById(R.id.rl_list).isShown());
        assertEquals("会员套餐", text(list.getChildAt(0), R.id.tv_title));
        assertEquals("VIP会员/12个月", text(list.getChildAt(0), R.id.tv_content));

        list.getChildAt(0).findViewById(R.id.tv_getkcode).performClick();
        waitUntil("activation dialog", () -> dialogTitle().contains("K码"));
        // The resend tap brings the server's SMS send count for this order to 2.
        assertEquals(2, server.state().order(tradeNo).kcodeSends);
        assertTrue(dialogTitle().contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        // Tapping OK tries to open another app that is not installed here; the toast names it and
        // the dialog closes.
        assertEquals("该手机没有安装华夏万家金服", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    // Without a paid order (an unpaid one has no K-code) the empty view shows.
    @Test
    public void kcodeListWithoutPaidOrdersShowsTheEmptyView() throws Exception {
        signInNewAccount();
        // An unpaid order has no K-code, so the list stays empty and the empty view shows.
        placeOrder("svip_year");
        KCodeActivity kcodes = openFromPersonalTab(R.id.rl7, KCodeActivity.class);
        waitUntil("empty view", () -> kcodes.findViewById(R.id.rl_empty).isShown());
        assertFalse(kcodes.findViewById(R.id.rl_list).isShown());
    }

    // The privileges page from the VIP centre.
    @Test
    public void privilegesPageShowsTheMemberContent() {
        // Uses AppTest's own signIn rather than a fresh account, since no order or membership is
        // involved.
        signIn();
        VIPActivity vip = openFromPersonalTab(R.id.open_vip_btn, VIPActivity.class);
        click(vip, R.id.tv_privilege_more);
        VipPrivilegeActivity privileges = nextScreen(VipPrivilegeActivity.class);
        assertEquals(5, ((ListView) privileges.findViewById(R.id.main_list)).getCount());
        assertEquals(server.baseUrl() + "public/member/content",
                shadowOf((android.webkit.WebView) privileges.findViewById(R.id.web_privilege)).getLastLoadedUrl());
        click(privileges, R.id.tv_open);
        // The open button on the privileges page leads straight to the success page.
        assertNotNull(nextScreen(VipRechargeSuccessActivity.class));
    }

    // ------------------------------------------------------------------ helpers

    /** A fresh account on the server, signed in through the login screen; the main screen it opens. */
    private void signInNewAccount() {
        mobile = Accounts.create(server, PASSWORD);
        // signIn returns the intent the login screen hands on, and MainActivity is started with
        // it.
        start(MainActivity.class, signIn(mobile, PASSWORD));
    }

    /** Opens a screen from a view on the "我的" tab of the main screen. */
    private static <T extends Activity> T openFromPersonalTab(int viewId, Class<T> screen) {
        // Starts a new main screen each time, not one kept from an earlier step.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_person_layout);
        click(main, viewId);
        return nextScreen(screen);
    }

    private PaymentActivity openPayment() {
        VIPActivity vip = openFromPersonalTab(R.id.open_vip_btn, VIPActivity.class);
        ListView goods = vip.findViewById(R.id.lv_goods);
        waitUntil("goods", () -> goods.getChildCount() == 2);
        return openRow(goods, 0, R.id.tv_open, PaymentActivity.class);
    }

    private static <T extends Activity> T openRow(ListView list, int row, int buttonId, Class<T> screen) {
        // The row index counts on-screen child views, so the list must already be laid out and
        // filled.
        list.getChildAt(row).findViewById(buttonId).performClick();
        return nextScreen(screen);
    }

    /** Waits for the app to start the screen and starts it with the app's intent. */
    private static <T extends Activity> T nextScreen(Class<T> screen) {
        // waitForStarted waits until the app asks for this screen, and the screen is then started
        // with the app's own intent and its extras.
        return start(screen, waitForStarted(screen));
    }

    private static void assertNoStart(Class<? extends Activity> screen) {
        // Consumes every pending start; intents with no component are skipped, and any start of
        // this screen fails the test.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            assertFalse(i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** Like waitUntil, with the app's clock running on (the order query retries 5 s apart). */
    private static void waitAdvancing(String what, Callable<Boolean> condition) {
        // The clock moves one second before each check, so time passes even while the condition
        // stays false.
        waitUntil(what, () -> {
            advance(1000);
            return condition.call();
        });
    }

    /**
     * Plays the WeChat app, which can't exist here: it says it is installed, keeps the requests the app
     * sends it, and hands its answer (a PayResp in the intent) to the app's WXPayEntryActivity.
     */
    private static List<BaseReq> installWeChat() {
        List<BaseReq> sent = new ArrayList<>();
        // A proxy stands in for the WeChat API; switching on the method name covers just the three
        // calls the app makes on a payment.
        BaseApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isWXAppInstalled":
                            return true;
                        case "sendReq":
                            sent.add((BaseReq) args[0]);
                            return true;
                        case "handleIntent":
                            ((IWXAPIEventHandler) args[1]).onResp(new PayResp(((Intent) args[0]).getExtras()));
                            return true;
                        default:
                            // Other methods return false, 0 or null by return type, because a
                            // proxy returning null for a primitive return type throws
                            // NullPointerException.
                            return method.getReturnType() == boolean.class ? false
                                    : method.getReturnType() == int.class ? 0 : null;
                    }
                });
        return sent;
    }

    /** WeChat opens WXPayEntryActivity with its pay result. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle result = new Bundle();
        // toBundle writes the response fields, including errCode, into the bundle that becomes the
        // intent's extras.
        resp.toBundle(result);
        start(WXPayEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(result));
    }

    /** An order made the way the app makes one (another device of this user), unpaid. */
    private String placeOrder(String goodsId) throws Exception {
        // Pay type "2" matches the Alipay orders the app makes, and the server's reply carries the
        // trade number under responseData.
        JSONObject data = post("phibox/vip/order", new JSONObject().put("token", UserSession.getCurrentUser().getToken())
                .put("pay_type", "2").put("goods_id", goodsId)).getJSONObject("responseData");
        return data.getString("out_trade_no");
    }

    private CloudState.Order onlyOrder() {
        List<CloudState.Order> orders = server.state().orders(mobile);
        // Fails unless the account has exactly one order, so tests that make a second order read
        // the list directly.
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    /** The account as the server holds it. */
    private static JSONObject account() throws Exception {
        return post("phibox/service/getAccountDetails", new JSONObject().put("token",
                UserSession.getCurrentUser().getToken())).getJSONObject("responseData");
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View title = dialog == null ? null : dialog.findViewById(R.id.dialog_title);
        // Returns "" when there is no dialog or no title view, so the contains checks never get
        // null.
        return title == null ? "" : ((TextView) title).getText().toString();
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        // Opens a plain connection to the stub server, outside the app's own network code.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failed request ends the test before
        // the body is parsed.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // The body is copied in chunks of 4096 bytes until read reports the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        JSONObject reply = new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
        // A reply code other than 200 fails the test, with the whole reply as the assertion
        // message.
        assertEquals(reply.toString(), 200, reply.getInt("responseCode"));
        return reply;
    }
}
