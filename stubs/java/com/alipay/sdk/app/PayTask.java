/*
 * Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app). The served SDK waits for the Alipay
 * app or its web pay page to report back, and neither can exist here, so pay would never return.
 * Nothing pays here: pay answers at once with an unpaid result in the SDK's result format,
 * resultStatus 4000 (the order was not paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";

    public PayTask(Activity activity) {
    }

    /** orderInfo is the signed order string; showLoading would show the SDK's loading view. */
    public synchronized String pay(String orderInfo, boolean showLoading) {
        Log.i(TAG, "no payment provider here, order left unpaid: " + orderInfo);
        return "resultStatus={4000};memo={订单支付失败};result={}";
    }
}
