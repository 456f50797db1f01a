package com.quarinor.phicloud.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarinor.phicloud.R;

/**
 * Description:底部弹出窗口
 * <p>
 * Full-width popup holding a menu view built by the screen, shown at the bottom with
 * showAtLocation. Tapping outside closes it.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(Activity activity, View contentView) {
        super(activity);
        setContentView(contentView);
        setAnimationStyle(R.style.mypopwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Transparent background so the content view's own background shows and outside taps
        // dismiss the window.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
