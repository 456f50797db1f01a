package com.quarinor.phicloud.backup;

import com.qiniu.android.utils.StringMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The request params that go with every Qiniu upload (RequestParams.createStringMapParams()).
 * The SDK's put(File, key, token, handler, options) takes them in its UploadOptions as custom
 * variables: one "x:<name>" form field per entry, sent with the file to the upload host.
 */
public final class UploadParams {

    private UploadParams() {
    }

    public static Map<String, String> toCustomVars(StringMap params) {
        final Map<String, String> vars = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.map().entrySet()) {
                if (entry.getValue() != null) {
                    vars.put("x:" + entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return vars;
    }
}
