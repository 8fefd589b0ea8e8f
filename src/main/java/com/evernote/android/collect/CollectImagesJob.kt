/*
 * Queues and runs the background job that decides what happens to newly seen images. schedule
 * merges new URIs into any pending request with the same tag and stores them as one '|'-joined
 * string plus the type's ordinal, and onRunJob reads them back through UriListExtras.
 * collectImages then checks prefs, eligibility, test groups and the storage permission. It then
 * starts CollectImagesForegroundService, queues URIs on the media processor, schedules an unblock
 * job, or stops. Flags in CollectManager's storage (recent-scan required, blocked date, run count)
 * are read and cleared along the way.
 */
package com.evernote.android.collect

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import com.evernote.AppPrefs as CollectPrefs
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.JobManager
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.collect.availability.BackwardsScanGroup
import com.evernote.android.collect.availability.CollectEligibility
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.abtest.TestGroups
import com.evernote.client.abtest.Experiment
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.util.AppLocator as GlobalServices
import logging.core.Logger
import java.io.File
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class CollectImagesJob : Job() {

    /**
     * Any throwable, such as a missing storage directory or a bad type ordinal, is retried until
     * three failures are recorded; e.g. failureCount 2 reschedules, while 3 returns FAILURE.
     */
    override fun onRunJob(params: Params): Result {
        return try {
            val uris = UriListExtras.getUriList(params.extras, EXTRA_URIS)
            val collectImagesType = CollectImagesJobType.values()[params.extras.getInt(EXTRA_TYPE, 0)]
            collectImages(params.id, collectImagesType, uris)
        } catch (e: Throwable) {
            if (params.failureCount >= 3) {
                Logger.e("CollectImagesJob failed ${params.failureCount}, aborting")
                Result.FAILURE
            } else {
                Logger.e(e, "CollectImagesJob #${params.id} failed ${params.failureCount} times, rescheduling")
                Result.RESCHEDULE
            }
        }
    }

    /**
     * Returns SUCCESS only after handing work to the foreground service; each skip path returns
     * FAILURE so the job is not retried.
     */
    private fun collectImages(jobId: Int, type: CollectImagesJobType, uris: List<Uri>): Result {
        Logger.d("onRunJobInner, type $type, uris ${uris.size}")
        val manager = CollectManager.getOrCreate(context)
        if (!manager.storage.ensureStorageDir()) {
            throw IllegalStateException("storage not available")
        }

        val isCollectEnabled = CollectPrefs.collectDocumentsEnabled.value
        val isUserEligible = GlobalServices.features().isCollectUserEligible()
        val eligibilityReason = GlobalServices.features().collectEligibility
        val testGroup = CollectTest.getCollectTestGroup().collectGroup
        val experimentGroup = (TestGroups.getEnabledTestGroup(Experiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT) as CollectBackwardsScanningExperiment.CollectBackwardsGroup).group
        var isPartialScan = manager.storage.isRecentImagesScanRequired

        // A partial scan needs both a pending recent-images request and group B_BACKWARDS_SCAN;
        // e.g. a pending request with group A_CONTROL leaves isPartialScan false.
        val isBackwardsScan = experimentGroup == BackwardsScanGroup.B_BACKWARDS_SCAN
        isPartialScan = isPartialScan && isBackwardsScan
        Logger.d("Backwards scanning necessary ${manager.storage.isRecentImagesScanRequired}, group $experimentGroup")

        if (eligibilityReason == CollectEligibility.ACCOUNT_TOO_NEW) {
            // The blocked date is written only if storage does not already report Collect as
            // blocked, so repeated runs keep the first date.
            if (!manager.storage.isCollectBlocked) {
                manager.storage.setBlockedDate(System.currentTimeMillis())
            }
            Logger.d("Blocking Collect until the account grew up, blocked on ${manager.storage.blockedDate}")
        }

        if (isCollectEnabled && isUserEligible) {
            // Before any job has run, a backwards-scan trigger for the control group is dropped
            // and its flag cleared, so later runs pass this check.
            if (manager.storage.isRecentImagesScanRequired && experimentGroup == BackwardsScanGroup.A_CONTROL && manager.storage.jobRunCount == 0) {
                manager.storage.isRecentImagesScanRequired = false
                Logger.d("Skipping job, job was triggered for backwards scanning, but the user is in the wrong test group")
                return Result.FAILURE
            }

            val permissionHelper = PermissionHelper.getInstance()
            if (!permissionHelper.hasPermission(Permission.STORAGE)) {
                // After two first-launch notifications nothing more is shown. If the permission
                // was never requested or a rationale is due, the notification is shown and a full
                // scan's URIs are still queued. Otherwise the user denied it permanently.
                if (manager.storage.notificationFleCount >= 2) {
                    Logger.d("Skipping job, FLE notification already shown too often")
                } else if (!permissionHelper.wasPermissionRequested(Permission.STORAGE) || permissionHelper.shouldShowRequestRationale(Permission.STORAGE)) {
                    manager.notificationManager.showFleNotification()

                    if (!isPartialScan && isUserEligible) {
                        manager.mediaProcessor.addItems(uris).blockingAwait()
                    }

                    Logger.d("Skipping job, ask for storage permission")
                } else {
                    // User denied storage permission forever, don't show Storage notification
                    Logger.d("Skipping job, storage permission denied forever")
                }
                return Result.FAILURE
            }

            // With this label the analytics event is sent only once, guarded by a stored flag.
            manager.updateStorageAccess("not_required")

            if (isPartialScan) {
                // The flag is cleared first. The service then gets the passed URIs followed by up
                // to 100 recent MediaStore images, as ONLY_PASSED_URIS with 1 and true, instead of
                // the Int.MAX_VALUE and false of a normal run.
                manager.storage.isRecentImagesScanRequired = false
                CollectImagesForegroundService.startCollection(context, jobId, CollectImagesJobType.ONLY_PASSED_URIS, (ArrayList(uris) + queryMostRecent100FromMediaStore(context)).toList(), 1, true)
            } else {
                CollectImagesForegroundService.startCollection(context, jobId, type, uris, Int.MAX_VALUE, false)
            }

            return Result.SUCCESS
        }

        Logger.d("Skipping job, collect enabled $isCollectEnabled, user eligible $isUserEligible, reason $eligibilityReason, test group $testGroup")

        // An enabled but blocked Collect keeps at most one UnblockCollectJob, checked by tag,
        // scheduled daily between 9 and 10 hours after midnight; a full scan's URIs are still
        // queued.
        if (isCollectEnabled && manager.storage.isCollectBlocked) {
            val unblockCollectJobs = JobManager.instance().getAllJobRequestsForTag("UnblockCollectJob")
            if (unblockCollectJobs.isEmpty()) {
                DailyJob.schedule(JobRequest.Builder("UnblockCollectJob"), TimeUnit.HOURS.toMillis(9), TimeUnit.HOURS.toMillis(10))
                Logger.i("UnblockCollectJob - scheduled")
            } else {
                Logger.i("UnblockCollectJob - already scheduled")
            }

            if (!isPartialScan && isUserEligible) {
                manager.mediaProcessor.addItems(uris).blockingAwait()
            }
        }

        return Result.FAILURE
    }

    /**
     * Reads file paths of external images newest first by DATE_MODIFIED and turns each into a file
     * Uri, stopping at 100; a null cursor gives an empty list.
     */
    private fun queryMostRecent100FromMediaStore(context: Context): List<Uri> {
        val uris = arrayListOf<Uri>()
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), "${MediaStore.Images.Media.DATE_MODIFIED}> ? ", arrayOf(0L.toString()), "${MediaStore.Images.Media.DATE_MODIFIED} DESC")?.use { cursor ->
            while (cursor.moveToNext() && uris.size < 100) {
                val path = cursor.getString(0)
                val file = File(path)
                val uri = Uri.fromFile(file)
                uris.add(uri)
            }
        }
        return uris
    }

    companion object {
        private const val TAG = "CollectImagesJob"
        private const val EXTRA_URIS = "EXTRA_URIS"
        private const val EXTRA_TYPE = "EXTRA_TYPE"

        @JvmStatic
        fun schedule(collectType: CollectImagesJobType, uris: List<Uri>) {

            // If previously scheduled, combine with previous parameters
            val allJobsForTag = JobManager.instance().getAllJobRequestsForTag(TAG)
            // Because setUpdateCurrent(true) replaces the pending request, the new URIs are
            // appended after those of the first pending request, with duplicates kept; e.g.
            // pending [a, b] plus [c] gives [a, b, c].
            var allUris = if (allJobsForTag.isNotEmpty()) {
                val extras = allJobsForTag.first().extras
                if (extras != null) {
                    val existing = ArrayList(UriListExtras.getUriList(extras, EXTRA_URIS))
                    existing += uris
                    existing
                } else {
                    uris
                }
            } else uris
            val completeUris = allUris.toList()

            // Put data into bundle
            val bundle = PersistableBundleCompat().apply {

                // Flatten urls into string
                val builder = StringBuilder()
                completeUris.forEach { builder.append("${it}|") }
                // The trailing separator is cut, so [a, b] becomes "a|b"; an empty list stores an
                // empty string, which reads back as an empty list.
                putString(EXTRA_URIS, if (builder.isNotEmpty()) builder.substring(0, builder.length - 1) else "")
                putInt(EXTRA_TYPE, collectType.ordinal)
            }

            JobRequest.Builder(TAG).apply {
                // IMMEDIATELY runs exactly 1 ms out; other types run within a 15 to 30 second
                // window.
                if (collectType == CollectImagesJobType.IMMEDIATELY) {
                    setExact(1L)
                } else {
                    setExecutionWindow(TimeUnit.SECONDS.toMillis(15L), TimeUnit.SECONDS.toMillis(30L))
                }
                setExtras(bundle)
                setUpdateCurrent(true)
                build().schedule()
            }

            Logger.d("Scheduled $TAG, type $collectType uris ${completeUris.size}")
        }
    }
}
