/*
 * Stand-in for FeedbackAPI of the Alibaba Cloud feedback SDK (com.alibaba.sdk.android.feedback),
 * which no registry serves. There is no outside feedback service here: init keeps the application,
 * and openFeedbackActivity opens FeedbackActivity, a plain screen that stores what the user writes
 * in a local file.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

public class FeedbackAPI {
    private static final String TAG = "FeedbackAPI";
    private static Application application;

    /** appKey would identify the app to the outside service; the stand-in only logs it. */
    public static void init(Application app, String appKey) {
        application = app;
        Log.i(TAG, "local feedback stand-in, app key " + appKey);
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            Log.w(TAG, "openFeedbackActivity called before init");
            return;
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
