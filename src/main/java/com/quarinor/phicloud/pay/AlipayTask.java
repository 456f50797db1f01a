package com.quarinor.phicloud.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Runs an Alipay payment off the main thread. The SDK's raw result string is posted to the
 * handler as message 1 with the string in obj; PayResult reads it.
 */
public class AlipayTask {

    private static final int MSG_PAY_RESULT = 1;

    private final Activity activity;
    private final Handler handler;

    public AlipayTask(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * orderInfo is the signed order string the server returned ("orderString").
     */
    public void pay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(activity);
                String result = payTask.pay(orderInfo, true);
                Message msg = handler.obtainMessage(MSG_PAY_RESULT, result);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
