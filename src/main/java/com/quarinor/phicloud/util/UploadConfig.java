package com.quarinor.phicloud.util;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.UrlConverter;

public class UploadConfig {
    public static String serverUrl = "https://api.cloud.example/";
    public static String baseUrl = serverUrl;
    public static String shareUrlPrefix = "http://share.cloud.example/view/url?url=";
    public static String qiniuZ1UploadHost = "up-z1.qiniup.com";
    public static String phiboxUploadHost = "upload.cloud.example";
    public static String qosUploadHost = "qos.cloud.example";
    public static String cdnUploadHost = "cdn.cloud.example";
    public static String testUploadHost = "uploadtest.cloud.example";
    public static String uploadHost = qosUploadHost;
    private static Zone cachedZone = null;
    /**
     * Set with uploadHost by the server setting (BaseApplication): the SDK builds its mkfile
     * address from the upload host's name alone and drops a port other than the default, so this
     * puts the port back. Null, no conversion, while the code's own hosts are used.
     */
    public static UrlConverter urlConverter = null;

    public static String getApiVersion() {
        // Version is sent as the string "1000".
        return 1000 + "";
    }

    /**
     * The zone is built once from uploadHost. Changing uploadHost afterwards has no effect on
     * later uploads.
     */
    public static Zone getZone() {
        if (cachedZone == null) {
            cachedZone = buildZone(uploadHost, uploadHost, null, null, true);
        }
        return cachedZone;
    }

    private static Zone buildZone(String srcAddress, String backupAddress, String ioSrcAddress, String apiSrcAddress, boolean isHttps) {
        String scheme;
        if (isHttps) {
            scheme = "https://";
        } else {
            scheme = "http://";
        }
        // The same host serves as primary and backup, and the io and api entries are passed as
        // nulls.
        ServiceAddress serviceAddress = new ServiceAddress(scheme + srcAddress, new String[]{ioSrcAddress, apiSrcAddress});
        ServiceAddress backupServiceAddress = new ServiceAddress(scheme + backupAddress, new String[]{ioSrcAddress, apiSrcAddress});
        Zone zone = new FixedZone(serviceAddress, backupServiceAddress);
        return zone;
    }
}
