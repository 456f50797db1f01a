/*
 * Builds an OkHttp client whose TLS trust comes from one certificate read from the app's assets.
 * The certificate goes into an empty in-memory KeyStore, and a TrustManagerFactory derives an X509
 * trust manager from that store. An SSLContext built from that manager then supplies the socket
 * factory. BaseApplication must be initialized first, because the asset is opened through it.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BaseApplication;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class SslHttpClientFactory {

    /**
     * The client trusts only the certificate bundled as the asset quarinor_com.crt. Connect, read
     * and write timeouts are all 20 seconds.
     */
    public static OkHttpClient createHttpClient() {
        SSLSocketFactory sslSocketFactory = null;
        X509TrustManager trustManager=null;
        try {
            // 客户端要信任的证书
            InputStream input = BaseApplication.getInstance().getAssets().open("quarinor_com.crt");
            Certificate cert;
            try {
                //得到证书的实例
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                cert = certificateFactory.generateCertificate(input);
            } finally {
                // Closing in finally releases the asset stream even when the certificate does not
                // parse.
                input.close();
            }
            //创建用于存放证书的keyStore对象
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and null password creates an empty key store, which then
            // holds only this certificate.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("quarinor_com.crt", cert);
            //用我们之前的keystore实例初始化TrustManagerFactory,这样tmf就会信任keyStore中的证书
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            final TrustManager[] trustManagers = tmf.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) needs the X509TrustManager itself,
            // so anything other than exactly one such manager is rejected.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is presented.
            sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // retryOnConnectionFailure(true) lets OkHttp retry a request after a connection problem.
        // LoggerInterceptor logs traffic under tag "TAG".
        return new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(new LoggerInterceptor("TAG"))
            .sslSocketFactory(sslSocketFactory, trustManager)
            .retryOnConnectionFailure(true)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    }
}
