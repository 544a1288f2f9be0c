/*
 * Stand-in for JobDispatcher's Play services driver: it only keeps the context that starts jobs.
 */
package com.firebase.jobdispatcher;

import android.content.Context;

public final class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
