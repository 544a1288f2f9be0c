/*
 * Stand-in for the Mobile Ads SDK's initialisation status.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

/**
 * Returns the same map instance that was passed to its constructor.
 */
public final class InitializationStatus {
    private final Map<String, AdapterStatus> adapterStatusMap;

    public InitializationStatus(Map<String, AdapterStatus> adapterStatusMap) {
        this.adapterStatusMap = adapterStatusMap;
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapterStatusMap;
    }
}
