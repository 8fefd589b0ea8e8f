/*
 * Enqueues work for a JobIntentService subclass under the fixed job id that JobIdRegistry maps to
 * that class. An unmapped class throws IllegalArgumentException, while any exception from
 * enqueueWork is only logged at ERROR level and swallowed.
 */
package com.evernote.android.service

import android.content.Intent

import android.util.Log
import androidx.core.app.JobIntentService

import com.evernote.Evernote

import logging.core.Logger

internal abstract class EvernoteJobIntentService : JobIntentService() {

    companion object {

        @JvmStatic
        fun enqueue(clazz: Class<out EvernoteJobIntentService>, intent: Intent) {

            val jobId = JobIdRegistry.jobIds[clazz]
                    ?: throw IllegalArgumentException("Add $clazz to jobIds")

            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), clazz, jobId, intent)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "Couldn't enqueue job $jobId")
                }
            }

        }
    }
}
