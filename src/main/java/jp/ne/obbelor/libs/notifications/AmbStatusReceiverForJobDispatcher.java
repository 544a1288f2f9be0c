/*
 * Turns a received broadcast into an immediate FirebaseJobDispatcher job. The intent's extras
 * become the job's extras, and its "tag" string becomes the job's tag. The job runs
 * AmbNotificationServiceForJobDispatcher, which shows the notification, while this receiver only
 * schedules it.
 */
package jp.ne.obbelor.libs.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;

/**
 * FirebaseJobDispatcher向けの通知を実行するレシーバー。
 */
@Deprecated
public class AmbStatusReceiverForJobDispatcher extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AmbStatusReceiver", "onReceive");
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        Bundle bundle = intent.getExtras();
        // The tag is read from the intent's "tag" extra and is null when that extra is absent.
        Job job = dispatcher.newJobBuilder()
                .setService(AmbNotificationServiceForJobDispatcher.class) // the JobService that will be called
                .setTag(intent.getStringExtra("tag"))        // uniquely identifies the job
                .setTrigger(Trigger.NOW)
                .setExtras(bundle)
                .build();
        dispatcher.schedule(job);
        // Set after scheduling, so it means only that the job was handed to the dispatcher, not
        // that the notification was shown.
        setResultCode(Activity.RESULT_OK);
    }
}
