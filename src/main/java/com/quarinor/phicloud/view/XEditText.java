/*
 * EditText with the three standard view constructors, so it can be built in code or inflated from
 * XML, with or without a style attribute.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Description:密码输入框 (password fields)
 */
public class XEditText extends EditText {

    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
