/*
 * Stand-in for JobDispatcher's SimpleJobService: each job the dispatcher starts runs onRunJob off
 * the main thread, then the service stops itself.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class SimpleJobService extends Service {
    public static final int RESULT_SUCCESS = 0;

    public abstract int onRunJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !FirebaseJobDispatcher.ACTION_EXECUTE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle extras = intent.getExtras();
        extras.remove(FirebaseJobDispatcher.EXTRA_TAG);
        new Thread(() -> {
            onRunJob(new JobParameters(extras));
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
