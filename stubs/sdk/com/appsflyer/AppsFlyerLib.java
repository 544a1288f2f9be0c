/*
 * Stand-in for the AppsFlyer SDK: nothing is sent; what it is handed shows in the log.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Each call only writes a line to the Android log. Unlike the AppsFlyer SDK, nothing is sent
 * anywhere.
 */
public final class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void start(Application application, String devKey) {
        Log.i(TAG, "start " + application.getPackageName() + " devKey=" + devKey);
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
    }
}
