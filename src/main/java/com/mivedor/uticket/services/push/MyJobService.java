/*
 * Job service that does no work: both callbacks return false, so each job ends at once and is not
 * rescheduled after a stop.
 */
package com.mivedor.uticket.services.push;

import com.firebase.jobdispatcher.JobService;

import app.common.JobParams;

public class MyJobService extends JobService {

    @Override
    public boolean onStartJob(JobParams job) {
      
        return false;
    }

    @Override
    public boolean onStopJob(JobParams job) {
     
        return false;
    }
}
