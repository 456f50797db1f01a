/*
 * Asks the input method to show the keyboard for an EditText 200 ms later, using a one-shot
 * java.util.Timer that cancels itself when it fires; the request runs on that timer's thread.
 */
package com.quarinor.phicloud.browse;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class SoftInputUtils {
    public static void showSoftInput2(final EditText editText) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }
}
