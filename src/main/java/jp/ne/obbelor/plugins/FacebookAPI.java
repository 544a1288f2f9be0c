/*
 * Static bridge between Cocos2d-x native code and the Facebook SDK for login and app events.
 * activityOnCreate creates the event logger and callback manager and registers the login callback.
 * onActivityResult must forward the login activity's result to that manager, or the callback never
 * fires. login starts a public_profile login and clears _isLoginEnd; the callback sets it again
 * and reports the outcome to native code on the GL thread.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public final class FacebookAPI
{
	private static CallbackManager _callbackManager;
	private static AppEventsLogger _logger;
	/**
	 * Created in login before any login starts; the callbacks and login's early return reach the
	 * native method through it.
	 */
	private static FacebookAPI _instance;
	private static boolean _isInit;
	/**
	 * Starts true, so isLoginEnd reports no login in progress before the first login call.
	 */
	private static boolean _isLoginEnd = true;

	
	
	private FacebookAPI() {}
	
	public static void activityOnCreate( Activity activity )
	{
		_logger = AppEventsLogger.newLogger(activity);
		_callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(_callbackManager,
        new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
            	// Success, cancel and error all mark login as ended. Only success passes true to the
            	// native side.
            	_isLoginEnd = true;
            	Log.d("FacebookAPIForAndroid", "loginSuccess:" + loginResult.toString());
                _instance.eventLoginFinished( true );
            }

            @Override
            public void onCancel() {
            	_isLoginEnd = true;
            	Log.d("FacebookAPIForAndroid", "loginCancel");
                _instance.eventLoginFinished( false );
            }

            @Override
            public void onError(FacebookException exception) {
            	_isLoginEnd = true;
            	Log.d("FacebookAPIForAndroid", "loginError:" + exception.getLocalizedMessage());
                _instance.eventLoginFinished( false );
            }
        });
	}
	
	public static void applicationOnCreate( Application application )
	{
		AppEventsLogger.activateApp(application);
		FacebookSdk.setIsDebugEnabled(true);
		FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
	}
	
	/**
	 * Posts to the Cocos2d-x GL thread, so the native method does not run on the thread that
	 * delivered the callback.
	 */
	private void eventLoginFinished( final boolean isLoginSuccess ) {
		Cocos2dxHelper.runOnGLThread(
			new Runnable() {
				@Override
				public void run() {
					facebookLoginFinished( isLoginSuccess );
				}
			}
		);
	}
	
	private native void facebookLoginFinished( boolean isLoginSuccess );
	
	public static String getAccessToken()
	{
		if ( AccessToken.getCurrentAccessToken() != null )
		{
			return AccessToken.getCurrentAccessToken().getToken();
		}
		else
		{
			return "";
		}
	}
	
	public static String getUserId()
	{
		Log.d("FacebookAPIForAndroid::getUserId", "1");
		// Requires an active token, so an expired token yields "" here while getAccessToken still
		// returns its string.
		if ( AccessToken.isCurrentAccessTokenActive() )
		{
			Log.d("FacebookAPIForAndroid::getUserId", "2");
			return AccessToken.getCurrentAccessToken().getUserId();
		}
		else
		{
			return "";
		}
	}
	
	public static boolean isLoginEnd() {
		return _isLoginEnd;
	}
	
	public static void login()
	{
		// On the first call the login flow always runs, even with an active token, because _isInit
		// is still false. Later calls with an active token report success at once and leave
		// _isLoginEnd unchanged.
		if ( _isInit && AccessToken.isCurrentAccessTokenActive() )
		{
			_instance.eventLoginFinished( true );
			return;
		}
		_isInit = true;
		_isLoginEnd = false;
		if ( _instance == null )
		{
			_instance = new FacebookAPI();
		}
		Log.d("FacebookAPIForAndroid", "login");
		LoginManager.getInstance().logInWithReadPermissions((Activity)Cocos2dxActivity.getContext(), Arrays.asList("public_profile"));
	}
	
	public static void logout()
	{
		LoginManager.getInstance().logOut();
	}
	
	public static void onActivityResult( int requestCode,
			int resultCode, Intent data )
	{
		// Must run after activityOnCreate, which creates _callbackManager.
		_callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void trackEvent( String contentId )
	{
		_logger.logEvent(contentId);
	}
}
