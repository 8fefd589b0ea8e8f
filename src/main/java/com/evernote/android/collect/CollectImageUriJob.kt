package com.evernote.android.collect

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.provider.MediaStore
import androidx.annotation.RequiresApi

/**
 * From Android 7.0 on: a platform job that runs when the media store gets new images, queues
 * their uris for collecting and then waits for the next ones.
 */
@RequiresApi(24)
class CollectImageUriJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val uris = params.triggeredContentUris?.toList().orEmpty()
        if (uris.isNotEmpty()) {
            CollectManager.getOrCreate(this).scheduleCollect(CollectImagesJobType.ONLY_PASSED_URIS, uris)
        }
        // content triggers fire once, so the job is scheduled again for the next images
        schedule(this)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false

    companion object {
        private const val JOB_ID = 73901

        @JvmStatic
        fun schedule(context: Context) {
            val info = JobInfo.Builder(JOB_ID, ComponentName(context, CollectImageUriJob::class.java))
                .addTriggerContentUri(JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                .build()
            context.getSystemService(JobScheduler::class.java)?.schedule(info)
        }
    }
}
