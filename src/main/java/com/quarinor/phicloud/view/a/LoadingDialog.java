/*
 * Shows a title-less dialog in the loading_dialog style with one message line, whose text
 * setMessage can replace at any time after construction.
 */
package com.quarinor.phicloud.view.a;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarinor.phicloud.R;

/**
 * File：LoadingDialog.java
 * Description：Loading dialog
 */
public class LoadingDialog extends Dialog {

    private TextView messageView;

    /**
     * LoadingDialog init construct
     */
    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        initView(context);
    }

    /**
     * init Loading dialog view
     */
    private void initView(Context context) {
        setCanceledOnTouchOutside(true);
        // Order matters: Dialog.setCanceledOnTouchOutside(true) also turns cancelable on, so
        // setCancelable(false) must follow it to keep the back key from closing the dialog.
        setCancelable(false);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = (TextView) rootView.findViewById(R.id.tv_loading_msg);
        setContentView(rootView);
    }

    /**
     * update message
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

}
