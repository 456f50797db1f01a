package com.quarinor.phicloud.util;

/**
 * 请求的签名
 */
public class SignUtil {

    /**
     * The MD5 digest of the text as 32 lowercase hex digits.
     */
    public static String sign(String text) {
        return FileUtil.md5OfId(text);
    }
}
