/*
 * Runs once a day to prune the media processor's data and its storage directory. It first lets the
 * processor clean up, then deletes every item whose decision is not ACTIVE, reloads the item list
 * and hands it to OrphanFileDeleteTask, which deletes any file in the storage directory that no
 * remaining item owns. Two Ref.IntRef counters are shared with the mapper objects so the job can
 * log how many items and files went. The whole chain runs on this thread and waits at most one
 * minute.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import com.evernote.android.media.processor.UriSuffix
import io.reactivex.Completable
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import logging.core.Logger
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class CollectDailyJob : DailyJob() {

    override fun onRunDailyJob(params: Job.Params): DailyJob.DailyJobResult {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "onRunDailyJob")
        val context = context
        val collectManager = CollectManager.getOrCreate(context)

        // Ensure we have access to storage, if not fail silently
        if (!collectManager.storage.ensureStorageDir()) {
            if (Logger.isLoggable(Log.ERROR, null)) Logger.log(Log.ERROR, null, null, "Storage not available")
            return DailyJob.DailyJobResult.SUCCESS
        }

        with(collectManager.mediaProcessor) {

            val removed = Ref.IntRef()
            val deleted = Ref.IntRef()

            // The stages run strictly in order: the second getItems subscribes only after every
            // deletion completes, so the orphan scan sees the list without the removed items.
            // blockingAwait with a timeout returns false if the chain has not finished within a
            // minute and rethrows any error.
            val status = cleanUp()
                    .andThen(getItems())
                    // collect them
                    .flattenAsObservable(ListPassThroughMapper)
                    // all inactive media
                    .filter(InactiveItemFilter)
                    // act on them
                    .flatMapCompletable(CountingProcessMapper(removed, this))
                    // get updates
                    .andThen(getItems())
                    // act on them
                    .flatMapCompletable(OrphanFileCleanupMapper(collectManager, this, deleted))
                    // wait up to one minute for completion
                    .blockingAwait(1, TimeUnit.MINUTES)

            if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Removed ${removed.element} items, success $status")
            // Subtracts one file per UriSuffix for each removed item from the deleted count; for
            // example 10 deleted files, 2 removed items and 3 suffixes give 4.
            val clear = deleted.element - removed.element * UriSuffix.values().size
            if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Deleted $clear orphaned files")
        }

        return DailyJob.DailyJobResult.SUCCESS
    }

    /**
     * Passes every item whose decision differs from ACTIVE, so any other decision value leads to
     * deletion.
     */
    private object InactiveItemFilter : Predicate<MediaProcessorItem> {

        override fun test(t: MediaProcessorItem): Boolean {
            return t.decision != MediaProcessorDecision.ACTIVE
        }
    }

    /**
     * Returns the list unchanged so flattenAsObservable can emit its elements one by one.
     */
    private object ListPassThroughMapper : Function<List<MediaProcessorItem>, List<MediaProcessorItem>> {

        override fun apply(list: List<MediaProcessorItem>): List<MediaProcessorItem> {
            return list
        }
    }

    /**
     * Counts the item when the mapping happens, before its delete Completable runs, so items whose
     * deletion later fails are counted too.
     */
    private class CountingProcessMapper(private val removed: Ref.IntRef, private val mediaProcessor: MediaProcessor)
        : Function<MediaProcessorItem, Completable> {

        override fun apply(item: MediaProcessorItem): Completable {

            removed.element += 1
            return mediaProcessor.deleteItem(item)
        }
    }

    /**
     * Wraps the scan in Completable.fromAction so it runs only when subscribed, after the
     * preceding stages, and writes its count into the shared deleted reference.
     */
    private class OrphanFileCleanupMapper(private val collectManager: CollectManager,
                                          private val mediaProcessor: MediaProcessor,
                                          private val deleted: Ref.IntRef)
        : Function<List<MediaProcessorItem>, Completable> {

        override fun apply(list: List<MediaProcessorItem>): Completable {

            return Completable.fromAction(
                    OrphanFileDeleteTask(
                            mediaProcessor = mediaProcessor,
                            collectManager = collectManager,
                            items = list,
                            deleted = deleted
                    )
            )
        }
    }
}
