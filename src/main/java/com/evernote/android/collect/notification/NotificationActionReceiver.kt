/*
 * Receives the broadcasts fired by Collect notification actions and dispatches on the intent
 * action to save, review, skip or swipe-dismiss handling. The companion's factory methods build
 * those intents for CollectNotifier, so the action strings and extra keys used there are the ones
 * read here. Save, review and skip first cancel the notification by the id it carries and collapse
 * system dialogs, then act. Delete only reports analytics. Saving is handed to a scheduled job
 * rather than done inside onReceive.
 */
package com.evernote.android.collect.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.evernote.AppPrefs
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.client.AccountUtils
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.util.CollectNotificationIntentProvider

open class NotificationActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A missing or empty action is ignored, as is any action not matched below.
        if (TextUtils.isEmpty(action)) {
            return
        }
        when (action) {
            ACTION_SAVE -> {
                onSave(context, intent)
            }
            ACTION_REVIEW -> {
                onReview(context, intent)
            }
            ACTION_SKIP -> {
                onSkip(context, intent)
            }
            ACTION_DELETE -> {
                onDelete(intent)
            }
        }
    }

    private fun onSave(context: Context, intent: Intent) {
        // A missing array is treated as empty, so the UI broadcast below still reports a count of
        // zero.
        var imageIds = intent.getIntArrayExtra(EXTRA_IMAGE_IDS)
        if (imageIds == null) {
            imageIds = IntArray(0)
        }
        cancelNotificationAndCloseDialogs(context, intent)
        if (imageIds.isNotEmpty()) {
            val persistableBundle = PersistableBundleCompat()
            persistableBundle.putIntArray(EXTRA_IMAGE_IDS, imageIds)
            // The ids go into a persistable bundle under the same EXTRA_IMAGE_IDS key the save job
            // reads; setExact(1L) asks for it to run after one millisecond.
            JobRequest.Builder("CollectNotificationActionJob")
                    .setExtras(persistableBundle)
                    .setExact(1L)
                    .build()
                    .schedule()
        } else {
            TaggedLogger.warn("Called save with an empty array")
        }

        // Let the UI know how many items are being saved
        val saveIntent = Intent("com.evernote.collect.ACTION_UPDATE_UI")
        // Sent whether or not a job was scheduled, so the UI always gets the count, including
        // zero.
        saveIntent.putExtra("EXTRA_ENABLE_BADGE", false)
        saveIntent.putExtra("EXTRA_ITEMS_TO_SAVE", imageIds.size)
        context.sendBroadcast(saveIntent)
    }

    private fun onReview(context: Context, intent: Intent) {
        cancelNotificationAndCloseDialogs(context, intent)
        val isFleReview = intent.getBooleanExtra(EXTRA_IS_FLE_REVIEW, false)
        val count = intent.getIntExtra(EXTRA_IMAGE_COUNT, 0)
        val launchIntent = CollectGalleryActivity.IntentBuilder(context, "notification").build()
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // NEW_TASK is needed because a receiver context has no activity task of its own.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        AccountUtils.putAccountFromIntent(intent, launchIntent)
        context.startActivity(launchIntent)

        // First-run reviews log accept; regular reviews log the item count the notification
        // carried.
        if (isFleReview) {
            CollectManager.getInstance()
                    .trackEvent(CollectAnalyticsEvent(action = "fle_notification", label = "accept"))
        } else {
            CollectManager.getInstance()
                    .trackEvent(CollectAnalyticsEvent("collect", "notification", "review", count.toLong()))
        }
    }

    private fun onSkip(context: Context, intent: Intent) {
        cancelNotificationAndCloseDialogs(context, intent)
        val adapter = CollectManager.getInstance().appAdapter as CollectNotificationIntentProvider
        // Collect is switched off before the collect action launches, and the incoming intent is
        // passed along to launch.
        AppPrefs.collectDocumentsEnabled.setValue(false)
        val collectAction = adapter.createCollectAction(context)
        collectAction.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        collectAction.launch(context, intent)

        CollectManager.getInstance()
                .trackEvent(CollectAnalyticsEvent(action = "fle_notification", label = "dismiss_skip"))
    }

    private fun onDelete(intent: Intent) {
        // The label is the string CollectNotifier gave newDeleteIntent, such as fle_notification
        // or notification; without one nothing is tracked.
        val eventLabel = intent.getStringExtra(EXTRA_ACTION)
        if (!TextUtils.isEmpty(eventLabel)) {
            CollectManager.getInstance()
                    .trackEvent(CollectAnalyticsEvent(action = eventLabel!!, label = "dismiss_swipe"))
        }
    }

    private fun cancelNotificationAndCloseDialogs(context: Context, intent: Intent) {
        // Defaults to -1, so intents without an id cancel nothing. ACTION_CLOSE_SYSTEM_DIALOGS
        // then collapses the notification shade so the launched screen is visible.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        if (notificationId >= 0) {
            NotificationManagerCompat.from(context).cancel(notificationId)
        }

        context.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    companion object {

        private const val ACTION_SAVE = "com.evernote.collect.ACTION_SAVE"
        private const val ACTION_REVIEW = "com.evernote.collect.ACTION_REVIEW"
        private const val ACTION_SKIP = "com.evernote.collect.ACTION_SKIP"
        private const val ACTION_DELETE = "com.evernote.collect.ACTION_DELETE"

        private const val EXTRA_IMAGE_IDS = "EXTRA_IMAGE_IDS"
        private const val EXTRA_IMAGE_COUNT = "EXTRA_IMAGE_COUNT"

        private const val EXTRA_ACTION = "EXTRA_ACTION"
        private const val EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID"

        private const val EXTRA_IS_FLE_REVIEW = "EXTRA_IS_FLE_REVIEW"

        fun newSaveIntent(context: Context, notificationId: Int, vararg imageId: Int): Intent {
            return newActionIntent(context, ACTION_SAVE, notificationId, *imageId)
        }

        fun newReviewIntent(context: Context, notificationId: Int, isFleReview: Boolean, itemCount: Int): Intent {
            // Built through newActionIntent with no ids, so review intents carry an empty
            // EXTRA_IMAGE_IDS array.
            return newActionIntent(context, ACTION_REVIEW, notificationId)
                    .putExtra(EXTRA_IS_FLE_REVIEW, isFleReview)
                    .putExtra(EXTRA_IMAGE_COUNT, itemCount)
        }

        fun newSkipIntent(context: Context, notificationId: Int): Intent {
            return Intent(context, NotificationActionReceiver::class.java)
                    .setAction(ACTION_SKIP)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

        fun newDeleteIntent(context: Context, action: String): Intent {
            return Intent(context, NotificationActionReceiver::class.java)
                    .setAction(ACTION_DELETE)
                    .putExtra(EXTRA_ACTION, action)
        }

        /**
         * Shared by save and review: sets the explicit receiver component, the action, the image
         * id array and the notification id to cancel.
         */
        private fun newActionIntent(context: Context, action: String, notificationId: Int, vararg imageId: Int): Intent {
            return Intent(context, NotificationActionReceiver::class.java)
                    .setAction(action)
                    .putExtra(EXTRA_IMAGE_IDS, imageId)
                    .putExtra(EXTRA_NOTIFICATION_ID, notificationId)
        }

    }
}
