/*
 * Shared fragment base that keeps the attached Context and shows or hides two dialogs built
 * through DialogUtils: a plain loading dialog and one that carries a message. Each dialog is
 * created on first use and then reused, and onDestroy dismisses both. onCreate calls the empty
 * initData hook, so a subclass override runs after onAttach has set context but before any view
 * exists.
 */
package com.quarinor.phicloud.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.quarinor.phicloud.util.DialogUtils;

public class BaseFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public Context context;
    private Dialog loadingDialog;
    private Dialog messageDialog;
    private String messageText;


    public void initData() {

    }


    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(context);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showMessage(String message) {
        // The message dialog is rebuilt only when the text differs from the last one shown.
        // Repeating the same text reuses the existing dialog, and a dialog still showing old text
        // is dismissed first so two never stack.
        if (messageDialog == null || !TextUtils.equals(message, messageText)) {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            messageDialog = DialogUtils.createLoadingDialogWithMessage(context, message);
            messageText = message;
        }
        if (!messageDialog.isShowing()) {
            messageDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    public void hideMessage() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        hideMessage();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both dialog builders read this field, so showLoading or showMessage before attach hands
        // DialogUtils a null context.
        this.context = context;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }
}
