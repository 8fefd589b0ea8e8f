/*
 * A job that marks the images chosen from a notification as saved and turns each into a note. It
 * reads EXTRA_IMAGE_IDS from the job extras and keeps only the currently visible images with those
 * ids. It stores the SAVED decision and waits for it, then creates the notes and reports the saved
 * count.
 */
package com.evernote.android.collect.notification

import android.util.Log
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.job.Job
import com.evernote.android.media.processor.MediaProcessorDecision
import io.reactivex.Completable
import logging.core.Logger
import java.util.Arrays

class SaveImagesJob : Job(){
    override fun onRunJob(params: Params): Result {

        val manager = CollectManager.getOrCreate(context)
        val repository = manager.imageRepository

        val imageIds = params.extras.getIntArray("EXTRA_IMAGE_IDS")
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onRunJob, imageIds " + Arrays.toString(imageIds))
        }

        val images = repository.visibleImages
                .filterTo(ArrayList()) { imageIds?.contains(it.id) == true }

        // Zero images completes at once, one uses the single-image call, and more use the batch
        // call.
        val single: Completable = when(images.size) {
            0 -> { Completable.complete()}
            1 -> repository.changeDecision(images.first(), MediaProcessorDecision.SAVED).ignoreElement()
            else ->
                repository.changeDecisions(images, MediaProcessorDecision.SAVED).ignoreElements()
        }

        // Blocks until the decisions are stored, so notes are created only afterwards; a failure
        // is thrown from here.
        single.blockingAwait()

        images.forEach {
            manager.createNoteFromImage(context, it, null)
        }

        manager.trackEvent(CollectAnalyticsEvent(action = "notification", label = "save_all", value = images.size.toLong()))

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "Saved " + images.size + " images")
        }

        return Result.SUCCESS
    }
}
