/*
 * Stand-in for the Mobile Ads SDK's ad inspector error.
 */
package com.google.android.gms.ads;

public final class AdInspectorError extends AdError {
    public static final int ERROR_CODE_NOT_IN_TEST_MODE = 2;

    public AdInspectorError(int code, String message) {
        super(code, message);
    }
}
