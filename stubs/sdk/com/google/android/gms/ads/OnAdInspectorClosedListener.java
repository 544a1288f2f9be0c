/*
 * Stand-in for the Mobile Ads SDK's ad inspector listener.
 */
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
