package com.quarinor.phicloud.pay;

import android.text.TextUtils;

/**
 * Reads the Alipay result string, "resultStatus={9000};memo={...};result={...}". resultStatus
 * "9000" means paid, "8000" pending, "6001" cancelled, "6002" network error, "5000" a repeated
 * request.
 */
public class PayResult {

    private final String rawResult;
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        this.rawResult = rawResult;
        parse();
    }

    public void parse() {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = valueOf("resultStatus");
        result = valueOf("result");
    }

    /**
     * The text between "key={" and the "}" that ends that entry; null when the key is absent.
     */
    private String valueOf(String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            end = rawResult.lastIndexOf('}');
        }
        return end < start ? rawResult.substring(start) : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
