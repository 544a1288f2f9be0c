/*
 * Wraps the Google Mobile Ads SDK for rewarded ads behind one lazily created instance, gathers
 * consent through UMPService, and reports events to native code on the GL thread through
 * callbackToApp. setup must run on the instance from getInstance before init or the privacy
 * methods, since they use the Context and UMPService it stores. init stores the ad unit id and,
 * depending on enable_consent, initializes the SDK at once or after the consent check; in both
 * cases it signals native code that consent was requested. The SDK is initialized only once and
 * then preloads a rewarded ad. The instance is also each ad's FullScreenContentCallback: it clears
 * the ad after it is dismissed or fails to show, and loads the next one.
 */
package jp.ne.obbelor.plugins;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnAdInspectorClosedListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.FormError;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extending FullScreenContentCallback lets the singleton itself be attached as the callback of
 * each loaded ad.
 */
public final class AdMobService extends FullScreenContentCallback{
    private AdMobService(){}

    /**
     * Atomic, so initImpl proceeds only once even when both the consent callback and the direct
     * check in init reach it.
     */
    private AtomicBoolean _isInitialized = new AtomicBoolean(false);
    private UMPService _umpService;
    private Context _context;
    /**
     * Stored by init and reused for the automatic reloads after an ad is dismissed or fails to
     * show.
     */
    private String _rewardedAdUnitId = "";

    final void callbackToApp(Runnable task){
        Cocos2dxHelper.runOnGLThread(task);
    }

    private native void admobServiceRequestedConsent();
    private native void admobServiceDismissedFullScreenContent();
    private native void admobServiceShowedFullScreenContent();
    private native void admobServiceFailedToShowFullScreenContent(final int code, final String message);
    final native void admobServiceEarnedReward(final String text);
    final native void admobServiceLoadComplete();
    final native void admobServiceLoadError(final int code, final String message);

    /**
     * Null when no ad is ready; it is set in onAdLoaded and cleared on load failure, on dismissal
     * and on a failed show, and isAdLoaded reads it.
     */
    RewardedAd _rewardedAd = null;

    static AdMobService _instance = null;

    /**
     * Writes through the static _instance rather than this, so getInstance must have created the
     * instance first.
     */
    public void setup(Context context)
    {
        _instance._context = context;
        _instance._umpService = new UMPService(context);
    }

    static public AdMobService getInstance()
    {
        if (_instance == null){
            _instance = new AdMobService();
        }

        return _instance;
    }

    /**
     * With consent disabled, the SDK initializes and native code is notified at once. Otherwise
     * the consent update is requested with debug_geography, and native code is notified on
     * completion or error. canRequestAd is checked right after the request and again on
     * completion, so consent given earlier starts initialization without waiting; the atomic flag
     * makes the second attempt a no-op.
     */
    static public void init(String ad_unit_id, boolean enable_consent, int debug_geography) {
        getInstance()._rewardedAdUnitId = ad_unit_id;
        if (!enable_consent){
            _instance.initImpl();
            _instance.admobServiceRequestedConsent();
        }
        else  {
            _instance._umpService.requestConsentInfoUpdate(debug_geography, new UMPService.RequestConsentListener() {
                @Override
                public void OnComplete() {
                    if (_instance._umpService.canRequestAd()) {
                        _instance.initImpl();
                    }
                    _instance.admobServiceRequestedConsent();
                }

                @Override
                public void OnError(FormError error) {
                    Log.d("AdMobService", "requestConsentInfoUpdate OnError: code -> "+ error.getErrorCode() + " message -> " + error.getMessage());
                    _instance.admobServiceRequestedConsent();
                }
            });

            if (_instance._umpService.canRequestAd()) {
                _instance.initImpl();
            }
        }
    }

    /**
     * This method and the two below delegate to UMPService and need setup to have run first.
     */
    public static boolean isPrivacyOptionRequired()
    {
        return _instance._umpService.isPrivacyOptionRequired();
    }

    public static void showPrivacyOptionForm(){
        _instance._umpService.showPrivacyOptionForm();
    }

    public static void resetConsent(){
        _instance._umpService.resetConsent();
    }

    private void initImpl(){
        // getAndSet returns the old value, so only the first caller sees false and continues.
        if (_isInitialized.getAndSet(true)){
            return;
        }

        new Thread(() -> {
            // Initialize the Google Mobile Ads SDK on a background thread.
            MobileAds.initialize(getInstance()._context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                    for (String adapterClass : statusMap.keySet()) {
                        AdapterStatus status = statusMap.get(adapterClass);
                        if (status != null) {
                            Log.d("AdMobService", String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency()));
                        }
                    }
                     // The first ad is preloaded with enable_callback false, so native code gets
                     // no load event for it.
                     AdMobService.loadAd(_instance._rewardedAdUnitId, false);
                }
            });
        }).start();
    }

    static public boolean isAdLoaded()
    {
        return getInstance()._rewardedAd != null;
    }

    /**
     * The load runs on the UI thread. enable_callback decides whether native code receives the
     * load result, and a loaded ad gets this singleton as its full-screen callback, so its show
     * events reach the overrides below.
     */
    static public void loadAd(String ad_unit_id, boolean enable_callback) {
        AdRequest adRequest = new AdRequest.Builder().build();
        final Context context = getInstance()._context;

        Log.d("AdMobService", "loadAd isTestDevice: " + adRequest.isTestDevice(context));

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RewardedAd.load(context, ad_unit_id,
                        adRequest, new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                Log.d("AdMobService", "onAdFailedToLoad: " + loadAdError.toString());
                                super.onAdFailedToLoad(loadAdError);
                                // A failed load leaves no ad, so isAdLoaded returns false until a
                                // later load succeeds.
                                getInstance()._rewardedAd = null;
                                if (enable_callback) {
                                    getInstance().callbackToApp(() -> {
                                        getInstance().admobServiceLoadError(loadAdError.getCode(), loadAdError.getMessage());
                                    });
                                }
                            }

                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                getInstance()._rewardedAd = rewardedAd;
                                ResponseInfo responseInfo = rewardedAd.getResponseInfo();
                                Log.d("AdMobService", "onAdLoaded: " + responseInfo.getResponseId() + " : " + responseInfo.getMediationAdapterClassName());
                                List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();
                                for (AdapterResponseInfo ad : adapterResponses) {
                                    Log.d("AdMobService", "adapterResponse name:" + ad.getAdapterClassName());

                                    final AdError error = ad.getAdError();
                                    if (error != null){
                                        Log.d("AdMobService", "adapterResponse error: " + error.getCode()  + ", "+ error.getMessage());
                                    }
                                }

                                super.onAdLoaded(rewardedAd);
                                // Attaching the callback here routes dismissal and failed-show
                                // events back to this instance, which reloads the ad.
                                getInstance()._rewardedAd.setFullScreenContentCallback(_instance);
                                if (enable_callback) {
                                    getInstance().callbackToApp(() -> {
                                        getInstance().admobServiceLoadComplete();
                                    });
                                }
                            }
                        }
                );
            }
        });
    }

    static public void openInspector()
    {
        MobileAds.openAdInspector(
                getInstance()._context,
                new OnAdInspectorClosedListener(){

                    @Override
                    public void onAdInspectorClosed(AdInspectorError e) {
                        // the error is null when the inspector closes normally
                        if (e != null) {
                            Log.d("AdMobService", "onAdInspectorClosed: " + e.getCode() + " " + e.getMessage());
                        } else {
                            Log.d("AdMobService", "onAdInspectorClosed");
                        }
                    }
                }
        );
    }

    /**
     * Shows the stored ad on the UI thread and sends the reward to native code as JSON built from
     * the reward type and amount, e.g. {"type":"coins","amount":10}.
     */
    static public void showAd() {
        Log.d("AdMobService", "showAd");

        Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                getInstance()._rewardedAd.show(
                        Cocos2dxHelper.getActivity(),
                        new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(RewardItem rewardItem) {
                                Log.d("AdMobService", "onUserEarnedReward: " + rewardItem.getType() + " : " + rewardItem.getAmount());

                                JSONObject json = new JSONObject();
                                try {
                                    json.put("type", rewardItem.getType());
                                    json.put("amount", rewardItem.getAmount());

                                    Log.d("AdMobService", "onUserEarnedReward: json -> " + json.toString());
                                    _instance.callbackToApp(() -> {
                                        _instance.admobServiceEarnedReward(json.toString());
                                    });
                                } catch (JSONException e) {
                                    // The JSONException is rethrown unchecked from inside the
                                    // SDK's reward callback.
                                    throw new RuntimeException(e);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Clicks, impressions and show starts are only logged; native code is not notified of them.
     */
    @Override
    public void onAdClicked() {
        Log.d("AdMobService", "onAdClicked: ");
        super.onAdClicked();
    }

    /**
     * A dismissed ad is spent, so it is cleared, native code is notified, and the next ad is
     * preloaded without a load callback.
     */
    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("AdMobService", "onAdDismissedFullScreenContent: ");
        super.onAdDismissedFullScreenContent();
        _rewardedAd = null;
        callbackToApp(() -> {
            _instance.admobServiceDismissedFullScreenContent();
        });

        loadAd(_instance._rewardedAdUnitId, false);
    }

    /**
     * Same as dismissal, except native code receives the show error's code and message.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d("AdMobService", "onAdFailedToShowFullScreenContent: " + adError.toString());
        super.onAdFailedToShowFullScreenContent(adError);
        _rewardedAd = null;
        callbackToApp(() -> {
            _instance.admobServiceFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
        });

        loadAd(_instance._rewardedAdUnitId, false);
    }

    @Override
    public void onAdImpression() {
        Log.d("AdMobService", "onAdImpression: ");
        super.onAdImpression();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("AdMobService", "onAdShowedFullScreenContent: ");
        super.onAdShowedFullScreenContent();
    }
}
