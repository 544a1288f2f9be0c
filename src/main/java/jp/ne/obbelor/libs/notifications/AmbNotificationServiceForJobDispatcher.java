/*
 * Runs a dispatcher job by passing its extras and the application context to
 * AmbNotificationService.notify, then reporting success.
 */
package jp.ne.obbelor.libs.notifications;

import android.os.Bundle;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.SimpleJobService;

/**
 * FirebaseJobDispatcher向けの通知を実行するサービス。
 */
@Deprecated
public class AmbNotificationServiceForJobDispatcher extends SimpleJobService {

    @Override
    public int onRunJob(JobParameters job) {
        AmbNotificationService ambNotificationService = new AmbNotificationService();
        Bundle bundle = job.getExtras();
        ambNotificationService.notify(bundle, getApplicationContext());
        // Returned whenever notify returns normally, so the job is not flagged for retry.
        return RESULT_SUCCESS;
    }

}
