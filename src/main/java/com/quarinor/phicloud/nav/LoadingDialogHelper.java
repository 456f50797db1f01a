/*
 * Shows one reusable LoadingDialog for an activity or fragment and tracks any transfer started
 * with it in its own RequestTracker. Dismissing cancels every tracked transfer and drops the
 * dialog, so the next show builds a fresh one. The user cannot cancel the dialog unless a
 * CancelListener is given; then back cancels it, which dismisses through this helper and then
 * notifies the listener.
 */
package com.quarinor.phicloud.nav;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

import com.quarinor.phicloud.BaseApplication;
import com.quarinor.phicloud.observer.CancelListener;
import com.quarinor.phicloud.observer.TransferBase;
import com.quarinor.phicloud.view.a.LoadingDialog;

/**
 * 加载中菊花的封装
 *
 */
public class LoadingDialogHelper {

  private LoadingDialog dialog;
  private Activity activity;
  private RequestTracker requestTracker;
  private Fragment fragment;

  public LoadingDialogHelper(Activity activity) {
    this.activity = activity;
    this.requestTracker = new RequestTracker();
  }

  public LoadingDialogHelper(Fragment fragment) {
    this.fragment = fragment;
    this.requestTracker = new RequestTracker();
  }

  /**
   * Prefers the activity, then the fragment's context, then the application context; each
   * constructor sets only one of activity and fragment.
   */
  public Context getContext() {
    return activity != null ? activity :
        fragment != null ? fragment.getContext() : BaseApplication.getAppContext();
  }

  public LoadingDialog showLoadingDialog(int messageId, TransferBase transfer, CancelListener listener) {
    String message = getContext().getString(messageId);
    return showLoadingDialog(message, transfer, listener);
  }

  public LoadingDialog showLoadingDialog(final String message, TransferBase transfer,
      final CancelListener listener) {
    // Reused until dismissLoadingDialog clears it; the message and cancel flags are set again on
    // each call.
    if (dialog == null) {
      dialog = new LoadingDialog(getContext());
    }
    dialog.setMessage(message);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setCancelable(false);
    if (transfer != null) {
      requestTracker.track(transfer);
    }
    if (listener != null) {
      // Back may now cancel, but touching outside still cannot, because
      // setCanceledOnTouchOutside(false) stays in effect.
      dialog.setCancelable(true);
      dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          // Dismissing first cancels the tracked transfers, and only then is the listener told.
          dismissLoadingDialog();
          listener.onCancel();
        }
      });
    }
    dialog.show();
    return dialog;
  }

  public void setLoadingMessage(String message) {
    if (dialog != null) {
      dialog.setMessage(message);
    }
  }


  public void dismissLoadingDialog() {
    // Runs even when no dialog exists, so tracked transfers are cancelled on every dismiss call.
    requestTracker.cancelAll();
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
  }
}
