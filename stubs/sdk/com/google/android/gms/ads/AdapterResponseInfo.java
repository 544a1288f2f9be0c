/*
 * Stand-in for the Mobile Ads SDK's per-adapter response.
 */
package com.google.android.gms.ads;

/**
 * Keeps only the adapter class name and error, without the SDK's latency and credentials.
 */
public final class AdapterResponseInfo {
    private final String adapterClassName;
    private final AdError adError;

    public AdapterResponseInfo(String adapterClassName, AdError adError) {
        this.adapterClassName = adapterClassName;
        this.adError = adError;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return adError;
    }
}
