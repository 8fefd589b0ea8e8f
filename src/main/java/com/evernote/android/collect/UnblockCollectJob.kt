/*
 * Runs once a day to see whether Collect may be used again. onRunDailyJob passes the shared
 * CollectManager to checkBlockedState and maps its answer onto the DailyJob result. UNBLOCKED
 * returns CANCEL, which stops the daily repeats. POSSIBLY_BLOCKED, and any exception thrown along
 * the way, returns SUCCESS, so the check runs again the next day.
 */
package com.evernote.android.collect

import android.util.Log
import logging.core.Logger
import com.evernote.android.collect.availability.CollectEligibility
import com.evernote.android.job.DailyJob
import com.evernote.util.CollectNotificationIntentProvider
import com.evernote.util.AppLocator as GlobalServices
import kotlin.collections.emptyList

class UnblockCollectJob : DailyJob() {

    override fun onRunDailyJob(params: Params): DailyJobResult {
        return try {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.logUnchecked(Log.DEBUG, null, null, "UnblockCollectJob - start")
            }

            val context = context
            val state = checkBlockedState(CollectManager.getOrCreate(context))
            when (state) {
                UnblockCollectJob.BlockState.UNBLOCKED -> {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.logUnchecked(Log.DEBUG, null, null, "UnblockCollectJob - unblocked")
                    }
                    DailyJobResult.CANCEL
                }
                UnblockCollectJob.BlockState.POSSIBLY_BLOCKED -> {
                    if (Logger.isLoggable(Log.DEBUG, null)) {
                        Logger.logUnchecked(Log.DEBUG, null, null, "UnblockCollectJob - possibly blocked")
                    }
                    DailyJobResult.SUCCESS
                }
            }
        } catch (ex: Exception) {
            Logger.log(Log.ERROR, null, ex, null)
            DailyJobResult.SUCCESS
        }
    }

    fun checkBlockedState(collectManager: CollectManager): BlockState {
        // A manager without an app adapter throws here; onRunDailyJob catches it and keeps the job
        // scheduled.
        if ((collectManager.appAdapter as CollectNotificationIntentProvider?) == null) {
            throw NullPointerException()
        }

        // A null eligibility counts as unblocked, but the blocked date is left as it is and no
        // collect is scheduled.
        val state = GlobalServices.features().getCollectEligibility() ?: return BlockState.UNBLOCKED

        return when (state) {
            // Only on ELIGIBLE is the stored blocked date cleared and an immediate collect with no
            // preset images scheduled.
            CollectEligibility.ELIGIBLE -> {
                collectManager.storage.clearBlockedDate()
                collectManager.scheduleCollect(CollectImagesJobType.IMMEDIATELY, emptyList())
                UnblockCollectJob.BlockState.UNBLOCKED
            }
            else -> UnblockCollectJob.BlockState.POSSIBLY_BLOCKED
        }
    }

    enum class BlockState {
        UNBLOCKED,
        POSSIBLY_BLOCKED,
    }
}
