package com.quarinor.phicloud.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Description:底部弹出窗口
 * <p>
 * A FullWidthPopup holding a menu view built by the screen, shown at the bottom with
 * showAtLocation. Tapping outside closes it.
 */
public class CustomPopupWindow extends FullWidthPopup {

    public CustomPopupWindow(Activity activity, View contentView) {
        super(activity, contentView);
        setOutsideTouchable(true);
        // Transparent background so the content view's own background shows.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
