/*
 * Popup dismiss listener whose callback does nothing when the window closes.
 */
package com.quarinor.phicloud.activity;

import android.widget.PopupWindow;

class DismissListener implements PopupWindow.OnDismissListener {
    @Override
    public void onDismiss() {

    }
}
