/*
 * Foreground IntentService that turns images found by the media processor into review images and
 * then notifies the user. startCollection packs the job parameters into an intent and starts the
 * service; onHandleIntent goes foreground with a progress notification and refuses to run if the
 * previous job never cleared its id in storage. Otherwise it records its own id, runs the
 * processor stream chosen by the job type and updates progress on the way. It creates one image
 * per result that carries items, up to maxDocs. Its finally block always bumps the run count,
 * clears the stored job id and leaves the foreground.
 */
package com.evernote.android.collect

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.evernote.android.collect.CollectImagesJobType.ONLY_IMAGES_FROM_URIS
import com.evernote.android.collect.CollectImagesJobType.ONLY_PASSED_URIS
import com.evernote.android.collect.CollectImagesJobType.ONLY_RECENT_IMAGES
import com.evernote.android.collect.notification.CollectNotifier
import logging.core.Logger

class CollectImagesForegroundService : IntentService("CollectImagesForegroundService") {


    companion object {

        /**
         * Progress arrives as a fraction and is scaled onto 0..PROGRESS_MAX; for example 0.25
         * becomes 250.
         */
        private const val PROGRESS_MAX = 1000
        private const val EXTRA_ID = "EXTRA_ID"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_URIS = "EXTRA_URIS"
        private const val EXTRA_MAX_DOCS = "EXTRA_MAX_DOCS"
        private const val EXTRA_RECENT_SCAN = "EXTRA_RECENT_SCAN"

        /**
         * Copies the URIs into an ArrayList because putParcelableArrayListExtra accepts only that
         * type.
         */
        fun startCollection(
                context: Context,
                id: Int,
                type: CollectImagesJobType,
                uris: List<Uri>,
                maxDocs: Int,
                recentScan: Boolean
        ) {

            val uriList = ArrayList<Uri>(uris)

            Intent(context, CollectImagesForegroundService::class.java)
                    .apply {
                        putExtra(EXTRA_ID, id)
                        putExtra(EXTRA_TYPE, type)
                        putExtra(EXTRA_MAX_DOCS, maxDocs)
                        putParcelableArrayListExtra(EXTRA_URIS, uriList)
                        putExtra(EXTRA_RECENT_SCAN, recentScan)
                    }
                    .also {
                        ContextCompat.startForegroundService(context, it)
                        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(
                                Log.DEBUG,
                                null,
                                null,
                                "Scheduled CollectImagesService, id $id type $type uris ${uriList.size} ${uriList.joinToString()}"
                        )

                    }
        }

        private fun showProgressNotification(
                service: CollectImagesForegroundService,
                notificationHelper: CollectNotifier,
                id: Int,
                progress: Float,
                hideProgressBar: Boolean
        ) {

            val notificationManagerCompat = NotificationManagerCompat.from(service)
            // A progress of 0.4 becomes 400 of 1000; hideProgressBar is passed through unchanged
            // to the notifier.
            val notification = notificationHelper.createProgressNotification((progress * PROGRESS_MAX.toFloat()).toInt(), PROGRESS_MAX, hideProgressBar)
            notificationManagerCompat.notify(
                    id,
                    notification
            )
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val collectManager = CollectManager.getOrCreate(this)
        // A null intent falls back to id 1, ONLY_PASSED_URIS, no URIs and an unlimited maxDocs.
        val id = intent?.getIntExtra(EXTRA_ID, 1) ?: 1
        val type =
                intent?.getSerializableExtra(EXTRA_TYPE) as CollectImagesJobType? ?: ONLY_PASSED_URIS
        val uris = intent?.getParcelableArrayListExtra<Uri>(EXTRA_URIS) ?: arrayListOf()
        val maxDocs = intent?.getIntExtra(EXTRA_MAX_DOCS, Integer.MAX_VALUE) ?: Integer.MAX_VALUE
        // A limit of one document or fewer hides the progress bar in every progress notification
        // of this run.
        val isOnlyPassedUris = maxDocs <= 1
        val isRecentScan = intent?.getBooleanExtra(EXTRA_RECENT_SCAN, false) ?: false

        try {
            if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Start CollectImagesService ID: $id")
            val progressNotification = collectManager.notificationManager.createProgressNotification(
                    (0f * PROGRESS_MAX.toFloat()).toInt(),
                    PROGRESS_MAX,
                    isOnlyPassedUris
            )
            // startForeground comes before the null-intent check, so even runs that return early
            // satisfy the requirement of a service started with startForegroundService.
            startForeground(id, progressNotification)
            if (intent == null) {
                return
            } else if (collectManager.storage.lastAttemptedJobId != -1) {
                if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(
                        Log.DEBUG,
                        null,
                        null,
                        "Just fail the job $id, we most likely failed the last time due to a native level crash"
                )
                collectManager.mediaProcessor
                        .purgeItems()
                        .blockingAwait()
                return
            } else {
                if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Set currently running job to $id")
                // The id stays stored for the whole run and is cleared only in finally, which is
                // what lets the check above detect an interrupted run.
                collectManager.storage.setLastAttemptedJobId(id)
            }

            // IMMEDIATELY and ONLY_RECENT_IMAGES take the same add-then-process path as
            // ONLY_PASSED_URIS; only ONLY_IMAGES_FROM_URIS hands the URIs straight to processUris.
            val disposable = when (type) {
                ONLY_PASSED_URIS, CollectImagesJobType.IMMEDIATELY -> collectManager.mediaProcessor
                        .addItems(uris)
                        .andThen(collectManager.mediaProcessor.processPending())
                ONLY_IMAGES_FROM_URIS -> collectManager.mediaProcessor
                        .processUris(uris)
                ONLY_RECENT_IMAGES -> collectManager.mediaProcessor
                        .addItems(uris)
                        .andThen(collectManager.mediaProcessor.processPending())
            }

            var counter = 0
            // Ordinary runs show the processor's own progress for every emitted result. Recent
            // scans instead count results that carry items against maxDocs; for example, with
            // maxDocs 4 the third such result shows 0.75.
            val imageCount = disposable.doOnNext {
                if (!isRecentScan) {
                    showProgressNotification(
                            this,
                            collectManager.notificationManager,
                            id,
                            it.progress,
                            isOnlyPassedUris
                    )
                }
            }
                    // only results that carry items
                    .filter { it.items.any() }
                    .doOnNext {
                        if (isRecentScan) {
                            showProgressNotification(
                                    this,
                                    collectManager.notificationManager,
                                    id,
                                    ++counter / maxDocs.toFloat(),
                                    isOnlyPassedUris
                            )
                        }
                    }
                    .map {
                        // The review counter rises once for each image created, before take
                        // applies its limit to the stream.
                        collectManager.storage.incrementNewImagesToReview()
                        collectManager.imageRepository.createImage(it.items.toList())
                    }
                    .take(maxDocs.toLong())
                    .toList()
                    .onErrorReturnItem(emptyList())
                    .blockingGet()

            // Any error in the stream becomes an empty list, so the count is 0 and no notification
            // is shown, even for images created before the error.
            val newImageCount = imageCount.size
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "Found $newImageCount images")

            // While notificationFleCount is 0, any positive count shows the first-run notification
            // instead of the single or multiple image one; for example, three images then give
            // only that notification.
            if (newImageCount > 0 && collectManager.storage.notificationFleCount == 0) {
                collectManager.notificationManager.showFleNotification()
            } else if (newImageCount == 1) {
                collectManager.notificationManager.showSingleImageNotification(imageCount[0])
            } else if (newImageCount > 1) {
                collectManager.notificationManager.showImagesNotification(imageCount)
            }
        } catch (throwable: Throwable) {
            // Every Throwable is logged and swallowed, so the service finishes normally and still
            // runs the finally block.
            if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, throwable, "CollectImagesService failed")
        }
        finally {
            // The finally block also runs on the early returns, so runs with a null intent and
            // refused runs increment the run count and reset the id too.
            collectManager.storage.incrementJobRunCount()
            collectManager.storage.setLastAttemptedJobId(-1)
            if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Clear currently running job $id")
            stopForeground(true)
        }
    }
}
