/*
 * Stand-in for the Mobile Ads SDK's response information of a loaded ad.
 */
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Each instance makes a random UUID as its response id and reports a single adapter response with
 * no error.
 */
public final class ResponseInfo {
    private final String responseId = UUID.randomUUID().toString();
    private final AdapterResponseInfo adapterResponse;

    public ResponseInfo(String adapterClassName) {
        adapterResponse = new AdapterResponseInfo(adapterClassName, null);
    }

    public String getResponseId() {
        return responseId;
    }

    public String getMediationAdapterClassName() {
        return adapterResponse.getAdapterClassName();
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(adapterResponse);
    }
}
