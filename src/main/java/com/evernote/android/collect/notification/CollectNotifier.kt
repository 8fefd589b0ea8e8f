/*
 * Builds and posts the Collect notifications: a first-run prompt, a multi-image prompt and a
 * single-image prompt with a preview picture. It also builds a progress notification that it
 * returns to the caller rather than posting. Each show method starts from createBuilder and
 * attaches PendingIntents that target NotificationActionReceiver or the gallery activity. It then
 * passes the builder to decorateNotification, which adds the logo and builds it, and posts the
 * result under one shared notification id. Because every posted notification uses that id, a newer
 * one replaces an older one, and cancelNotification removes whichever is showing.
 */
package com.evernote.android.collect.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.CollectStorage
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.availability.AppAdapter
import com.evernote.android.collect.gallery.CollectGalleryActivity
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.obnevio.voicenote.R
import logging.core.Logger
import java.util.Random

open class CollectNotifier(
        private val context: Context,
        private val config: AppAdapter,
        private val prefs: CollectStorage) {
    private val pluralsFormatter: PluralFormatter
    private val random = Random()
    /**
     * Decoded from the vector logo on first use in decorateNotification and reused afterwards; a
     * missing drawable throws Resources.NotFoundException at that point, not at construction.
     */
    private val logoBitmap by lazy {
        ContextCompat.getDrawable(context, R.drawable.collect_vd_elephant_logo)?.toBitmap()
                ?: throw Resources.NotFoundException(
                        "Could not find drawable resource with id: " + R.drawable.collect_vd_elephant_logo)
    }

    init {

        // Resolved once at construction; createBuilder relies on it for the multi-image title.
        val provider = ComponentResolver.get(context, PluralsProvider::class.java)
        pluralsFormatter = provider.formatter
    }

    /**
     * The action string becomes the analytics label that NotificationActionReceiver.onDelete
     * reports with dismiss_swipe when the notification is swiped away.
     */
    private fun cancelNotificationAndDeletePending(action: String): PendingIntent {
        val deleteIntent = NotificationActionReceiver.newDeleteIntent(context, action)
        // A fresh random request code keeps this PendingIntent from matching an earlier one with
        // the same action, since with flags 0 Android would hand back the existing one with its
        // old extras.
        return PendingIntent.getBroadcast(context, nextRandomInt(), deleteIntent, 0)
    }

    /**
     * Callers pass -1 when no single image is targeted; CLEAR_TOP clears activities above an
     * existing gallery instance in its task instead of stacking a new one.
     */
    private fun galleryPendingIntent(imageId: Int): PendingIntent {
        val intent = CollectGalleryActivity.IntentBuilder(context, "notification")
                .also {
                    it.withImageId(imageId)
                }.build().apply {
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
        return PendingIntent.getActivity(context, nextRandomInt(), intent, 0)
    }

    /**
     * On releases before N, hides the framework view named right_icon in each non-null content
     * view. getIdentifier returns 0 when the platform lacks that id, and nothing is hidden then.
     * Any exception is logged and the built notification is still returned.
     */
    private fun decorateNotification(builder: NotificationCompat.Builder): Notification {
        builder.setLargeIcon(logoBitmap)

        val notification = builder.build()
        try {
            val androidVersion = Build.VERSION.SDK_INT
            if (androidVersion < Build.VERSION_CODES.N) {
                val systemId = context.resources.getIdentifier("right_icon", "id", "android")
                if (systemId != 0) {
                    notification.contentView?.setViewVisibility(systemId, View.INVISIBLE)
                    notification.headsUpContentView?.setViewVisibility(systemId, View.INVISIBLE)
                    notification.bigContentView?.setViewVisibility(systemId, View.INVISIBLE)
                }
            }
        } catch (e: Exception) {
            Logger.logThrowable(Log.ERROR, null, e, null)
        }

        return notification
    }

    /**
     * Carries the notification id so the receiver can cancel it, plus the first-run flag and item
     * count that onReview uses for analytics.
     */
    private fun reviewPendingIntent(deliveryId: Int, isFleReview: Boolean, itemCount: Int): PendingIntent {
        val intent = NotificationActionReceiver
                .newReviewIntent(context, deliveryId, isFleReview, itemCount)
        return PendingIntent.getBroadcast(context, nextRandomInt(), intent, 0)
    }

    private fun savePendingIntent(notificationId: Int, vararg imageId: Int): PendingIntent {
        val intent = NotificationActionReceiver.newSaveIntent(context, notificationId, *imageId)
        return PendingIntent.getBroadcast(context, nextRandomInt(), intent, 0)
    }

    /**
     * FLE notifications use a fixed title and ignore count. Otherwise the plural title is
     * formatted with N replaced by count, so a count of 3 yields the plural form for three. Every
     * builder uses channel collectId, auto-cancels on tap and stays local to this device.
     */
    private fun createBuilder(count: Int, isFle: Boolean): NotificationCompat.Builder {
        val title = if (isFle) {
            context.getString(R.string.collect_notification_fle_title)
        } else {
            pluralsFormatter
                    .format(R.string.collect_notification_title, "N", count.toString()).toString()
        }

        val contentText = context.getString(R.string.collect_notification_message)

        return NotificationCompat.Builder(context, "collectId")
                .setContentTitle(title)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.collect_ic_notification)
                .setShowWhen(false)
                .setColor(ContextCompat.getColor(context, R.color.accent_green))
                .setLocalOnly(true)
    }

    private fun logNotificationShown(count: Int) {
        CollectManager.getInstance()
                .trackEvent(CollectAnalyticsEvent("collect", "notification", "shown", count.toLong()))
    }

    private fun nextRandomInt(): Int {
        return random.nextInt()
    }

    private fun postNotification(notification: Notification, notificationId: Int) {
        NotificationManagerCompat.from(context).notify(notificationId, notification)
    }

    fun cancelNotification() {
        NotificationManagerCompat.from(context).cancel(SHOW_COLLECT_NOTIFICATION_ACTION_REQUEST_CODE)
    }

    /**
     * Ongoing and alert-once, so repeated updates with new progress stay silent. When
     * indeterminate is true no progress bar is set at all, and progress and max are ignored.
     */
    fun createProgressNotification(
        progress: Int,
        max: Int,
        indeterminate: Boolean
    ): Notification {
        val builder = NotificationCompat.Builder(context, "collectId")
            .setContentTitle(context.getString(R.string.collect_notification_progress_title))
            .setSmallIcon(R.drawable.collect_ic_notification)
            .setLocalOnly(true)
            .setOngoing(true)
            .setShowWhen(false)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setPriority(Notification.VISIBILITY_PRIVATE.dec())

        return if (!indeterminate) {
            builder.setProgress(max, progress, false).build()
        } else {
            builder.build()
        }
    }

    fun showFleNotification() {
        val notificationId = SHOW_COLLECT_NOTIFICATION_ACTION_REQUEST_CODE

        val contentIntent = galleryPendingIntent(-1)
        // The count 10 has no effect because the FLE branch of createBuilder uses a fixed title.
        val builder = createBuilder(10, true)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))

        val skipTitle = context.getString(R.string.collect_skip)
        // Skip carries only the notification id; onSkip turns Collect off.
        val skipIntent = NotificationActionReceiver.newSkipIntent(context, notificationId)
        val skipPending = PendingIntent.getBroadcast(context, nextRandomInt(), skipIntent, 0)

        // Learn more reuses the review intent with isFleReview true, so onReview opens the gallery
        // and logs accept instead of a review count.
        postNotification(
                decorateNotification(
                        builder.setContentIntent(contentIntent)
                                .addAction(0, skipTitle, skipPending)
                                .addAction(
                                        0,
                                        context.getString(R.string.collect_learn_more),
                                        reviewPendingIntent(notificationId, true, 0))
                                .setDeleteIntent(cancelNotificationAndDeletePending("fle_notification"))
                                .setStyle(style)),
                notificationId)
        CollectManager.getInstance()
                .trackEvent(CollectAnalyticsEvent(action = "fle_notification", label = "shown"))

        // Incremented only after posting, counting how often the first-run prompt was shown.
        prefs.notificationFleCount = prefs.notificationFleCount + 1
    }

    fun showImagesNotification(images: Collection<CollectImage>) {
        val notificationId = SHOW_COLLECT_NOTIFICATION_ACTION_REQUEST_CODE
        val size = images.size

        val contentIntent = galleryPendingIntent(-1)
        val builder = createBuilder(size, false)
        val style = NotificationCompat.BigTextStyle()
                .bigText(context.getString(R.string.collect_notification_message))

        builder.setContentIntent(contentIntent)
                .addAction(
                        0,
                        context.getString(R.string.collect_preview),
                        reviewPendingIntent(notificationId, false, size))

        val saveTitle = context.getString(R.string.collect_save)
        // Copies ids in the collection's iteration order; an empty collection yields an empty
        // array, which onSave only logs.
        var index = 0
        val ids = IntArray(images.size).apply {
            images.forEach {
                this[index] = it.id
                index++
            }
        }

        postNotification(
                decorateNotification(
                        builder.addAction(
                                0,
                                saveTitle,
                                savePendingIntent(notificationId, *ids))
                                .setDeleteIntent(cancelNotificationAndDeletePending("notification"))
                                .setStyle(style)),
                notificationId)
        logNotificationShown(size)
    }

    fun showSingleImageNotification(image: CollectImage) {
        val notificationId = SHOW_COLLECT_NOTIFICATION_ACTION_REQUEST_CODE
        val imageId = image.id

        // Passes Int.MAX_VALUE for both size bounds when loading the expanded picture.
        val bitmap = CollectManager.getInstance().bitmapCache.loadBitmap(image, Int.MAX_VALUE, Int.MAX_VALUE)

        // Tapping the body opens the gallery on this exact image rather than -1.
        val pendingIntent = galleryPendingIntent(imageId)
        val builder = createBuilder(1, false)
        val style = NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                .setSummaryText(context.getString(R.string.collect_notification_message))

        builder.setContentIntent(pendingIntent)
                .addAction(
                        0,
                        context.getString(R.string.collect_preview),
                        reviewPendingIntent(notificationId, false, 1))
                .addAction(
                        0,
                        context.getString(R.string.collect_save),
                        savePendingIntent(notificationId, imageId))

                .setDeleteIntent(cancelNotificationAndDeletePending("notification"))
                .setStyle(style)

        postNotification(decorateNotification(builder), notificationId)
        logNotificationShown(1)
    }

    companion object {
        /**
         * Shared id for every posted Collect notification; the receiver cancels by it through
         * EXTRA_NOTIFICATION_ID.
         */
        private const val SHOW_COLLECT_NOTIFICATION_ACTION_REQUEST_CODE = 73902
    }
}
