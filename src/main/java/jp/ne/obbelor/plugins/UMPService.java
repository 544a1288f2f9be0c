/*
 * Wraps Google's User Messaging Platform consent flow for the game. The constructor keeps the
 * ConsentInformation for the given context. requestConsentInfoUpdate refreshes the consent status
 * with a chosen debug geography. On success it shows the consent form when one is required, and it
 * reports the result once per request through RequestConsentListener. canRequestAd and
 * isPrivacyOptionRequired read the status UMP has stored. showPrivacyOptionForm reopens the
 * privacy options form, and resetConsent clears the stored consent.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class UMPService {
    private final ConsentInformation _consentInformation;
    private final Context _context;
    
    public UMPService(Context context) {
        _consentInformation = UserMessagingPlatform.getConsentInformation(context);
        _context = context;
    }
    
    /**
     * Each requestConsentInfoUpdate call ends in exactly one of these: OnError for an update or
     * form failure, otherwise OnComplete.
     */
    public interface RequestConsentListener {
        void OnError(FormError error);
        void OnComplete();
    }
    
    // EEA, regulated US state and other pass through as debug geography values; anything else
    // disables it
    private int intToDebugGeography(int value) {
        // An unrecognised value, such as 99, falls to the default branch and disables the debug
        // geography.
        switch(value) {
            case ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA:
                return ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            case ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE:
                return ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_REGULATED_US_STATE;
            case ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER:
                return ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_OTHER;
            case ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED:
            default:
                return ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        }
    }
    
    public boolean canRequestAd() {
        return _consentInformation.canRequestAds();
    }
    
    public boolean isPrivacyOptionRequired() {
        // True only for REQUIRED; the NOT_REQUIRED and UNKNOWN statuses both give false.
        return (_consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
    }
    
    public void requestConsentInfoUpdate(int geography, RequestConsentListener listener) {
        // The activity is read once, so the update request and the consent form both use the same
        // activity.
        Activity activity = Cocos2dxHelper.getActivity();
        
        ConsentDebugSettings.Builder debugSettingBuilder = new ConsentDebugSettings.Builder(_context);
        debugSettingBuilder.setDebugGeography(intToDebugGeography(geography));
        
        ConsentRequestParameters.Builder requestBuilder = new ConsentRequestParameters.Builder();
        requestBuilder.setConsentDebugSettings(debugSettingBuilder.build());
        
        _consentInformation.requestConsentInfoUpdate(
            activity,
            requestBuilder.build(),
            ()->{
                Log.d("UMPService", "requestConsentInfoUpdate: Success");
                // Runs after the status has been refreshed. The form is loaded and shown only when
                // the new status requires one; otherwise the callback runs with a null error.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    activity,
                    (FormError loadAndShowError)->{
                        // A null error means the form was dismissed or never needed, so the flow
                        // counts as complete.
                        if(loadAndShowError != null){
                            Log.d("UMPService", "requestConsentInfoUpdate: loadAndShowConsentFormIfRequired Failed code:" + loadAndShowError.getErrorCode() + " message -> " + loadAndShowError.getMessage());
                            listener.OnError(loadAndShowError);
                        } else {
                            listener.OnComplete();
                        }
                    }
                );
            },
            (FormError formError)->{
                // On an update failure the form step is skipped entirely, and the listener gets
                // the update error instead.
                Log.d("UMPService", "requestConsentInfoUpdate: Failed code -> " + formError.getErrorCode() + " message -> " + formError.getMessage());
                listener.OnError(formError);
            }
        );
    }
    
    public void resetConsent() {
        // Clears the stored consent, so canRequestAd reflects no consent until the next
        // requestConsentInfoUpdate.
        _consentInformation.reset();
    }
    
    public void showPrivacyOptionForm() {
        Activity activity = Cocos2dxHelper.getActivity();
        // The form is shown from the UI thread. Failures are only logged because this method has
        // no listener, so the caller is never told the form failed.
        activity.runOnUiThread(()->{
            UserMessagingPlatform.showPrivacyOptionsForm(Cocos2dxHelper.getActivity(), (FormError showPrivacyOptionsFormError)->{
               if(showPrivacyOptionsFormError != null){
                   Log.d("UMPService", "showPrivacyOptionForm: Failed code -> " + showPrivacyOptionsFormError.getErrorCode() + " message -> " + showPrivacyOptionsFormError.getMessage());
               }
            });
        });
    
    }
}
