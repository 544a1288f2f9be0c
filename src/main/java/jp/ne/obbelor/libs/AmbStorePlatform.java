package jp.ne.obbelor.libs;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Tells which store installed the app: 1 Google Play, 2 Amazon Appstore, 0 any other.
 */
public final class AmbStorePlatform {
	private AmbStorePlatform() {}

	public static int getTarget() {
		Activity activity = Cocos2dxHelper.getActivity();
		String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
		if ("com.android.vending".equals(installer)) {
			return 1;
		}
		if ("com.amazon.venezia".equals(installer)) {
			return 2;
		}
		return 0;
	}
}
