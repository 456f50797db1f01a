/*
 * Pays for the GoodsBean passed in the "goods" Intent extra, using one of three CheckBoxes that
 * exclude each other. A confirm click calls requestPayOrder, which asks the server for an order.
 * Depending on the pay type, it then sends a PayReq through BaseApplication.wxApi or hands the
 * order string to AlipayTask. Results come back either through onPayResult or through the
 * Handler's MSG_PAY_RESULT, and both paths lead to queryOrderStatus. That query retries on failure
 * via MSG_QUERY_ORDER; on success, refreshUserInfo saves the user and finishes the screen.
 * outTradeNo is state shared between these steps: requestPayOrder writes it and every order query
 * reads it.
 */
package com.quarinor.phicloud.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ResponseCallback;
import com.quarinor.phicloud.bean.GoodsBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.pay.AlipayTask;
import com.quarinor.phicloud.pay.PayResult;
import com.quarinor.phicloud.util.JsonUtils;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.utils.Log;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeMembersActivity extends BaseActivity
        implements CompoundButton.OnCheckedChangeListener, WXPayEntryActivity.WXPayCallback {
    private TextView priceText;
    private TextView contentText;
    private EditText vipCardEdit;
    private CheckBox wxCheck;
    private CheckBox alipayCheck, vipCardCheck;

    private GoodsBean goods;//购买的商品

    private AlipayTask alipayTask;
    /**
     * Holds the order number from the most recent createOrder response. queryOrderStatus sends it,
     * including on delayed retries.
     */
    private String outTradeNo;

    /**
     * 0：微信支付 2：支付宝支付 1：vip卡支付
     */
    public final String PAY_TYPE_WX = "0";
    /**
     * These strings are sent as the type argument of createOrder. The success callback compares
     * them with equals to decide how to parse the response.
     */
    public final String PAY_TYPE_ALIPAY = "2";
    public final String PAY_TYPE_VIP_CARD = "1";

    /**
     * Message codes for handler. handleMessage casts msg.obj to String for MSG_PAY_RESULT, while
     * MSG_QUERY_ORDER carries no payload and only re-runs the order query.
     */
    private final int MSG_PAY_RESULT = 1;
    private final int MSG_QUERY_ORDER = 2;
    private String priceDifference; //提升会员级别的差价
    /**
     * Counts the retries left after a failed order query. Starting from 2, a query that keeps
     * failing runs three times in all, 5 seconds apart, before the delayed-activation toast. The
     * count is never reset, so all payments in one instance of this screen share it.
     */
    private int queryRetryCount = 2;

    /**
     * Built with the no-argument Handler constructor inside an activity, so it binds to the main
     * Looper. Pay results and retry ticks therefore run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.parse();
                    // Only "9000" continues to the server query. Every other status shows a toast
                    // and ends the flow without any order query.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        queryOrderStatus();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.showShortToastText("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ToastUtils.showShortToastText("网络连接错误");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.showShortToastText("用户取消");
                        } else if (TextUtils.equals(resultStatus, "5000")) {
                            ToastUtils.showShortToastText("支付订单失败，重复请求");
                        } else {
                            ToastUtils.showShortToastText("支付错误");
                        }
                    }
                    break;
                case MSG_QUERY_ORDER:
                    queryOrderStatus();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 请求支付订单
     *
     * @param type 支付方式
     * @param key 商品id
     */
    private void requestPayOrder(final String type, String key) {
        // onBefore shows the loading indicator, and onSuccess and onFailure both hide it again.
        ApiManager.getInstance()
                .createOrder(type, key, new JsonCallback(new ResponseCallback() {
                    @Override public void onSuccess(String res, MetadataBean info, String msg) {
                        hideLoading();
                        Log.i("xu", "res : " + res);
                        // An empty response body counts as a failed order for any pay type.
                        if (!TextUtils.isEmpty(res)) {
                            if (type.equals(PAY_TYPE_WX)) {
                                try {
                                    JSONObject json = new JSONObject(res);
                                    PayReq request = new PayReq();
                                    // getString throws JSONException when a key is missing. The
                                    // catch then shows the failure toast and no request is sent.
                                    request.appId = json.getString("appid");
                                    request.partnerId = json.getString("partnerid");
                                    request.prepayId = json.getString("prepayid");
                                    request.nonceStr = json.getString("noncestr");
                                    request.timeStamp = json.getString("timestamp");
                                    request.packageValue = json.getString("package");
                                    request.sign = json.getString("sign");
                                    // outTradeNo is stored before sendReq, so the query started
                                    // from onPayResult targets this order.
                                    outTradeNo = json.getString("out_trade_no");

                                    BaseApplication.wxApi.sendReq(request);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showShortToastText("提交订单失败");
                                }
                            } else if (type.equals(PAY_TYPE_ALIPAY)) {
                                // The order string and the order number come from the same
                                // response. AlipayTask was built with this activity's handler in
                                // initViews.
                                String orderString = JsonUtils.getJsonString("orderString", res);
                                outTradeNo = JsonUtils.getJsonString("out_trade_no", res);
                                alipayTask.pay(orderString);
                            } else if (type.equals(PAY_TYPE_VIP_CARD)) {
                            }
                        } else {
                            ToastUtils.showShortToastText("提交订单失败");
                        }
                    }

                    @Override public void onBefore(Request request, int code) {
                        showLoading();
                    }

                    @Override public void onFailure(String res, MetadataBean info, String msg) {
                        hideLoading();
                        ToastUtils.showShortToastText(msg);
                    }
                }));
    }

    private void initViews() {
        titleBar.setVisibility(View.GONE);
        // goods must be present, because its title, price and goods_id are read without a null
        // check.
        goods = (GoodsBean) getIntent().getSerializableExtra("goods");
        priceDifference = getIntent().getStringExtra("price_didderence");
        alipayTask = new AlipayTask(this, handler);
        // Registers this activity to receive onPayResult from WXPayEntryActivity.
        WXPayEntryActivity.setPayCallback(this);

        priceText = (TextView) findViewById(R.id.tv_price);
        contentText = (TextView) findViewById(R.id.tv_content);
        vipCardEdit = (EditText) findViewById(R.id.et_vip_card);
        wxCheck = (CheckBox) findViewById(R.id.cb_wx);
        alipayCheck = (CheckBox) findViewById(R.id.cb_alipay);
        vipCardCheck = (CheckBox) findViewById(R.id.cb_vip_card);

        contentText.setText(goods.getTitle());
        // The price is shown with a "¥" prefix; for example, a price of "30" is shown as "¥30".
        priceText.setText("¥" + goods.getPrice());
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.rl_title_left).setOnClickListener(this);
        alipayCheck.setOnCheckedChangeListener(this);
        wxCheck.setOnCheckedChangeListener(this);
        vipCardCheck.setOnCheckedChangeListener(this);

        // A click clears the field only when it holds the message written by showInvalidCode, so a
        // code the user has typed is kept.
        vipCardEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (vipCardEdit.getText().toString().equals("无效激活码，请重新输入")) {
                    vipCardEdit.setText("");
                }
            }
        });
    }

    private void onPurchaseSuccess() {
        ToastUtils.showLongToast("购买成功");
        finish();
    }

    /**
     * onSuccess ignores the response body and moves straight to refreshUserInfo. The loading
     * indicator stays on until that second request ends, so it covers both requests.
     */
    private void queryOrderStatus() {
        ApiManager.getInstance()
                .queryOrder(outTradeNo, new JsonCallback(new ResponseCallback() {
                    @Override public void onSuccess(String res, MetadataBean info, String msg) {
                        refreshUserInfo();
                    }

                    @Override public void onBefore(Request request, int code) {
                        showLoading();
                    }

                    @Override public void onFailure(String res, MetadataBean info, String msg) {
                        // Each retry goes through onBefore again, so showLoading runs once per
                        // attempt.
                        if (queryRetryCount > 0) {
                            queryRetryCount--;
                            // 5秒后重试查询订单状态
                            handler.sendEmptyMessageDelayed(MSG_QUERY_ORDER, 5000);
                        } else {
                            hideLoading();
                            ToastUtils.showLongToast("vip会员会在1-2日内生效");
                        }
                    }
                }));
    }

    /**
     * 更新用户信息
     */
    private void refreshUserInfo() {
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override public void onSuccess(String res, MetadataBean info, String msg) {
                hideLoading();
                // The response is parsed as a UserBean and saved before onPurchaseSuccess finishes
                // the activity.
                UserSession.saveUser(JsonUtils.fromJson(UserBean.class, res));
                onPurchaseSuccess();
            }

            @Override public void onBefore(Request request, int code) {
            }

            @Override public void onFailure(String res, MetadataBean info, String msg) {
                hideLoading();
                ToastUtils.showShortToastText(msg);
            }
        }));
    }

    @Override public void onPayResult(int errCode) {
        hideLoading();
        // Only ERR_OK starts the order query. Any other errCode just hides the loading indicator
        // and shows no message.
        if (errCode == BaseResp.ErrCode.ERR_OK) { // 成功
            queryOrderStatus();
        }
    }

    /**
     * Checking one box unchecks the other two, so at most one pay type is selected. Those
     * setChecked(false) calls re-enter this method with isChecked false, which does nothing, so
     * there is no loop. Unchecking a box leaves none selected, and onClick reports that case.
     */
    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.cb_wx) {
            if (isChecked) {
                alipayCheck.setChecked(false);
                vipCardCheck.setChecked(false);
            }
        } else if (id == R.id.cb_alipay) {
            if (isChecked) {
                wxCheck.setChecked(false);
                vipCardCheck.setChecked(false);
            }
        } else if (id == R.id.cb_vip_card) {
            if (isChecked) {
                wxCheck.setChecked(false);
                alipayCheck.setChecked(false);
            }
        }
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_title_left) {
            finish();
        } else if (id == R.id.tv_confirm) { // 确认支付
            // The boxes are tested in the order WX, Alipay, vip card. The WX path first checks
            // that the client app is installed and shows a toast if it is not.
            if (wxCheck.isChecked()) {
                if (BaseApplication.wxApi.isWXAppInstalled()) {
                    requestPayOrder(PAY_TYPE_WX, goods.getGoods_id());
                } else {
                    ToastUtils.showShortToastText("请安装微信客户端");
                }
            } else if (alipayCheck.isChecked()) {
                requestPayOrder(PAY_TYPE_ALIPAY, goods.getGoods_id());
            } else if (vipCardCheck.isChecked()) {
                checkVipCardCode();
            } else {
                ToastUtils.showShortToastText("请选择支付方式");
            }
        }
    }

    /**
     * 校验会员卡激活码
     */
    private void checkVipCardCode() {
        // Empty input gets a prompt. Non-empty input goes to showInvalidCode, and no request is
        // made here.
        if (TextUtils.isEmpty(vipCardEdit.getText().toString())) {
            ToastUtils.showShortToastText("请输入会员卡激活码");
        } else {

            showInvalidCode();
        }
    }

    /**
     * 显示无效的激活码
     */
    private void showInvalidCode() {
        vipCardEdit.setTextColor(getResources().getColor(R.color.font_red));
        vipCardEdit.setText("无效激活码，请重新输入");
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_members);
        initViews();
    }
}
