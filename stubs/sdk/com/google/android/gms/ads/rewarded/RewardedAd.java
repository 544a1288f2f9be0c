/*
 * Stand-in for the Mobile Ads SDK's rewarded ad. There is no ad server: a well-formed ad unit id
 * fills with an ad that rewards as test ads do, any other fails as an invalid request. Showing
 * runs the whole sequence at once (shown, impression, reward, dismissed); an ad shows once, and
 * only on an activity that is not finishing.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public final class RewardedAd {
    public static final int ERROR_CODE_AD_REUSED = 1;
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;
    private static final String AD_UNIT_PATTERN = "ca-app-pub-\\d{16}/\\d{10}";

    private final ResponseInfo responseInfo = new ResponseInfo(RewardedAd.class.getName());
    private final RewardItem rewardItem = new RewardItem("Reward", 10);
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {}

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (adUnitId == null || !adUnitId.matches(AD_UNIT_PATTERN)) {
            handler.post(() -> callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId)));
        } else {
            handler.post(() -> callback.onAdLoaded(new RewardedAd()));
        }
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            fail(ERROR_CODE_AD_REUSED, "The ad has already been shown.");
            return;
        }
        if (activity == null || activity.isFinishing()) {
            fail(ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground.");
            return;
        }
        shown = true;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        listener.onUserEarnedReward(rewardItem);
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }

    private void fail(int code, String message) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(new AdError(code, message));
        }
    }
}
