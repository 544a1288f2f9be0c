/*
 * Stand-in for the Mobile Ads SDK's entry point: initialisation reports this SDK's own adapter as
 * ready on the main thread; the ad inspector opens only on a test device, as in the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public final class MobileAds {
    private MobileAds() {}

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = System.currentTimeMillis();
        AdapterStatus status = new AdapterStatus("Ready", (int) (System.currentTimeMillis() - start));
        InitializationStatus result = new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), status));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(result));
    }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        if (!new AdRequest.Builder().build().isTestDevice(context)) {
            listener.onAdInspectorClosed(new AdInspectorError(AdInspectorError.ERROR_CODE_NOT_IN_TEST_MODE,
                    "Ad inspector cannot be opened because the device is not in test mode."));
            return;
        }
        Log.i("MobileAds", "Ad inspector opened");
        listener.onAdInspectorClosed(null);
    }
}
