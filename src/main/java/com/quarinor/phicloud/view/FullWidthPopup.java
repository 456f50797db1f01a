/*
 * Wraps a caller's view in a popup that spans the full width, wraps its content height, uses the
 * app's popup animation, takes focus and sits on a translucent dark background; it is ready to
 * show once constructed.
 */
package com.quarinor.phicloud.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quarinor.phicloud.R;

/**
 * Description:宽度填充窗口
 */

public class FullWidthPopup extends PopupWindow {
    private Context context;
    private View contentView;

    public FullWidthPopup(Activity mainAct, View mainView) {
        super(mainAct);
        this.context = mainAct;
        if (this.contentView != null) {
            this.contentView = null;
        }
        this.contentView = mainView;

        this.setContentView(this.contentView);
        this.setAnimationStyle(R.style.mypopwindow_anim_style);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mainAct.getWindow().getAttributes();//获得窗体属性
        // Focusable lets the popup take key input, so the back key closes it.
        this.setFocusable(true);
        // 0xb0000000 is ARGB black at alpha 0xb0, 176 of 255, about 69% opaque.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);

    }
}
