package com.quarinor.phicloud.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quarinor.phicloud.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat opens this screen with the result of a WeChat Pay request. The error code (0 = paid,
 * -1 = error, -2 = cancelled) goes to the registered WXPayCallback, and the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface WXPayCallback {
        void onPayResult(int errCode);
    }

    private static WXPayCallback payCallback;

    /**
     * The screen that waits for the result; null clears it.
     */
    public static void setPayCallback(WXPayCallback callback) {
        payCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        BaseApplication.wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payCallback != null) {
            payCallback.onPayResult(resp.errCode);
        }
        finish();
    }
}
