/*
 * Base dialog fragment that builds and caches one Dialog, anchors its window to the bottom, lets
 * the subclass fill it through initDialog and then applies the cancel flags. Cancel and dismiss
 * events are passed on to an optional DialogCallback after the framework handles them.
 */
package com.quarinor.phicloud.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.quarinor.phicloud.R;

/**
 * wrap DialogFragment
 *
 */
public abstract class BaseDialogFragment extends DialogFragment {

  protected Dialog dialog;
  private boolean cancelable = true;
  private boolean canceledOnTouchOutside = true;
  private DialogCallback callback;

  /**
   * Creates the dialog once and reuses it on later calls; a style of 0 falls back to the context's
   * default dialog theme.
   */
  private Dialog createDialog() {
    if (dialog == null) {
      int style = getDialogStyle();
      if (style != 0) {
        dialog = new Dialog(getActivity(), style);
      } else {
        dialog = new Dialog(getActivity());
      }
    }
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = createDialog();
    // Must follow createDialog, since setWindowGravity works on the dialog field rather than the
    // local variable.
    setWindowGravity(Gravity.BOTTOM);
    initDialog(dialog);
    // Applied after initDialog, so these flags override any cancel settings initDialog makes.
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    dialog.setCancelable(cancelable);
    return dialog;
  }

  protected void setWindowGravity(int value) {
    dialog.getWindow().setGravity(value);
  }

  protected abstract void initDialog(Dialog dialog);

  protected View inflateView(int contentId) {
    View dialogContent = LayoutInflater.from(getActivity()).inflate(contentId, null);

    DisplayMetrics displayMetrics = new DisplayMetrics();
    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    // Minimum width equals the display width in pixels, e.g. 1080 on a 1080-pixel-wide screen, so
    // the content spans the full width.
    dialogContent.setMinimumWidth(displayMetrics.widthPixels);
    return dialogContent;
  }

  protected int getDialogStyle() {
    return R.style.my_dialog;
  }

  /**
   * Both methods are empty so a subclass overrides only the event it needs.
   */
  public static class DialogCallback {

    public void onDismiss() {
    }

    public void onCancel() {
    }
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    super.onCancel(dialog);
    if (callback != null) {
      callback.onCancel();
    }
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (callback != null) {
      callback.onDismiss();
    }
  }
}
