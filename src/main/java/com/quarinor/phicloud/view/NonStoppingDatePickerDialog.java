/*
 * Passes its arguments straight to DatePickerDialog and overrides onStop with an empty body, so
 * the base class's stop handling is skipped when the dialog stops.
 */
package com.quarinor.phicloud.view;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * FileName: NonStoppingDatePickerDialog.java
 * Description:时间选择对话框
 */

public class NonStoppingDatePickerDialog extends DatePickerDialog {


    public NonStoppingDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    // 不调用 super.onStop()
    @Override
    protected void onStop() {
    }

}
