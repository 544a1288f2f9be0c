/*
 * Stand-in for the User Messaging Platform's forms. A form shows on an activity that is not
 * finishing; the user's answer is recorded, so consent is then obtained.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Shows no UI: it logs, sets consent to OBTAINED and calls back at once; the real SDK displays a
 * form and calls back only after the user dismisses it.
 */
public final class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getConsentStatus() != ConsentInformation.REQUIRED) {
            listener.onConsentFormDismissed(null);
            return;
        }
        showForm(activity, info, "consent", listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        if (info.getPrivacyOptionsRequirementStatus() != ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
            listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION, "Privacy options form is not required."));
            return;
        }
        showForm(activity, info, "privacy options", listener);
    }

    private static void showForm(Activity activity, ConsentInformation info, String name, OnConsentFormDismissedListener listener) {
        if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new FormError(FormError.INVALID_OPERATION, "The activity is finishing."));
            return;
        }
        Log.i("UserMessagingPlatform", "Showed the " + name + " form");
        info.setConsentStatus(ConsentInformation.OBTAINED);
        listener.onConsentFormDismissed(null);
    }
}
