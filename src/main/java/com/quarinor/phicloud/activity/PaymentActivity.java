/*
 * Runs the payment screen for one goods item and joins three async flows that share outTradeNo and
 * payHandler. A confirm tap sends the checked method's type code to requestPayment. WeChat Pay
 * reports back through onPayResult, which initViews registers as the static WXPayCallback and
 * onDestroy clears; Alipay reports through stateOne messages posted by AlipayTask; a VIP card code
 * goes through submitVipCode. Paid orders are checked by queryOrderStatus, which retries through
 * delayed stateTwo messages. Every path that succeeds ends in queryUserInfo, which refreshes the
 * saved user and opens VipRechargeSuccessActivity, and the three checkboxes behave as one radio
 * group.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.quarinor.phicloud.util.StringValidator;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.wxapi.WXPayEntryActivity;
import com.quarinor.phicloud.wxapi.WXPayEntryActivity.WXPayCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys the goods passed in the "goods" extra by WeChat Pay, Alipay or VIP card code. Every path
 * first calls createOrder to create an order and stores out_trade_no, which the later status query
 * and code submission rely on.
 */
public class PaymentActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, WXPayCallback {
    private GoodsBean goods;
    private TextView priceText;
    private TextView tipText;
    private EditText vipCardInput;
    private RelativeLayout vipCardLayout;
    private CheckBox wxCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox vipCardCheckBox;
    private AlipayTask paymentHelper;
    /**
     * Set from each createOrder response before payment starts; queryOrderStatus and submitVipCode
     * send it back to the server.
     */
    private String outTradeNo;
    /**
     * Type codes sent to createOrder. The response fields read in requestPayment differ by type.
     */
    public final String TYPE_WX = "0";
    public final String TYPE_ALIPAY = "2";
    public final String TYPE_VIP_CARD = "5";
    /**
     * stateOne messages come from AlipayTask with the result string in obj; stateTwo messages are
     * the delayed retries from queryOrderStatus.
     */
    private final int stateOne = 1;
    private final int stateTwo = 2;

    /**
     * Retry budget for order queries. It is not reset, so it covers every query made by this
     * activity instance.
     */
    private int retryCount = 2;

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stateOne:
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" goes on to query the order; every other status only shows a
                    // toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        queryOrderStatus();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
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
                case stateTwo:
                    queryOrderStatus();
                    break;
                default:
                    break;
            }
        }
    };

    private void requestPayment(final String type, String goodsId) {
        // The loading indicator shown in onBefore is hidden by both outcomes.
        ApiManager.getInstance().createOrder(type, goodsId, new JsonCallback(new ResponseCallback() {
            @Override
            public void onFailure(String response, MetadataBean metadata, String message) {
                hideLoading();
                ToastUtils.showShortToastText(message);
            }

            @Override
            public void onBefore(Request request, int callbackId) {
                showLoading();
            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String message) {
                hideLoading();
                if (!TextUtils.isEmpty(data)) {
                    // The response fields differ by type, so the branch taken must match the type
                    // that was sent.
                    if (type.equals(TYPE_WX)) {
                        try {
                            JSONObject object = new JSONObject(data);
                            PayReq request = new PayReq();
                            request.appId = object.getString("appid");
                            request.partnerId = object.getString("partnerid");
                            request.prepayId = object.getString("prepayid");
                            request.nonceStr = object.getString("noncestr");
                            request.timeStamp = object.getString("timestamp");
                            request.packageValue = object.getString("package");
                            request.sign = object.getString("sign");
                            // Stored before sendReq so onPayResult can query this order. A
                            // missing key throws before sendReq, so no payment starts.
                            outTradeNo = object.getString("out_trade_no");
                            BaseApplication.wxApi.sendReq(request);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtils.showShortToastText("提交订单失败");
                        }
                    } else if (type.equals(TYPE_ALIPAY)) {
                        // The Alipay result arrives later on payHandler as a stateOne message.
                        String orderInfo = JsonUtils.getJsonString("orderString", data);
                        outTradeNo = JsonUtils.getJsonString("out_trade_no", data);
                        paymentHelper.pay(orderInfo);
                    } else if (type.equals(TYPE_VIP_CARD)) {
                        outTradeNo = JsonUtils.getJsonString("out_trade_no", data);
                        // A card code needs no outside app; the order number goes straight on with
                        // the typed code.
                        submitVipCode();
                    }
                } else {
                    ToastUtils.showShortToastText("提交订单失败");
                }
            }
        }));
    }

    private void initViews() {
        // The goods extra must be present, because its title and price are read just below.
        goods = (GoodsBean) getIntent().getSerializableExtra("goods");
        paymentHelper = new AlipayTask(this, payHandler);
        // Registered statically so that WXPayEntryActivity can reach this screen; onDestroy clears
        // it.
        WXPayEntryActivity.setPayCallback(this);
        titleBar.setVisibility(View.GONE);
        priceText = (TextView) findViewById(R.id.tv_price);
        tipText = (TextView) findViewById(R.id.tv_tip2);
        vipCardInput = (EditText) findViewById(R.id.et_vip_card);
        vipCardLayout = (RelativeLayout) findViewById(R.id.rl_vip_card);
        wxCheckBox = (CheckBox) findViewById(R.id.cb_wx);
        alipayCheckBox = (CheckBox) findViewById(R.id.cb_alipay);
        vipCardCheckBox = (CheckBox) findViewById(R.id.cb_vip_card);
        // A title such as "Gold/12 months" shows "Gold"; a title with no slash leaves the tip text
        // as the layout set it.
        if (goods.getTitle().contains("/")) {
            tipText.setText(goods.getTitle().substring(0, goods.getTitle().indexOf("/")));
        }
        priceText.setText("¥" + goods.getPrice());
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.rl_title_left).setOnClickListener(this);
        alipayCheckBox.setOnCheckedChangeListener(this);
        wxCheckBox.setOnCheckedChangeListener(this);
        vipCardCheckBox.setOnCheckedChangeListener(this);
        vipCardInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the field after a failed code clears the error text that showInvalidCode
                // put in it, and restores black.
                if (vipCardInput.getText().toString().equals("无效激活码，请重新输入")) {
                    vipCardInput.setText("");
                }
                resetCodeColor();

            }
        });
        // The card option is offered only to users whose type is "1".
        if (UserSession.getCurrentUser().getUserType().equals("1")) {
            vipCardLayout.setVisibility(View.VISIBLE);
        } else {
            vipCardLayout.setVisibility(View.GONE);
        }
    }

    private void openSuccessPage() {
        startActivity(new Intent(this, VipRechargeSuccessActivity.class));
        finish();
    }

    private void queryOrderStatus() {
        // Each attempt shows loading in onBefore; only success, through queryUserInfo, or giving
        // up hides it.
        ApiManager.getInstance().queryOrder(outTradeNo, new JsonCallback(new ResponseCallback() {
            @Override
            public void onSuccess(String response, MetadataBean metadata, String message) {
                queryUserInfo();
            }

            @Override
            public void onFailure(String response, MetadataBean metadata, String message) {
                // retry a limited number of times before giving up
                if (retryCount > 0) {
                    retryCount--;
                    // Traced with retryCount 2: a failure sets it to 1 and retries, a second
                    // failure sets it to 0 and retries, and a third failure shows the toast, so a
                    // failing order is queried three times, 5 seconds apart.
                    payHandler.sendEmptyMessageDelayed(stateTwo, 5000);
                } else {
                    hideLoading();
                    ToastUtils.showLongToast("vip会员会在1-2日内生效");
                }
            }

            @Override
            public void onBefore(Request request, int callbackId) {
                showLoading();
            }
        }));
    }

    private void queryUserInfo() {
        ApiManager.getInstance().getAccountDetails(new JsonCallback(new ResponseCallback() {
            @Override
            public void onFailure(String response, MetadataBean metadata, String message) {
                hideLoading();
                // The purchase has already gone through, so the success page opens even when the
                // refresh fails.
                openSuccessPage();

            }

            @Override
            public void onBefore(Request request, int callbackId) {

            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String message) {
                hideLoading();
                // Stores the fresh account details, so the saved user matches the server after the
                // purchase.
                UserSession.saveUser(JsonUtils.fromJson(UserBean.class, response));
                openSuccessPage();
            }
        }));
    }

    /**
     * The error message goes into the input itself, in red; the field's click listener clears it.
     */
    private void showInvalidCode() {
        vipCardInput.setTextColor(getResources().getColor(R.color.font_red));
        vipCardInput.setText("无效激活码，请重新输入");

    }

    private void resetCodeColor() {
        vipCardInput.setTextColor(getResources().getColor(R.color.font_black));

    }

    private void submitVipCode() {
        // Sends the typed code together with the order number; a rejected code shows the inline
        // error, and no order query is made.
        ApiManager.getInstance().activateVCard(vipCardInput.getText().toString(), outTradeNo, new JsonCallback(new ResponseCallback() {
            @Override
            public void onFailure(String response, MetadataBean metadata, String message) {
                hideLoading();
                showInvalidCode();
            }

            @Override
            public void onBefore(Request request, int callbackId) {
                showLoading();
            }

            @Override
            public void onSuccess(String response, MetadataBean metadata, String message) {
                hideLoading();
                queryUserInfo();
            }
        }));
    }

    @Override
    public void onPayResult(int errCode) {
        hideLoading();
        // A nonzero code only hides the loading; zero starts the order check.
        if (errCode == 0) {
            queryOrderStatus();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one box unchecks the other two, which calls this listener again with isChecked
        // false; only the card box reacts to that, by hiding its input.
        if (buttonView.getId() == R.id.cb_wx) {
            if (isChecked) {
                alipayCheckBox.setChecked(false);
                vipCardCheckBox.setChecked(false);
                // Leaving the card option also clears its text and its red error color.
                vipCardInput.setVisibility(View.GONE);
                vipCardInput.setText("");
                resetCodeColor();
            }
        } else if (buttonView.getId() == R.id.cb_alipay) {
            if (isChecked) {
                wxCheckBox.setChecked(false);
                vipCardCheckBox.setChecked(false);
                vipCardInput.setVisibility(View.GONE);
                vipCardInput.setText("");
                resetCodeColor();
            }
        } else if (buttonView.getId() == R.id.cb_vip_card) {
            if (isChecked) {
                wxCheckBox.setChecked(false);
                alipayCheckBox.setChecked(false);
                vipCardInput.setVisibility(View.VISIBLE);
            } else {
                // Unchecking the card box only hides the field and keeps the typed code.
                vipCardInput.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_title_left) {
            finish();
        } else if (v.getId() == R.id.tv_confirm) {
            // WeChat Pay is requested only when the WeChat app is installed.
            if (wxCheckBox.isChecked()) {
                if (BaseApplication.wxApi.isWXAppInstalled())
                    requestPayment(TYPE_WX, goods.getGoods_id());
                else
                    ToastUtils.showShortToastText("请安装微信客户端");
            } else if (alipayCheckBox.isChecked()) {
                requestPayment(TYPE_ALIPAY, goods.getGoods_id());
            } else if (vipCardCheckBox.isChecked()) {
                // A code that fails the alphanumeric check creates no order and shows no message.
                if (StringValidator.isAlphanumeric(vipCardInput.getText().toString()))
                    requestPayment(TYPE_VIP_CARD, goods.getGoods_id());
            } else {
                ToastUtils.showShortToastText("请选择支付模式");
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cleared so that WXPayEntryActivity does not call back into a destroyed screen.
        WXPayEntryActivity.setPayCallback(null);
        // Drops pending stateTwo retries, so no order query runs after the screen is gone.
        if (payHandler != null) {
            payHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
