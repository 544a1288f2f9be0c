/*
 * Stand-in for Firebase JobDispatcher (not served): schedule hands the job to its service, with
 * its tag and extras, by starting that service.
 */
package com.firebase.jobdispatcher;

import android.content.Intent;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        Intent intent = new Intent(ACTION_EXECUTE).setClass(driver.context, job.service);
        if (job.extras != null) {
            intent.putExtras(job.extras);
        }
        intent.putExtra(EXTRA_TAG, job.tag);
        driver.context.startService(intent);
        return SCHEDULE_RESULT_SUCCESS;
    }
}
