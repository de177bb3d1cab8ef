// Stand-in for Firebase JobDispatcher's JobParameters (com.firebase.jobdispatcher), which no registry serves.
package app.common;

/** The description of a scheduled job handed to a JobService. */
public interface JobParams {
}
