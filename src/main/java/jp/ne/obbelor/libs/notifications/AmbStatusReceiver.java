package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Sends every received intent on to AmbNotificationService while a wake lock is held. The service
 * must release the lock through completeWakefulIntent.
 */
public class AmbStatusReceiver extends WakefulBroadcastReceiver {

	/***********************************************************************************************************
	 * 受信処理
	 ***********************************************************************************************************/
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		ComponentName comp = new ComponentName(context, AmbNotificationService.class);
		
		// インテントの送り先を通知サービスに設定
		intent.setComponent(comp);
		
		// 通知サービスを起動し、受信結果を成功とする
		startWakefulService(context, intent);
		setResultCode(Activity.RESULT_OK);
	}
}
