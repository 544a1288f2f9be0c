/*
 * At process start, hands the application to the AppsFlyer and Facebook plug-ins. On Android 8 and
 * later it also registers the default notification channel, named after the app.
 */
package jp.ne.obbelor.bungomayoi;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import jp.ne.obbelor.plugins.AppsFlyerService;
import jp.ne.obbelor.plugins.FacebookAPI;

/**
 * Starts the SDKs that want the application, creates the notification channel and gives
 * WorkManager its on-demand configuration.
 */
public class AppApplication extends Application implements Configuration.Provider {
	@Override
	public void onCreate() {
		super.onCreate();
		AppsFlyerService.applicationOnCreate(this);
		FacebookAPI.applicationOnCreate(this);
		// Channels exist only from API 26, and notifications posted there need this channel id to
		// show.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
	}

	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		// WorkManager reads this when it initializes on demand; the builder's defaults are used
		// unchanged.
		return new Configuration.Builder().build();
	}
}
