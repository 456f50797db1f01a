/*
 * Orders FileBean items by the first character of their names, in four groups. The groups are
 * Chinese characters in U+4E00 to U+9FBB, then letters a to z in either case, then digits 1 to 9,
 * then everything else, including '0'. Names in different groups compare by group number. Two
 * Chinese-led names are compared with a Chinese Collator, and other names in the same group use
 * String.compareTo on the full name, which is case-sensitive. Descending order swaps the operands
 * of each comparison, and an empty or null name compares equal to anything.
 */
package com.quarinor.phicloud.browse;

import android.text.TextUtils;

import com.quarinor.phicloud.bean.FileBean;
import com.quarinor.phicloud.util.AppConstants;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * <p>1. 升序：汉字-英语字母-数字-其他
 * <p>2. 降序：与升序相反
 */
public class FileNameComparator implements Comparator<Object> {

    /**
     * Compared by reference to AppConstants.SORT_LETTER_ASC, so that exact constant must be passed; any
     * other value sorts descending.
     */
    private String sortOrder;

    public FileNameComparator(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compare(Object o1, Object o2) {
        FileBean file1 = (FileBean) o1;
        FileBean file2 = (FileBean) o2;
        String text1 = file1.getName();
        String text2 = file2.getName();
        if (TextUtils.isEmpty(text1) || TextUtils.isEmpty(text2)) {
            return 0;
        }
        char[] char1 = {text1.toLowerCase().charAt(0), text2.toLowerCase().charAt(0)};
        String[] string1 = {text1.substring(0, 1), text2.substring(0, 1)};
        int[] compareResult = {1, 1};
        for (int i = 0; i < 2; i++) {
            // Only the first character decides the group: "文档" gets 1 and "abc" gets 2, so
            // ascending returns 1 - 2 = -1 and puts "文档" first.
            if (string1[i].matches("[\\u4e00-\\u9fbb]+")) {
                compareResult[i] = 1;
            } else if (char1[i] >= 'a' && char1[i] <= 'z') {
                compareResult[i] = 2;
            } else if (char1[i] >= '1' && char1[i] <= '9') {
                compareResult[i] = 3;
            } else {
                compareResult[i] = 4;
            }
        }

        if (compareResult[0] == 1 && compareResult[1] == 1) {
            if (sortOrder == AppConstants.SORT_LETTER_ASC) {
                return Collator.getInstance(Locale.CHINESE).compare(text1, text2);
            } else {
                return Collator.getInstance(Locale.CHINESE).compare(text2, text1);
            }
        } else if (compareResult[0] == compareResult[1]) {
            if (sortOrder == AppConstants.SORT_LETTER_ASC) {
                return text1.compareTo(text2);
            } else {
                return text2.compareTo(text1);
            }
        } else {
            if (sortOrder == AppConstants.SORT_LETTER_ASC) {
                return compareResult[0] - compareResult[1];
            } else {
                return compareResult[1] - compareResult[0];
            }
        }
    }


}
