package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands the extras of every received intent to AmbNotificationService, which posts the status
 * notification before onReceive returns.
 */
public class AmbStatusReceiver extends WakefulBroadcastReceiver {

	/***********************************************************************************************************
	 * 受信処理
	 ***********************************************************************************************************/
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 通知サービスに受信内容を渡し、受信結果を成功とする
		new AmbNotificationService().notify(intent.getExtras(), context);
		setResultCode(Activity.RESULT_OK);
	}
}
