/*
 * Keeps file names in an EditText within 50 characters. truncateFileName shortens a name while
 * keeping its extension, setTextWithLimit shows the shortened name with the cursor before the
 * extension, and addMaxLengthFilter appends a MaxLengthInputFilter to limit further typing.
 */
package com.quarinor.phicloud.util;

import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import com.quarinor.phicloud.filter.MaxLengthInputFilter;

public class EditTextUtils {
    public static final int EDIT_FILE_NAME_MAX_LENGTH = 50;

    /**
     * Null or empty input returns an empty string. Example: a 60-character name ending in .txt has
     * its last dot at index 56, so 10 characters are cut from the base, and substring(0, 46) plus
     * .txt gives 50. The cut point equals 50 minus the extension length, which is positive
     * whenever the extension is shorter than 50.
     */
    public static String truncateFileName(String fileName) {
        String newFileName = "";
        if (!TextUtils.isEmpty(fileName)) {
            //文件名超过50 需要裁剪
            if (fileName.length() > EDIT_FILE_NAME_MAX_LENGTH) {
                if (fileName.contains(".")) {
                    //取后缀名
                    int suffixIndex = fileName.lastIndexOf(".");
                    String suffixName = fileName.substring(suffixIndex);
                    // 后缀名长度不小于50
                    if (suffixName.length() >= EDIT_FILE_NAME_MAX_LENGTH) {
                        // An extension of 50 or more characters leaves no room for the base, so
                        // only its first 50 characters, dot included, are kept.
                        newFileName = suffixName.substring(0, EDIT_FILE_NAME_MAX_LENGTH);
                    } else {
                        //截取文件名前部，使总长度为50
                        String basicFileName = fileName.substring(0, suffixIndex - (fileName.length() - EDIT_FILE_NAME_MAX_LENGTH));
                        newFileName = basicFileName + suffixName;
                    }
                } else {
                    //取文件名的前50位
                    newFileName = fileName.substring(0, EDIT_FILE_NAME_MAX_LENGTH);
                }
            } else {
                newFileName = fileName;
            }
        }
        return newFileName;
    }

    /**
     * 添加文件名最大长度限制过滤
     */
    public static void addMaxLengthFilter(EditText editText) {
        if (editText != null) {
            // Existing filters are copied and kept. Each call appends one more length filter
            // rather than replacing any of them.
            InputFilter oldFilters[] = editText.getFilters();
            InputFilter[] newFilters;
            if (oldFilters == null || oldFilters.length == 0) {
                newFilters = new InputFilter[1];
                newFilters[0] = new MaxLengthInputFilter(EDIT_FILE_NAME_MAX_LENGTH);
            } else {
                newFilters = new InputFilter[oldFilters.length + 1];
                System.arraycopy(oldFilters, 0, newFilters, 0, oldFilters.length);
                newFilters[oldFilters.length] = new MaxLengthInputFilter(EDIT_FILE_NAME_MAX_LENGTH);
            }
            editText.setFilters(newFilters);
        }
    }

    public static void setTextWithLimit(EditText editText, String fileName) {
        if (editText == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        // The text is truncated before it is set, so the cursor index below is measured on the
        // shortened name.
        String truncateName = truncateFileName(fileName);
        editText.setText(truncateName);
        int selectionIndex = truncateName.length();
        // 有后缀名时光标停在后缀名前，否则停在末尾
        if (truncateName.contains(".")) {
            selectionIndex = truncateName.lastIndexOf(".");
        }
        editText.setSelection(selectionIndex);
    }
}
