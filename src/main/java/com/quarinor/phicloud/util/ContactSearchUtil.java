package com.quarinor.phicloud.util;

import java.text.Collator;
import java.util.Locale;

/**
 * 联系人搜索：由姓名得到用于排序和搜索的拼音字母。
 *
 * <p>No pinyin table ships with the app, so a Chinese character is given only the initial of its
 * pinyin: it is placed among the first characters of each initial ("啊" for a, "芭" for b, ...)
 * by the Chinese collation, which orders common characters by pinyin. "张三" gives "zs". Rare
 * characters outside that order may get a wrong initial. Latin letters are lower-cased; digits
 * and other characters are kept as they are.
 */
public class ContactSearchUtil {

    private static final String INITIAL_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "abcdefghjklmnopqrstwxyz";

    public static String toPinyin(String name) {
        if (name == null) {
            return "";
        }
        Collator collator = Collator.getInstance(Locale.CHINA);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '\u4e00' && c <= '\u9fa5') {
                sb.append(initialOf(collator, c));
            } else if (c >= 'A' && c <= 'Z') {
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static char initialOf(Collator collator, char c) {
        String s = String.valueOf(c);
        for (int i = INITIAL_CHARS.length() - 1; i >= 0; i--) {
            if (collator.compare(s, String.valueOf(INITIAL_CHARS.charAt(i))) >= 0) {
                return INITIALS.charAt(i);
            }
        }
        return c;
    }

    /**
     * 搜索关键字：去掉首尾空白，字母转为小写
     */
    public static String formatKeyword(String keyword) {
        return keyword.trim().toLowerCase(Locale.US);
    }
}
