/*
 * Builds request parameter maps pre-filled with a value that FileUtil.md5OfId derives from the
 * current uid. The same content comes in two map types, one for each client library. When no uid
 * is available, both maps come back empty.
 */
package com.quarinor.phicloud.util;

import android.text.TextUtils;

import com.qiniu.android.utils.StringMap;

import java.util.HashMap;

public class RequestParams {
    /**
     * 生成一个StringMap
     */
    public static StringMap createStringMapParams() {
        String userId = UserSession.getUid();
        StringMap params = new StringMap();
        // TextUtils.isEmpty treats null and zero-length alike, so neither adds the key.
        if (!TextUtils.isEmpty(userId)) {
            params.put(AppConstants.KEY_USER_ID, FileUtil.md5OfId(userId));
        }
        return params;
    }

    /**
     * 生成一个HashMap
     */
    public static HashMap<String, String> createHashMapParams() {
        String userId = UserSession.getUid();
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(userId)) {
            params.put(AppConstants.KEY_USER_ID, FileUtil.md5OfId(userId));
        }
        return params;
    }
}
