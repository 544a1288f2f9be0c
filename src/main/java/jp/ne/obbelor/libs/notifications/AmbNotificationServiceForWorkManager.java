/*
 * Runs as a WorkManager job that AmbStatusNotification.schedule enqueues with a delay, and turns
 * its input data into a notification through AmbNotificationService. The input keys match the ones
 * schedule writes.
 */
package jp.ne.obbelor.libs.notifications;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class AmbNotificationServiceForWorkManager extends Worker
{
  public AmbNotificationServiceForWorkManager(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @Override
  @NonNull
  public Result doWork() {
    Log.d("AmbNotificationService", "doWork");
    Data inputData = this.getInputData();
    // This is an identity check, so only the shared empty instance fails; other input continues
    // even when keys are missing.
    if(inputData == Data.EMPTY)
    {
      return Result.failure();
    }

    Log.d("AmbNotificationService", "inputData: " + inputData.getKeyValueMap().toString());

    AmbNotificationService notification = new AmbNotificationService();

    AmbNotificationService.Parameter parameter = new AmbNotificationService.Parameter();
    // A missing key gives false, and notify then shows nothing.
    parameter._isStatus  = inputData.getBoolean("is_status", false);
    parameter._isSound   = inputData.getBoolean("is_sound", false);
    parameter._tag       = inputData.getString("notification_tag");
    parameter._message   = inputData.getString("message");

    notification.notify(this.getApplicationContext(), parameter);

    // Success is reported even when notify returned without posting.
    return Result.success();
  }
}
