// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher), which no registry serves.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.common.JobParams;

/** A service that runs scheduled jobs; nothing schedules one here, as no dispatcher is present. */
public abstract class JobService extends Service {

    /** Starts a job; true while work goes on in the background. */
    public abstract boolean onStartJob(JobParams job);

    /** Stops a running job; true to have it run again later. */
    public abstract boolean onStopJob(JobParams job);

    @Override
    public IBinder onBind(Intent intent) {
        // Null here, while the library returns a binder through which its dispatcher starts and
        // stops jobs.
        return null;
    }
}
