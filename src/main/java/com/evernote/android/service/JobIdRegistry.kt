/*
 * Gives each JobIntentService subclass a fixed, distinct job id, which the enqueue helper looks up
 * by class through JobIdRegistry.jobIds.
 */
package com.evernote.android.service

import com.evernote.android.appindexing.AppIndexingService
import com.evernote.client.BackgroundTaskService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.widget.EvernoteWidgetListService

/**
 * The ids run from MIN_JOB_ID up to MIN_JOB_ID + 8, all below Int.MAX_VALUE (2147483647), so the
 * additions cannot overflow. For example, SyncService gets 2147000007.
 */
private const val MIN_JOB_ID = 2147000000

/**
 * Job id of each job intent service, as an offset from MIN_JOB_ID.
 */
private val JOB_IDS = mapOf(
    WebClipperService::class.java                         to MIN_JOB_ID,
    EvernoteService::class.java                           to MIN_JOB_ID + 1,
    EvernoteWidgetListService::class.java                 to MIN_JOB_ID + 3,
    ReminderService::class.java                           to MIN_JOB_ID + 4,
    MessageSyncService::class.java                        to MIN_JOB_ID + 5,
    BackgroundTaskService::class.java                     to MIN_JOB_ID + 6,
    SyncService::class.java                               to MIN_JOB_ID + 7,
    AppIndexingService::class.java                        to MIN_JOB_ID + 8
)

internal object JobIdRegistry {

    // The getter returns the same read-only map on every access; classes missing from it make
    // enqueue throw.
    @JvmStatic
    val jobIds get() = JOB_IDS
}
