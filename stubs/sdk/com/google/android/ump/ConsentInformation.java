/*
 * Stand-in for the User Messaging Platform's consent information, kept in the app's preferences.
 * The debug geography decides: the EEA (1) and a regulated US state (3) require consent and the
 * privacy options; elsewhere consent is not required. The update needs a network connection.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Persists status and privacy requirement under fixed preference keys, which reset clears. Unlike
 * the UMP SDK, getConsentStatus is package-private and the update contacts no server.
 */
public final class ConsentInformation {
    static final int UNKNOWN = 0;
    static final int NOT_REQUIRED = 1;
    static final int REQUIRED = 2;
    static final int OBTAINED = 3;

    public enum PrivacyOptionsRequirementStatus { UNKNOWN, REQUIRED, NOT_REQUIRED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    int getConsentStatus() {
        return prefs.getInt("status", UNKNOWN);
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("status", status).commit();
    }

    public boolean canRequestAds() {
        int status = getConsentStatus();
        return status == NOT_REQUIRED || status == OBTAINED;
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(prefs.getString("privacy", PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        NetworkInfo network = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            onFailure.onConsentInfoUpdateFailure(new FormError(FormError.INTERNET_ERROR, "No internet access."));
            return;
        }
        // Without debug settings the geography is disabled and counts as unregulated. The SDK
        // would then go by the device's real location.
        int geography = params.debugSettings == null
                ? ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED : params.debugSettings.debugGeography;
        boolean regulated = geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA
                || geography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE;
        if (!regulated) {
            setConsentStatus(NOT_REQUIRED);
        } else if (getConsentStatus() != OBTAINED) {
            setConsentStatus(REQUIRED);
        }
        prefs.edit().putString("privacy", (regulated ? PrivacyOptionsRequirementStatus.REQUIRED
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).commit();
        onSuccess.onConsentInfoUpdateSuccess();
    }

    public void reset() {
        prefs.edit().clear().commit();
    }
}
