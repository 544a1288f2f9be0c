/*
 * Static bridge between the Cocos2d-x app and the AppsFlyer SDK. applicationOnCreate starts the
 * SDK with the dev key. The tracking methods log events through the application context of the
 * current Cocos2dxActivity, so they need that activity to exist. activityOnCreate records in a
 * static flag whether the launching intent was a deep link to the title path of the app's own URL
 * scheme. popIsOpenByDeep reads that flag and clears it, so a deep-link launch is reported once.
 */
package jp.ne.obbelor.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public final class AppsFlyerService
{
	private final static String SENDER_ID = "YOUR_SENDER_ID";
	private final static String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";
	private final static boolean IS_ENABLED = true;	// 有効化してよいか
	
	private static boolean _isOpenByDeep;
	
	
	private AppsFlyerService() {}
	
	public static void activityOnCreate( Activity activity )
	{
		validOpenByDeep(activity);
	}
	
	public static void applicationOnCreate( Application application )
	{
		AppsFlyerLib.getInstance().start(application, AF_DEV_KEY);
		Log.d("AppsFlyerService", "startTracking");
	}
	
	public static void instanceIdListenerServiceOnTokenRefresh( String token )
	{
		Context context = Cocos2dxActivity.getContext().getApplicationContext();
		// Passes a refreshed push token to AppsFlyer for uninstall measurement.
		AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
	}
	
	public static boolean popIsOpenByDeep()
	{
		boolean r = _isOpenByDeep;
		// Read-and-clear: after one deep-link launch, a second call returns false until the next
		// activityOnCreate sets the flag again.
		_isOpenByDeep = false;
		return r;
	}
	
	public static void trackEvent( String contentId )
	{
		Log.d("AppsFlyerService", "trackEvent: " + contentId);
		Context context = Cocos2dxActivity.getContext().getApplicationContext();
		AppsFlyerLib.getInstance().logEvent(context, contentId, null);
	}
	
	public static void trackLogin()
	{
		Log.d("AppsFlyerService", "trackLogin");
		Context context = Cocos2dxActivity.getContext().getApplicationContext();
		AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.LOGIN, null);
	}
	
	public static void trackPurchase( String productId, double priceAmount,
			String priceCurrency )
	{
		Log.d("AppsFlyerService",
				String.format("trackPurchase: %s, %f, %s", productId, priceAmount, priceCurrency));
		// Three parameters are put; the capacity of 4 is only the initial size.
		Map<String, Object> eventValue = new HashMap<String, Object>(4);
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
		eventValue.put(AFInAppEventParameterName.REVENUE, priceAmount);
		eventValue.put(AFInAppEventParameterName.CURRENCY, priceCurrency);
		Context context = Cocos2dxActivity.getContext().getApplicationContext();
		AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.PURCHASE, eventValue);
	}
	
	private static void validOpenByDeep( Activity activity )
	{
		Uri uri = activity.getIntent().getData();
		if ( uri == null )
		{
			// No data URI means a normal launch, so a flag left over from an earlier creation is
			// reset.
			_isOpenByDeep = false;
			return;
		}
		String uriStr = uri.toString();
		if ( TextUtils.isEmpty(uriStr) )
		{
			_isOpenByDeep = false;
			return;
		}
		int resId =
				activity.getResources().getIdentifier("url_scheme", "string", activity.getPackageName());
		String schemeName = activity.getResources().getString(resId);
		_isOpenByDeep = uriStr.startsWith(schemeName + "://title");
	}
}
