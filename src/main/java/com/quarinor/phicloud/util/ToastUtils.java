/*
 * Shows plain-text messages through one shared Toast, skipped while the app is in the background.
 * Success messages instead get a new centred Toast with a custom layout on each call.
 */
package com.quarinor.phicloud.util;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.R;

public class ToastUtils {

    /**
     * Created by the first show call and reused after that. Its duration is fixed at creation, so
     * a showLongToast made after a first short toast still shows short.
     */
    private static Toast toast;

    public static void showShortToast(int resId) {
        showShortToastText(BaseApplication.getInstance().getString(resId));
    }

    public static void showLongToast(String msg){
        if(AppUtils.isAppInBackground(BaseApplication.getInstance())){
            return;
        }else if(toast == null){
            toast = Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG);
        }
        else{
            // Reusing the toast replaces the text on screen instead of queuing another toast.
            toast.setText(msg);
        }
        toast.show();
    }

    public static void showShortToastText(String msg) {
        if (AppUtils.isAppInBackground(BaseApplication.getInstance())) {
            return;
        } else if (toast == null) {
            toast = Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * 显示成功样式的toast
     */
    public static void showSuccessToast(final String text){
        // There is no background check here, and the inflated layout must contain a TextView with
        // id tv_msg.
        final View view = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.toast_success, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_msg);
        textView.setText(text);
        Toast toast = new Toast(BaseApplication.getInstance());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
