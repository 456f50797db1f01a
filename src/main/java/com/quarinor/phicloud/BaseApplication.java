package com.quarinor.phicloud;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.admin.greendaodemo.db.gen.DaoSession;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.quarinor.phicloud.bean.UserBean;
import com.quarinor.phicloud.data.DaoOpenHelper;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.AppUtils;
import com.quarinor.phicloud.util.SslHttpClientFactory;
import com.quarinor.phicloud.util.UploadConfig;
import com.qiniu.android.http.UrlConverter;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URI;

/**
 * The application object: a Context for code that has none, the signed-in user, and that user's
 * own greenDAO database.
 */
public class BaseApplication extends Application {

    /**
     * System property naming the server, e.g. "https://127.0.0.1:43210/" (with the trailing
     * slash). When unset, UploadConfig's own hosts stay.
     */
    private static final String SERVER_PROPERTY = "phicloud.server";

    private static BaseApplication instance;

    /** WeChat OpenSDK api, registered with AppConstants.APP_ID; used for pay and share. */
    public static IWXAPI wxApi;

    /** True once the contacts were exported to the vCard file. */
    public static boolean contactsReady;

    /** Whether the contacts can be read (READ_CONTACTS usable). */
    public static boolean contactsReadable;

    private static UserBean user;

    private DaoSession daoSession;

    private final BroadcastReceiver tokenFailedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtils.redirectToLogin();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Before anything reads UploadConfig (CloudApi's urls, the cached upload zone).
        applyServerSetting(System.getProperty(SERVER_PROPERTY));

        OkHttpUtils.initClient(SslHttpClientFactory.createHttpClient());

        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.APP_ID);
        wxApi.registerApp(AppConstants.APP_ID);
        FeedbackAPI.init(this, AppConstants.APP_KEY);

        registerReceiver(tokenFailedReceiver, new IntentFilter("com_quarinor_phibox_token_failed"));
    }

    private static void applyServerSetting(String server) {
        if (TextUtils.isEmpty(server)) {
            return;
        }
        if (!server.endsWith("/")) {
            server = server + "/";
        }
        UploadConfig.serverUrl = server;
        UploadConfig.baseUrl = server;
        URI uri = URI.create(server);
        UploadConfig.uploadHost = uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
        if (uri.getPort() != -1) {
            final String bare = uri.getScheme() + "://" + uri.getHost() + "/";
            final String withPort = server;
            UploadConfig.urlConverter = new UrlConverter() {
                @Override
                public String convert(String url) {
                    return url.startsWith(bare) ? withPort + url.substring(bare.length()) : url;
                }
            };
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Opens the database of the given user ("phicloud_<uid>.db") and keeps its session.
     */
    public void initDaoSession(String userId) {
        Log.i("BaseApplication", "initDaoSession:::" + userId);
        daoSession = DaoOpenHelper.getDaoSession(this, "phicloud_" + userId + ".db");
    }

    /**
     * Keeps the user the stored session holds as the current user.
     */
    public static void setSession(UserBean session) {
        setUser(session);
    }

    /**
     * Opens the current user's database and keeps the installed version as the user's serial
     * (AppSettings.initKeys has just given the serial key the user's prefix).
     */
    public static void initSession() {
        getInstance().initDaoSession(String.valueOf(user.getId()));
        AppSettings.setSerial(getInstance().getVersionCode());
    }

    public static void setUser(UserBean userBean) {
        user = userBean;
    }

    /**
     * Closes the user's database; the next initDaoSession opens one again.
     */
    public void releaseResources() {
        DaoOpenHelper.closeSession();
        daoSession = null;
    }
}
