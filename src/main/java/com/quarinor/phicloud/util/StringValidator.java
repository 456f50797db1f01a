/*
 * Validates input strings: phone numbers, passwords, alphanumeric content, file names and XML
 * text. The password and alphanumeric checks also show a toast naming the first rule that failed;
 * the others only return a result. A null argument throws in every public method.
 */
package com.quarinor.phicloud.util;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringValidator {

    /**
     * Allowed characters: #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
     */
    private static boolean isValidXmlChar(char c){
        return (c == 0x9 ||
                c == 0xA ||
                c == 0xD ||
                c >= 0x20 && c <= 0xD7FF ||
                c >= 0xE000 && c <= 0xFFFD ||
                c >= 0x10000 && c <= 0x10FFFF);
    }

    /**
     * 手机号验证
     *
     * @return 验证通过返回true
     */
    public static boolean isPhoneNumber(String mobile) {
        // The first branch accepts 1 followed by any two digits, so any 11-digit string starting
        // with 1 matches, such as 13812345678. Shorter or longer digit strings do not.
        Pattern p = Pattern.compile("^((1[0-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    /**
     * 验证登录密码是否符合条件
     */
    public static boolean isValidPassword(String password) {
        boolean isValid = false;
        // 判断长度是否合适
        if (password.length() >= 6 && password.length() <= 14) {
            if (password.contains(" ")) {
                ToastUtils.showShortToastText("\u5bc6\u7801\u4e0d\u80fd\u542b\u6709\u7a7a\u683c");
            } else {
                Pattern compile = Pattern.compile("^[A-Za-z0-9]+$");
                if (compile.matcher(password).matches()) {
                    isValid = true;
                } else {
                    ToastUtils.showShortToastText("\u8bf7\u8f93\u5165\u53ea\u542b\u6709\u5b57\u6bcd\u3001\u6570\u5b57\u5bc6\u7801\uff01");
                }
            }
        } else {
            ToastUtils.showShortToastText("\u8bf7\u8f93\u51656-14\u4f4d\u5bc6\u7801");
        }
        return isValid;
    }

    /**
     * Checks if the input is alphanumeric
     */
    public static boolean isAlphanumeric(String content) {
        boolean isValid = false;
        if (content.contains(" ")) {
            ToastUtils.showShortToastText("\u8f93\u5165\u5185\u5bb9\u4e2d\u542b\u6709\u7a7a\u683c\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01");
        } else {
            // The + needs at least one character, so an empty string fails and shows the second
            // toast.
            Pattern compile = Pattern.compile("^[A-Za-z0-9]+$");
            if (compile.matcher(content).matches()) {
                isValid = true;
            } else {
                ToastUtils.showShortToastText("\u8bf7\u8f93\u5165\u53ea\u542b\u6709\u6570\u5b57\u548c\u5b57\u6bcd\u7684\u5185\u5bb9");
            }
        }

        return isValid;
    }

    /**
     * 是否含有非法文件命名字符
     *
     * @return true 含有
     */
    public static boolean hasIllegalFileNameChar(String name) {
        Log.i("mmm", "mmmm::::" + name.matches("^.*[/|\\\\|:|\\*|\\?|\\\uff1f|\\,|\"|<|>].*$"));
        // Inside the brackets the | is literal, so a pipe counts as illegal alongside / \ : * ? ,
        // " < > and one non-ASCII character. For example, "a:b" returns true.
        return name.matches("^.*[/|\\\\|:|\\*|\\?|\\\uff1f|\\,|\"|<|>].*$");
    }

    /**
     * 字符串是否包含非法XML字符
     */
    public static boolean containsInvalidXmlChar(String xmlString){
        int l = xmlString.length();
        boolean b = false;
        // Stops at the first invalid char; an empty string returns false.
        for(int i = 0; i < l; i++){
            char c = xmlString.charAt(i);
            if(!isValidXmlChar(c)){
                b = true;
                break;
            }
        }
        return b;
    }

}
