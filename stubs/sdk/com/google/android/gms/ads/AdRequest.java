/*
 * Stand-in for the Mobile Ads SDK's ad request. As in the SDK, an emulator counts as a test device.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Build;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    public boolean isTestDevice(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator") || fingerprint.contains("robolectric");
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
