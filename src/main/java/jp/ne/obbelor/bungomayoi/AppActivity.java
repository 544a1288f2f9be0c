package jp.ne.obbelor.bungomayoi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.ne.obbelor.plugins.AdMobService;
import jp.ne.obbelor.plugins.AppsFlyerService;
import jp.ne.obbelor.plugins.FacebookAPI;

/**
 * The game's start activity: hands itself to the plug-ins that need the running activity.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppsFlyerService.activityOnCreate(this);
		FacebookAPI.activityOnCreate(this);
		AdMobService.getInstance().setup(this);
		// Status notifications post nothing until the user allows them (Android 13+).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FacebookAPI.onActivityResult(requestCode, resultCode, data);
	}
}
