/*
 * Bridges the Playtime offerwall SDK to the game's native code. connect initialises the SDK on the
 * main thread, using an API key returned by the native privonorServiceHash and an optional user
 * id. setListener registers catalog open and close callbacks, which are forwarded to native
 * methods on the Cocos2d-x GL thread. requestOfferWall launches the catalog activity. The native
 * methods are instance methods, so they are reached through the lazily created singleton from
 * getInstance.
 */
package jp.ne.obbelor.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.privonor.sdk.Playtime;
import io.privonor.sdk.PlaytimeCatalogListener;
import io.privonor.sdk.PlaytimeException;
import io.privonor.sdk.PlaytimeExtensions;
import io.privonor.sdk.PlaytimeInitialisationListener;
import io.privonor.sdk.PlaytimeOptions;
import io.privonor.sdk.PlaytimeParams;

import org.cocos2dx.lib.Cocos2dxHelper;

public final class PrivonorService {

    public static void connect(String userId) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        
        // The work is posted to the main looper, so connect returns before Playtime.init runs;
        // userId is captured by the lambda.
        uiHandler.post(()->{
            String apiKey = PrivonorService.getInstance().privonorServiceHash();
    
            PlaytimeParams params = new PlaytimeParams.Builder().build();
            PlaytimeExtensions playtimeExtensions = new PlaytimeExtensions.Builder().build();
    
            PlaytimeOptions options = new PlaytimeOptions()
                    .setParams(params)
                    .setExtensions(playtimeExtensions);
    
            // An empty userId leaves the SDK user id unset.
            if(userId.length() > 0) {
                options.setUserId(userId);
            }
    
            // The application context is passed, not the activity, so the SDK holds no reference
            // to the activity.
            Playtime.init(
                    Cocos2dxHelper.getActivity().getApplicationContext(),
                    apiKey,
                    options,
                    new PlaytimeInitialisationListener() {
                        @Override
                        public void onInitialisationFinished() {
                        }
                
                        @Override
                        public void onInitialisationError(Exception exception) {
                        }
                    }
            );
        });
    }
    
    // privonor SDKの各種イベント受け取りを登録
    public static void setListener() {
        // This registration is separate from connect; the catalogId the SDK supplies is not passed
        // on to native code.
        Playtime.setCatalogListener(new PlaytimeCatalogListener() {
            @Override
            public void onCatalogClosed(String catalogId) {
                // Hops to the GL thread so the native handlers run on the thread that drives the
                // game.
                PrivonorService.getInstance().callbackToApp(()->{
                    PrivonorService.getInstance().privonorServiceCatalogClosed();
                });
            }
    
            @Override
            public void onCatalogOpened(String catalogId) {
                PrivonorService.getInstance().callbackToApp(()->{
                    PrivonorService.getInstance().privonorServiceCatalogOpened();
                });
            }
        });
    }
    
    public static void sendEvent(String eventId) {
    }
    
    // offerWallの表示
    public static void requestOfferWall(String referrer) {
        PlaytimeParams params = new PlaytimeParams.Builder().build();
        
        try
        {
            // If getCatalogIntent throws PlaytimeException, the catch logs it and no catalog is
            // shown.
            Intent intent = Playtime.getCatalogIntent(Cocos2dxHelper.getActivity().getApplicationContext(), params);
            // NO_HISTORY keeps the catalog activity out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            Cocos2dxHelper.getActivity().startActivity(intent);
        }
        catch (PlaytimeException e)
        {
            // Something went wrong!
            Log.e("PrivonorService", "requestOfferWall", e);
        }
    }
    
    /* behaviour for callback from jni */
    private static PrivonorService _instance;
    private PrivonorService() {}
    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static PrivonorService getInstance() {
        if(_instance == null){
            _instance = new PrivonorService();
        }
        return _instance;
    }
    
    /**
     * These are implemented in native code, so calling one before the library that provides it is
     * loaded throws UnsatisfiedLinkError.
     */
    private native String privonorServiceHash();
    native void privonorServiceCatalogOpened();
    native void privonorServiceCatalogClosed();
    
    void callbackToApp(Runnable r)
    {
        Cocos2dxHelper.runOnGLThread(r);
    }
}
