package com.quarinor.phicloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Description:搜索框: tapping it opens the search screen set up by its owner
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        super(context);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
