/*
 * TextView with the three standard view constructors, so it can be created in code or inflated
 * from XML, with or without a style attribute.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Description:可点击的文本行 (the picker fields of the profile form)
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
