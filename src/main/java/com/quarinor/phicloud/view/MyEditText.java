/*
 * EditText with the three standard view constructors, so it can be built in code or inflated from
 * XML, with or without a style attribute.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Description:输入框 (search boxes, account and code fields)
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
