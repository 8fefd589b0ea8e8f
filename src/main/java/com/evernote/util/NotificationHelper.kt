/*
 * Static companion methods post, route and cancel the app's Android notifications, and a job class
 * shows a message card notification later through the same helpers. A reminder notification uses
 * the note GUID's hashCode as both its notification id and its PendingIntent request code, so the
 * show, cancel and update calls must derive the same key from the same GUID. Cancelling first
 * probes with FLAG_NO_CREATE and only then tears down the related show, clear, done and delay
 * intents. Account-scoped notifications get their id shifted by offsetNotificationId, and
 * setNotificationIntents reroutes both dismiss and tap through MessageReceiver. The companion
 * shares two pieces of state: a map of saved reminder extras, locked on itself, and the timestamp
 * that limits progress updates to one per 500 ms.
 */
package com.evernote.util

import com.evernote.util.SystemUtils as StorageUtil
import com.evernote.util.AppLocator as GlobalServices
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.android.job.Job
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.billing.BillingException as ENPurchaseServiceException
import com.evernote.bezier.ClientUtils
import com.evernote.client.AbstractAccount
import com.evernote.client.AccountUtils
import com.evernote.client.ReminderService
import com.evernote.client.analytics.EventTracker2
import com.evernote.messages.MessageCard
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageReceiver
import androidx.core.app.NotificationManagerCompat as CompatNotificationManager
import com.evernote.notifications.ENNotificationsBuilder
import com.evernote.logging.tagged.TaggedLogger as Logger
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.helper.BootstrapProfileManager
import com.evernote.ui.landing.LandingActivityV7
import com.obnevio.voicenote.R
import java.util.Date
import java.util.HashMap

class NotificationHelper {

    fun notifyWorkspaceUploadFailure(notebookGuid: String?) {
        log.warn("notifyWorkspaceUploadFailure()::notebookGuid=$notebookGuid", null)
    }

    /**
     * Background job from the android-job library. It reads the notification type from the
     * "notification_id" extra and hands all extras to showOrdinalNotification. A missing extra
     * gives -1, which matches no case. The job reports SUCCESS even when nothing was shown.
     */
    class NotificationJob : Job() {

        override fun onRunJob(params: Job.Params): Job.Result {
            val extras = params.extras
            showOrdinalNotification(
                    context,
                    extras.getInt("notification_id", -1),
                    extras)
            return Job.Result.SUCCESS
        }
    }

    companion object {

        /**
         * Pending intent ids of shown reminders, keyed by notification id.
         */
        private val pendingBundles = HashMap<Int, Bundle>()

        /**
         * Time of the last progress notification update.
         */
        private var lastTickerTimeMillis = 0L
        private val log = Logger(NotificationHelper::class.java.simpleName, null)

        @JvmStatic
        fun releaseNotifications() {

        }

        @JvmStatic
        fun syncNotificationState(context: Context) {
            if (GlobalServices.accountManager().hasAccount()) {
                AppPrefs.quickNoteNotification.get()
            }
        }

        /**
         * Cancels by the exact id given. For a notification that showNotification posted with an
         * account, pass the id after offsetNotificationId, because that is the id
         * NotificationManager received.
         */
        @JvmStatic
        fun cancelNotification(context: Context, id: Int) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(id)
        }

        @JvmStatic
        fun flushNotifications() {

        }

        /**
         * Replaces the notification's delete intent with a broadcast to MessageReceiver, and does
         * the same for its content intent when one is set. The app therefore sees both dismiss and
         * tap, and the original tap intent travels along in the CONTENT_TAP extra.
         */
        @JvmStatic
        fun setNotificationIntents(context: Context, account: AbstractAccount?,
                                   id: Int, notification: Notification) {
            val intent = Intent(context, MessageReceiver::class.java)
            intent.action = "com.obnevio.voicenote.action.NOTIFICATION_ACTION"
            // The dismiss:<id> data URI makes each notification's intent distinct under
            // Intent.filterEquals. Without it, PendingIntents sharing request code 0 for different
            // ids would collapse into one.
            intent.data = Uri.parse("dismiss:$id")
            GlobalServices.accountManager().putAccountExtra(intent, account)
            // The PendingIntent records the intent as it is at this moment, so the delete intent
            // keeps the dismiss URI even though the same Intent object is changed below.
            notification.deleteIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            val contentTap = notification.contentIntent
            if (contentTap != null) {
                intent.putExtra("CONTENT_TAP", contentTap)
                // A fresh URI with the current millis as fragment separates the tap intent from
                // the dismiss intent and from earlier taps. For example, id 7 gives
                // content:7#<millis>.
                intent.data = Uri.fromParts("content", id.toString(), System.currentTimeMillis().toString())
                notification.contentIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
            }
        }

        @JvmStatic
        fun showNotification(context: Context, account: AbstractAccount?,
                             id: Int, notification: Notification) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The offset id goes into the dismiss and tap URIs, and notify below is called with
            // the same offset id.
            val nid = offsetNotificationId(account, id)
            setNotificationIntents(context, account, nid, notification)
            nm.notify(nid, notification)
        }

        /**
         * Takes the account from the job extras, falling back to the active account. Only type 40
         * is handled, and a missing notificationOrdinal (-1) does nothing.
         */
        @JvmStatic
        protected fun showOrdinalNotification(context: Context, type: Int, extras: PersistableBundleCompat) {
            val account = (GlobalServices.accountManager().getAccountFor(extras)
                    ?: GlobalServices.accountManager().activeAccount)
            when (type) {
                40 -> {
                    val ordinal = extras.getInt("notificationOrdinal", -1)
                    if (ordinal >= 0) {
                        try {
                            // The ordinal indexes the MessageType declaration order, so reordering
                            // that enum changes which card a stored ordinal shows.
                            MessageManager.getInstance2().showNotification(account, MessageCard.MessageType.values()[ordinal])
                        } catch (e: Exception) {
                            // the ordinal may not match a known message type
                            log.debug("Failed to show notification, ordinal $ordinal - $e", null)
                        }

                    }
                }
            }
        }

        /**
         * Builds a free-space message, then posts an auto-cancelling notification on the error
         * channel.
         */
        @JvmStatic
        fun showLowStorageNotification(context: Context) {
            val title = context.getString(R.string.notification_insufficient_storage_title)
            var message = ""
            try {
                // Both sizes are divided by 1048576, and the fallback formats label the results as
                // MB.
                val totalK = StorageUtil.getTotalStorage().toFloat() / (1024 * 1024)
                val availableK = StorageUtil.getAvailableStorage() / (1024 * 1024)
                var totalString: String? = null

                var isGb = false
                // A total above 1024 is shown in GB as totalK / 1024 with two decimals. For
                // example, totalK 3072 and availableK 500 give the fallback text "500 MB out of
                // 3.00 GB available."
                if (totalK > 1024) {
                    totalString = context.resources?.getString(R.string.notification_insufficient_space_size_gb)
                    // The literal format is used only when resources is null.
                    message = String.format(totalString ?: "%d MB out of %.2f GB available.", availableK.toLong(), totalK / 1024)
                    isGb = true
                }

                // isGb keeps this MB branch from overwriting the GB text set above.
                if (!isGb) {
                    totalString = context.resources?.getString(R.string.notification_insufficient_space_size_mb)
                    message = String.format(totalString ?: "%d MB out of %d MB available.", availableK.toLong(), totalK.toLong())
                }
            } catch (e: Exception) {
                // Any failure leaves message empty, and the notification is still posted with only
                // the title.
                log.error("getMemorySizeString", e)
            }

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val senderIntent = Intent("com.obnevio.voicenote.action.DUMMY_ACTION")
            // The content intent is an implicit broadcast of the DUMMY_ACTION action;
            // setAutoCancel removes the notification when it is tapped.
            val sender = PendingIntent.getBroadcast(context, 0, senderIntent, 0)
            val builder = ENNotificationsBuilder(context)
            builder.useErrorChannel()
            val notification = builder
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(sender)
                    .setSmallIcon(R.drawable.ic_notification_normal)
                    .setWhen(System.currentTimeMillis())
                    .setLights(-0xff0100, 300, 1000)
                    .setAutoCancel(true)
                    .build()
            // FLAG_SHOW_LIGHTS is added after build so the LED colour and the 300 ms on / 1000 ms
            // off timing set above take effect.
            notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS

            // Fixed id 2, so a later low-storage notification replaces the earlier one instead of
            // stacking.
            nm.notify(2, notification)
        }

        /**
         * Logs the caller, then after 400 ms sends a local broadcast with action
         * AuthErrorBroadcastId carrying the account extra. Only receivers registered with
         * LocalBroadcastManager in this process see it. A null context is only logged, and that
         * happens when the delayed task runs.
         */
        private fun dispatchAuthErrorBroadcast(caller: String, context: Context?,
                                               account: AbstractAccount?) {

            fun dispatchAuthErrorLocalBroadcast() {
                val jigs = (context)
                if (jigs != null) {
                    val intent = Intent("AuthErrorBroadcastId")
                    GlobalServices.accountManager().putAccountExtra(intent, account)
                    LocalBroadcastManager.getInstance(jigs).sendBroadcast(intent)
                } else {
                    log.warn("dispatchAuthErrorLocalBroadcast - context is null; unable to send broadcast", null)
                }
            }

            log.debug("dispatchAuthErrorLocalBroadcast - caller = $caller", null)
            ThreadHelper.runAfterDelay(400L, true, Runnable {
                dispatchAuthErrorLocalBroadcast()
            })
        }

        /**
         * The account must be non-null, because account!! throws NullPointerException otherwise.
         * When BootstrapProfileManager reports the option flag for this user id (the log text
         * calls this a willing logout), the method returns before any broadcast. Otherwise it ends
         * in the delayed auth-error broadcast.
         */
        @JvmStatic
        fun notifyAuthError(context: Context, account: AbstractAccount?) {

            log.debug("notifyAuthError/AUTH_ERROR_ID - called " + ErrorReporter.getStackTraceString(4, true), null)
            val userIdValue = account!!.userId
            if (BootstrapProfileManager.getInstance().getOptionFlag(userIdValue)) {
                log.debug("notifyAuthError/AUTH_ERROR_ID - User logged out willingly. Do not notify.", null)
                return
            }

            val intent = Intent(context, LandingActivityV7::class.java)
            intent.putExtra("reauth", true)
            intent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"

            val title = context.getString(R.string.notification_auth_error_title)
            val body = context.getString(R.string.notification_auth_error_msg)

            // - dispatch local broadcast
            dispatchAuthErrorBroadcast("notifyAuthError", context, account)
        }

        /**
         * Unlike notifyAuthError, this skips the option-flag check and accepts a null account,
         * which is passed straight to putAccountExtra in the broadcast.
         */
        @JvmStatic
        fun notifyAuthRevokedFromServer(context: Context, account: AbstractAccount?) {

            log.debug("notifyAuthRevokedFromServer/AUTH_ERROR_WITH_MSG - called", null)
            val title = context.getString(R.string.invalid_auth_password_expired_non_en)
            val body = context.getString(R.string.invalid_auth_password_expired)

            val intent = Intent(context, LandingActivityV7::class.java)
            intent.putExtra("reauth", true)
            intent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"

            dispatchAuthErrorBroadcast("notifyAuthRevokedFromServer", context, account)
        }

        @JvmStatic
        fun notifyInsufficientStorage() {
            log.error("notifyInsufficientStorage() - warn that data space is too low.  space=" +
                    StorageUtil.getAvailableStorage(), null)
        }

        /**
         * Acts only when the session cannot upload large notes. It then records the upgrade
         * tracker preference and builds a tier carousel intent. Premium sessions pass PREMIUM as
         * the level argument; all others pass null.
         */
        @JvmStatic
        fun notifyNoteSizeExceeded(context: Context, account: AbstractAccount) {
            val title = context.getString(R.string.notification_note_size_title)
            val message: String

            if (!account.sessionInfo.canUploadLargeNotes()) {
                ClientUtils.savePreference(context, "notifyNoteSizeExceeded", "action.tracker.upgrade_to_premium")
                message = context.getString(R.string.notification_note_size_msg)

                val landingActivityIntent = TierCarouselActivity.buildCarouselIntent(
                        account, context, account.sessionInfo.isPremium,
                        if ((account.sessionInfo.isPremium)) ServiceLevel.PREMIUM else null,
                        "ctxt_note_size_exceeded_notification")


                landingActivityIntent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"
            }

        }

        /**
         * Returns early for business accounts, whether the level argument or the session flag says
         * so; a null level continues. For any level other than PREMIUM, it saves the upgrade
         * tracker preference and builds a carousel intent that highlights QUOTA_LEVEL.
         */
        @JvmStatic
        fun notifyQuotaExceeded(context: Context, account: AbstractAccount,
                                quota: Int, nearQuota: Int, level: ServiceLevel?) {
            if (level === ServiceLevel.BUSINESS) {
                return
            }

            if (account.sessionInfo.isBusiness) {
                log.warn("notifyQuota(): user is business, returning..", null)
                return
            }

            // quota fills the title's format argument as a string, so 80 becomes "80".
            val title = context.getString(R.string.notification_over_quota_title, quota.toString())
            val message: String

            if (level !== ServiceLevel.PREMIUM) {
                val landingMsgCardId = ""

                ClientUtils.savePreference(context, "notifyToIncreaseQuota", "action.tracker.upgrade_to_premium")
                message = context.getString(R.string.notification_over_quota_msg)
                // landingMsgCardId is always empty here, so the context is
                // ctxt_nearquota_notification_over followed by nearQuota. For example, nearQuota
                // 90 gives ctxt_nearquota_notification_over90.
                val landingActivityIntent = TierCarouselActivity.buildCarouselIntent(
                        account, context, true,
                        ServiceLevel.PREMIUM, if (TextUtils.isEmpty(landingMsgCardId)) "ctxt_nearquota_notification_over$nearQuota" else landingMsgCardId
                )

                TierCarouselActivity.addHighlightedFeature(landingActivityIntent,
                        "QUOTA_LEVEL")

                landingActivityIntent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"
            }
        }


        /**
         * Chooses strings by the billing error code. Ordinals 1 and 2 return right after picking
         * their already-premium or billing-incomplete strings, so no carousel intent is built for
         * them. Any other code, or any other exception type, falls through to the purchase-failed
         * text and the carousel intent.
         */
        @JvmStatic
        fun notifyPurchaseFailure(context: Context, account: AbstractAccount?, e: Exception) {
            val title: String
            val message: String
            if (e is ENPurchaseServiceException) {
                // Ordinals follow the declaration order of the error code enum, so reordering it
                // changes which branch runs.
                val ordinal = e.errorCode.ordinal
                if (ordinal == 1) {
                    title = context.getString(R.string.already_premium_title)
                    message = context.getString(R.string.already_premium_text)
                    return
                }
                if (ordinal == 2) {
                    title = context.getString(R.string.billing_incomplete_title)
                    message = context.getString(R.string.billing_incomplete_msg)
                    return
                }
                title = context.getString(R.string.purchase_fail_title)
                message = context.getString(R.string.purchase_fail_text)
            } else {
                title = context.getString(R.string.purchase_fail_title)
                message = context.getString(R.string.purchase_fail_text)
            }

            // A null account counts as not premium, so the carousel gets false and a null level.
            val isPremium = account != null && account.sessionInfo.isPremium

            val landingActivityIntent = TierCarouselActivity.buildCarouselIntent(
                    account, context, isPremium,
                    if (isPremium) ServiceLevel.PREMIUM else null,
                    "ctxt_purchase_failed_notification")
            landingActivityIntent.action = "com.obnevio.voicenote.action.DUMMY_ACTION"

        }

        @JvmStatic
        fun notifyNotebookUploadFailure(notebookGuid: String?) {
            log.warn("notifyNotebookUploadFailure()::notebookGuid=$notebookGuid", null)
        }

        @JvmStatic
        fun notifyUpload(account: AbstractAccount, context: Context, title: String?, noteGuid: String?,
                          linkedNotebookGuid: String?) {
            log.info("notifyUpload()::noteGuid=" + noteGuid +
                    "::linkedNotebookGuid=" + linkedNotebookGuid, null)
        }

        /**
         * Cancels a reminder posted by showReminderNotification, keyed by the GUID's hashCode.
         * FLAG_NO_CREATE returns null instead of creating an intent, so the pending intents are
         * torn down only if the show intent still exists. The notification itself is cancelled
         * either way.
         */
        @JvmStatic
        fun cancelReminderNotification(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, extras: Bundle?) {
            // A null or empty GUID does nothing. After this check, noteGuid is smart-cast to
            // non-null.
            if (noteGuid.isNullOrEmpty()) {
                return
            }

            // The probe matches only on the same request code and an equal intent (action, data
            // and component; extras do not count). It must therefore build the intent the same way
            // showReminderNotification did.
            val showNotificationIntent = createShowPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), PendingIntent.FLAG_NO_CREATE, null)
            if (showNotificationIntent != null) {
                cancelPendingIntents(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), extras)
            }
            CompatNotificationManager.from(Evernote.getAppContext())
                    .cancel(noteGuid.hashCode())
        }

        /** Posts the note's reminder under the note's id; a tap goes to ReminderService to show the note. */
        @JvmStatic
        fun showReminderNotification(account: AbstractAccount, noteGuid: String, linkedNotebookGuid: String?, dueDate: Date) {
            // The channel id carries the account key, so each account's reminders use their own
            // channel.
            val context = Evernote.getAppContext()
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing show intent with this
            // hashCode, so repeating a reminder reuses one PendingIntent.
            val notification = ENNotificationsBuilder(context)
                    .setChannelId("remindersId" + AccountUtils.getAccountKey(account))
                    .setContentTitle(account.noteHelper().getNoteTitle(noteGuid, linkedNotebookGuid != null))
                    .setContentText(java.text.DateFormat.getDateTimeInstance().format(dueDate))
                    .setContentIntent(createShowPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), PendingIntent.FLAG_UPDATE_CURRENT, null))
                    .build()
            // Posting under the same hashCode replaces an earlier reminder for this note.
            CompatNotificationManager.from(context).notify(noteGuid.hashCode(), notification)
        }

        @JvmStatic
        fun isNotificationEnabled(): Boolean {
            return AppPrefs.quickNoteNotification.get()
        }

        @JvmStatic
        fun ensureNotificationChannels() {
        }

        @JvmStatic
        val isNotificationBlocked: Boolean
            get() = false

        @JvmStatic
        fun initNotificationChannels() {
        }

        @JvmStatic
        fun isSupported(): Boolean {
            return true
        }

        /**
         * Builds the ReminderService request flagged REMINDER_USER_DELAY_ONE_HOUR and wraps it for
         * StartReminderServiceReceiver. It returns a broadcast PendingIntent with the caller's
         * request code and flags. With FLAG_NO_CREATE, the result is null when no matching intent
         * exists.
         */
        private fun createDelayPendingIntent(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, id: Int, flags: Int, extras: Bundle?): PendingIntent? {
            val intent = Intent(Evernote.getAppContext(), ReminderService::class.java)
            GlobalServices.accountManager().putAccountExtra(intent, account)
            intent.putExtra("REMINDER_USER_DELAY_ONE_HOUR", true)
            intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
            intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid)
            val proxyIntent = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
            return PendingIntent.getBroadcast(Evernote.getAppContext(), id, proxyIntent, flags)
        }

        /**
         * Same construction as the delay intent, but flagged REMINDER_USER_SHOW_NOTE. Callers use
         * it both to create (FLAG_UPDATE_CURRENT) and to probe (FLAG_NO_CREATE).
         */
        private fun createShowPendingIntent(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, id: Int, flags: Int, extras: Bundle?): PendingIntent? {
            val intent = Intent(Evernote.getAppContext(), ReminderService::class.java)
            GlobalServices.accountManager().putAccountExtra(intent, account)
            intent.putExtra("REMINDER_USER_SHOW_NOTE", true)
            intent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
            intent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid)
            val proxyIntent = ReminderService.StartReminderServiceReceiver.wrapIntent(intent)
            return PendingIntent.getBroadcast(Evernote.getAppContext(), id, proxyIntent, flags)
        }

        /**
         * The show intent is always probed and cancelled. The clear and done intents, and the
         * delay intent for task reminders, are cancelled only when the bundle holds their request
         * codes; -1 means absent.
         */
        @JvmStatic
        fun cancelPendingIntents(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, id: Int, extras: Bundle?) {
            // The remove is synchronized on the map itself, so any other access to pendingBundles
            // must lock on the same object. The saved entry is removed even when extras replaces
            // it below.
            var bundle: Bundle? = synchronized(pendingBundles) {
                pendingBundles.remove(id)
            }

            if (extras != null) {
                bundle = extras
            }

            // cancel the show note intent
            val showIntent = createShowPendingIntent(account, noteGuid, linkedNotebookGuid, id, PendingIntent.FLAG_NO_CREATE, null)
            if (showIntent != null) {
                showIntent.cancel()
                log.warn("ReminderUtil:cancelPendingIntent:show cancelled for " + noteGuid, null)
            }

            if (bundle != null) {
                // cancel the user cleared intent
                val clearId = bundle.getInt("EXTRA_REMINDER_CLEAR_PENDING_INTENT_ID", -1)
                if (clearId != -1) {
                    // The clear intent is built without a component, unlike the show and done
                    // intents. It has to match the intent it was created from, or FLAG_NO_CREATE
                    // will not find it.
                    val clearIntent = Intent()
                    clearIntent.putExtra("REMINDER_USER_CLEARED_NOTIFICATION", true)
                    GlobalServices.accountManager().putAccountExtra(clearIntent, account)
                    clearIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
                    clearIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid)
                    val proxyIntent = ReminderService.StartReminderServiceReceiver.wrapIntent(clearIntent)
                    val pendingIntent = PendingIntent.getBroadcast(Evernote.getAppContext(), clearId, proxyIntent, PendingIntent.FLAG_NO_CREATE)
                    if (pendingIntent != null) {
                        pendingIntent.cancel()
                        log.warn("ReminderUtil:cancelPendingIntent:clear cancelled for " + noteGuid, null)
                    }
                }

                // cancel the user did done intent
                val doneId = bundle.getInt("EXTRA_REMINDER_DONE_PENDING_INTENT_ID", -1)
                if (doneId != -1) {
                    val doneIntent = Intent(Evernote.getAppContext(), ReminderService::class.java)
                    GlobalServices.accountManager().putAccountExtra(doneIntent, account)
                    doneIntent.putExtra("REMINDER_USER_CLICKED_DONE", true)
                    doneIntent.putExtra("EXTRA_REMINDER_NOTE_GUID", noteGuid)
                    doneIntent.putExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID", linkedNotebookGuid)
                    val proxyIntent = ReminderService.StartReminderServiceReceiver.wrapIntent(doneIntent)
                    val pendingIntent = PendingIntent.getBroadcast(Evernote.getAppContext(), doneId, proxyIntent, PendingIntent.FLAG_NO_CREATE)
                    if (pendingIntent != null) {
                        pendingIntent.cancel()
                        log.warn("ReminderUtil:cancelPendingIntent:done cancelled for " + noteGuid, null)
                    }
                }

                // Check if we have intents for task reminders.
                val taskReminder = bundle.getBoolean("EXTRA_REMINDER_TYPE_FLAG")
                // A missing EXTRA_REMINDER_TYPE_FLAG reads as false, so the delay intent is then
                // left alone.
                if (taskReminder) {
                    // If this is a task we also need to cancel the delay intent.
                    val delayId = bundle.getInt("EXTRA_REMINDER_TASK_DELAY_PENDING_INTENT_ID", -1)
                    if (delayId != -1) {
                        val delayIntent = createDelayPendingIntent(account, noteGuid, linkedNotebookGuid, delayId, PendingIntent.FLAG_NO_CREATE, null)
                        if (delayIntent != null) {
                            delayIntent.cancel()
                            log.warn("ReminderUtil:cancelPendingIntent:delay cancelled for " + noteGuid, null)
                        }
                    }
                }
            }
        }

        /**
         * Works like cancelReminderNotification, but probes the delay intent rather than the show
         * intent to decide whether to run cancelPendingIntents.
         */
        @JvmStatic
        fun cancelReminder(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, extras: Bundle?) {
            if (noteGuid.isNullOrEmpty()) {
                return
            }

            val delayNotificationIntent = createDelayPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), PendingIntent.FLAG_NO_CREATE, null)
            if (delayNotificationIntent != null) {
                cancelPendingIntents(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), extras)
            }

            CompatNotificationManager.from(Evernote.getAppContext())
                    .cancel(noteGuid.hashCode())
        }

        @JvmStatic
        fun restoreNotifications() {

        }

        @JvmStatic
        fun clearAllNotifications() {

        }

        @JvmStatic
        fun resetNotifications() {

        }

        @JvmStatic
        fun onAppStart() {
        }

        /**
         * if given an account id for multi account, add userId offset to original id
         */
        @JvmStatic
        fun offsetNotificationId(account: AbstractAccount?, id: Int): Int {
            // Ids above 1000 are reported and reduced modulo 1000, so 1234 becomes 234, while
            // exactly 1000 is kept. With an account, 1000 × userId is added, so id 5 for user 42
            // gives 42005.
            var newId = id
            if (newId > 1000) {
                ErrorReporter.reportRuntimeException(IllegalArgumentException("must not have ids more than max: 1000"))
                newId %= 1000
            }
            return if (account != null) {
                newId + 1000 * account.userId
            } else newId
        }

        /**
         * Acts only when the show intent for this note's hashCode exists; it then cancels the
         * related pending intents with no extras, so only the saved bundle is consulted. A null
         * noteGuid throws at !!, and that, like any other exception here, is caught and logged.
         */
        @JvmStatic
        fun updateReminderNotification(account: AbstractAccount, noteGuid: String?, linkedNotebookGuid: String?, d: Date?) {
            try {
                val shouldUpdateNotification = createShowPendingIntent(account, noteGuid, linkedNotebookGuid, noteGuid!!.hashCode(),
                        PendingIntent.FLAG_NO_CREATE, null) != null
                if (!shouldUpdateNotification) {
                    return
                }
                cancelPendingIntents(account, noteGuid, linkedNotebookGuid, noteGuid.hashCode(), null)
            } catch (iae: Exception) {
                log.error("updateReminderNotification:", iae)
            }

        }

        /**
         * Returns null for BASIC. PRO and PREMIUM map to their own churn context and text, and
         * every other level, null included, uses the plus variants. The saw_upsell event is logged
         * before building, so it is recorded even if the caller never posts the result.
         */
        @JvmStatic
        fun createDowngradeNotification(account: AbstractAccount?, context: Context, downgradeServiceLevel: ServiceLevel?): Notification? {
            if (downgradeServiceLevel === ServiceLevel.BASIC) {
                return null
            }
            val landingMsgCardId = when (downgradeServiceLevel) {
                ServiceLevel.PRO -> "ctxt_professionalChurn_notification_expired"
                ServiceLevel.PREMIUM -> "ctxt_premiumChurn_notification_expired"
                else -> "ctxt_plusChurn_notification_expired"
            }
            val intent = TierCarouselActivity.buildCarouselIntent(account, context, true, downgradeServiceLevel, landingMsgCardId)

            val title = context.getString(R.string.subscription_downgrade_title)
            val message = if (downgradeServiceLevel === ServiceLevel.PRO) context.getString(R.string.pro_downgrade_text) else
                if (downgradeServiceLevel === ServiceLevel.PREMIUM) context.getString(R.string.premium_downgrade_text)
                else context.getString(R.string.plus_downgrade_text)
            EventTracker2.logEvent(EventTracker2.getInstance(), "saw_upsell", landingMsgCardId)
            val builder = ENNotificationsBuilder(context)
            builder.setActivityIntent(intent)
            return builder.setContentTitle(title)
                    .setContentText(message)
                    .build()
        }

        /**
         * Same shape as createDowngradeNotification, but returns null when the session is not
         * expiring, and uses the expiring contexts and ending texts.
         */
        @JvmStatic
        fun createEndingNotification(account: AbstractAccount, context: Context, endingServiceLevel: ServiceLevel?): Notification? {
            if (account.sessionInfo.isNotExpiring) {
                return null
            }
            val landingMsgCardId = when (endingServiceLevel) {
                ServiceLevel.PRO -> "ctxt_professionalChurn_notification_expiring"
                ServiceLevel.PREMIUM -> "ctxt_premiumChurn_notification_expiring"
                else -> "ctxt_plusChurn_notification_expiring"
            }
            val intent = TierCarouselActivity.buildCarouselIntent(account, context, true, endingServiceLevel, landingMsgCardId)

            val title = context.getString(R.string.notify_subscription_ending_title)
            val message = if (endingServiceLevel === ServiceLevel.PRO) context.getString(R.string.notify_pro_ending_text) else
                if (endingServiceLevel === ServiceLevel.PREMIUM) context.getString(R.string.notify_premium_ending_text)
                else context.getString(R.string.notify_plus_ending_text)
            EventTracker2.logEvent(EventTracker2.getInstance(), "saw_upsell", landingMsgCardId)
            val builder = ENNotificationsBuilder(context)
            builder.setActivityIntent(intent)
            return builder.setContentTitle(title)
                    .setContentText(message)
                    .build()
        }

        /**
         * One shared timestamp covers all types: any call within 500 ms of the last accepted one
         * returns without updating.
         */
        @JvmStatic
        fun showProgressNotification(context: Context,
                                     type: Int,
                                     tickerText: CharSequence,
                                     icon: Int,
                                     remaining: Int,
                                     total: Int,
                                     doneBytes: Int,
                                     totalBytes: Int) {
            val now = System.currentTimeMillis()
            // For example, if the last update was accepted at t=1000 ms, a call at 1400 returns,
            // while one at 1500 posts and becomes the new reference.
            if (now - lastTickerTimeMillis < 500) {
                return
            }

            lastTickerTimeMillis = now

            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notification = Notification()
            notification.contentIntent = PendingIntent.getBroadcast(context, 0,
                    Intent("com.obnevio.voicenote.action.DUMMY_ACTION"), 0)
            notification.icon = icon
            notification.tickerText = tickerText
            notification.`when` = System.currentTimeMillis()

            // Type 6 uses the subtask layout; every other type uses the plain multi-progress
            // layout.
            val remoteViews = when (type) {
                6 -> RemoteViews(context.packageName, R.layout.status_bar_multi_progress_subtask)
                else -> RemoteViews(context.packageName, R.layout.status_bar_multi_progress)
            }

            // The placeholders are filled by plain text replacement, so remaining 3 and total 10
            // put "3" and "10" into %1$s and %2$s.
            val message = context.getString(
                    when (type) {
                        5 -> R.string.multi_save
                        6 -> R.string.multi_download
                        else -> R.string.multi_generic
                    }).replace("%1\$s", remaining.toString()).replace("%2\$s", total.toString())

            remoteViews.setTextViewText(com.obnevio.voicenote.R.id.title, tickerText)
            remoteViews.setTextViewText(com.obnevio.voicenote.R.id.text, message)
            val descr = StorageUtil.formatBytes(doneBytes.toLong()) + " / " + StorageUtil.formatBytes(totalBytes.toLong())
            remoteViews.setTextViewText(R.id.progress_text, descr)
            // A determinate bar with totalBytes as its maximum and doneBytes as its progress.
            remoteViews.setProgressBar(R.id.progress, totalBytes, doneBytes, false)
            notification.contentView = remoteViews
            // type is also the notification id, so each type keeps one notification that is
            // updated in place.
            nm.notify(type, notification)
        }
    }
}
