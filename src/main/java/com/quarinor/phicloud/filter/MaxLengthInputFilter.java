/*
 * Caps the total length of an edit field's text: each proposed edit is cut to the room left once
 * the replaced range is removed, and when no room is left a toast names the limit and nothing is
 * inserted.
 */
package com.quarinor.phicloud.filter;

import android.text.InputFilter;
import android.text.Spanned;

import com.quarinor.phicloud.util.ToastUtils;

public class MaxLengthInputFilter implements InputFilter {
    private int maxLength;

    public MaxLengthInputFilter(int maxLength) {
        this.maxLength = maxLength;
    }


    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        //允许键入的字符数量
        int keep = maxLength - (dest.length() - (dend - dstart));

        if (keep <= 0) {
            ToastUtils.showShortToastText(String.format("最多输入%d个字符", maxLength));
            return "";
        } else if (keep >= (end - start)) {
            return null; //don't make any change
        } else { //keep小于(end-start)
            // Example: maxLength 10, dest holding 8 characters, nothing replaced, source "abcd"
            // from 0 to 4 gives keep 2, then end index 2, so "ab" is inserted.
            keep = keep + start;
            //避免截断的字符为一个两个字节的字符，使其离开一个字符的空间
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }

    }
}
