/*
 * Makes sure a daily clean-up job tagged "CollectCleanUpJob" is scheduled when this object is
 * invoked as an RxJava Action. If any request with that tag already exists it does nothing;
 * otherwise it registers a DailyJob that may run only while the device is charging and idle,
 * inside a window from one hour to seven hours after midnight.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import io.reactivex.functions.Action
import logging.core.Logger
import java.util.concurrent.TimeUnit

internal object CleanUpJobScheduler : Action {

    override fun run() {

        // check if already scheduled
        val cleanUpJobs = JobManager
                .instance()
                .getAllJobRequestsForTag("CollectCleanUpJob")

        // The tag lookup keeps repeated runs from stacking extra daily requests; any existing
        // request, whatever its state, counts as already scheduled.
        if (!cleanUpJobs.isEmpty())
            return

        // schedule daily job
        DailyJob.schedule(
                JobRequest
                        .Builder("CollectCleanUpJob")
                        .apply {
                            // Both constraints apply together, so the job waits until the device
                            // is charging and idle at once.
                            setRequiresCharging(true)
                            setRequiresDeviceIdle(true)
                        },
                TimeUnit.HOURS.toMillis(1),
                TimeUnit.HOURS.toMillis(7)
        )
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "scheduled daily clean up job")
    }
}
