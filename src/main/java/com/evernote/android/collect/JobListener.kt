/*
 * Maps the tags of collect jobs to new job instances for the job library; any other tag yields
 * null.
 */
package com.evernote.android.collect

import com.evernote.android.collect.notification.SaveImagesJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobCreator

/** Creates the collect jobs by their tags. */
internal class JobListener : JobCreator {
    /**
     * Tags are matched exactly, and "CollectCleanUpJob" creates a CollectDailyJob.
     */
    override fun create(tag: String): Job? = when (tag) {
        "CollectImagesJob" -> CollectImagesJob()
        "UnblockCollectJob" -> UnblockCollectJob()
        "CollectCleanUpJob" -> CollectDailyJob()
        "CollectNotificationActionJob" -> SaveImagesJob()
        else -> null
    }
}
