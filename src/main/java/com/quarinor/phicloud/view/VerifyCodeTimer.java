package com.quarinor.phicloud.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Drives a verification-code button. While counting it is disabled and shows the remaining
 * seconds; when done it is re-enabled with the request label.
 */
public class VerifyCodeTimer extends CountDownTimer {

    private TextView targetView;
    private boolean ticking = false;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {start} until the countdown is done and {onFinish}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {onTick} callbacks.
     * @param target            显示的TextView,
     */
    public VerifyCodeTimer(long millisInFuture, long countDownInterval, TextView target) {
        super(millisInFuture, countDownInterval);
        targetView = target;
    }

    /**
     * Becomes true once the first onTick is delivered and false again at onFinish; between start
     * and that first tick it is still false.
     */
    public boolean isTicking() {
        return ticking;
    }

    @Override
    public void onFinish() {
        targetView.setEnabled(true);
        ticking = false;
        targetView.setText("获取验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        targetView.setEnabled(false);
        // Whole seconds, truncated: 59999 ms shows 59.
        targetView.setText(millisUntilFinished / 1000 + "秒");
        ticking = true;
    }

}
