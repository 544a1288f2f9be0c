/*
 * Forwards game analytics events to Firebase Analytics. initialize gets the FirebaseAnalytics
 * instance once for the Cocos2d-x activity and sets a store "platform" user property. Every
 * logging method does nothing until that instance exists, so initialize must succeed first.
 * logEvent parses a JSON object string into a Bundle through jsonToBundle and hands it to
 * logEventImpl, which makes the Firebase call. loggingInAppPurchaseAmazon builds its Bundle
 * directly from the purchase fields and sends it the same way.
 */
package jp.ne.obbelor.plugins;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import jp.ne.obbelor.libs.AmbStorePlatform;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FirebaseAnalyticsWrapper {
    private static FirebaseAnalytics _firebaseAnalytics;
    
    private static void initialize(){
        Log.d("FirebaseAnalyticsWrapper", "initialize");
        // Later calls return here once the instance exists, so the platform property is set only
        // on the first successful call.
        if(_firebaseAnalytics != null) {
            return;
        }
        
        try {
            _firebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxHelper.getActivity());
        } catch (Exception e) {
            // If getInstance throws, the field stays null: a later initialize call tries again,
            // and the logging methods return without sending anything.
            return;
        }
    
        // 1: Google Play, 2: Amazon Appstore
        int target = AmbStorePlatform.getTarget();
        // Any other target leaves the platform user property unset.
        if (target == 1)
        {
            _firebaseAnalytics.setUserProperty("platform", "GooglePlay");
        }
        else if (target == 2)
        {
            _firebaseAnalytics.setUserProperty("platform", "AmazonAppStore");
        }
    }
    
    /**
     * Converts recursively: nested objects become nested Bundles and arrays are stored as their
     * JSON text. For example {"score":10,"tags":["x"]} gives int score=10 and the string
     * tags="[\"x\"]". Unmatched values such as JSONObject.NULL fall through to toString.
     */
    private static Bundle jsonToBundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iter = json.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, jsonToBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                bundle.putString(key, value.toString());
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    private static void logEvent(String eventId, String params) {
        Log.d("FirebaseAnalyticsWrapper", "logEvent");
        if (_firebaseAnalytics == null) {
            return;
        }
        try {
            // Empty, malformed or non-object params throw JSONException here. The catch below logs
            // it and the whole event is dropped.
            JSONObject json = new JSONObject(params);
            Bundle bundle = jsonToBundle(json);
            logEventImpl(eventId,bundle);
        } catch (Exception e) {
            Log.e("FirebaseAnalyticsWrapper", "logEvent failed: " + e.getLocalizedMessage());
        }
    }
    
    private static void logEventImpl(String eventId,Bundle bundle) {
        Log.d("FirebaseAnalyticsWrapper", "logEventImpl " + eventId + ":" + bundle.toString());
        // Unlike logEvent's silent return, a direct call made before initialization is reported in
        // the error log.
        if (_firebaseAnalytics == null) {
            Log.e("FirebaseAnalyticsWrapper", "logEventImpl: FirebaseAnalytics is not initialized");
            return;
        }

        _firebaseAnalytics.logEvent(eventId, bundle);
    }
    
    private static void loggingInAppPurchaseAmazon(String productId, String currency, double value) {
        if (_firebaseAnalytics == null){
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        // The Bundle is built on every target but only sent when the target is 2, so purchases
        // from other stores are never logged by this method.
        if(AmbStorePlatform.getTarget()== 2){
            logEventImpl("in_app_purchase_amazon",bundle);
        }
    }
}
