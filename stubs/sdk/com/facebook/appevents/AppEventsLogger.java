/*
 * Stand-in for the Facebook SDK's app events logger: nothing is sent; with the app events logging
 * behaviour on, each event shows in the log.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

public final class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {}

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp " + application.getPackageName());
    }

    public void logEvent(String eventName) {
        if (FacebookSdk.logsAppEvents()) {
            Log.i(TAG, "logEvent " + eventName);
        }
    }
}
