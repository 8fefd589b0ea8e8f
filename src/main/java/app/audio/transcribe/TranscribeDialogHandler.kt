/*
 * Shows the transcription dialogs for this handler's base class: a transcription-stopped notice, a
 * no-quota prompt, a no-network toast and an unstable-network notice. Each dialog comes from
 * ApplyJoinDialogs.createConfirmDialog and is shown at once, with texts taken from the activity's
 * string resources. The no-quota path logs EventTracker2 events when the dialog is shown, when its
 * payment action runs and when QuotaContinueAction runs. It picks free-trial or time-used-up event
 * names from freeTrialExpired. Actions that do nothing use shared no-op Runnable singletons, and
 * transcribeLimitInMinutes is only handed to BaseDialogHandler.
 */
package app.audio.transcribe

import android.app.Activity
import android.text.TextUtils
import android.widget.Toast
import app.audio.transcribe.dialog.BaseDialogHandler
import com.evernote.client.analytics.EventTracker2
import com.evernote.analytics2.AnalyticsKey
import com.evernote.util.ToastUtils
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import com.obnevio.wallet.TranscriptionsPaymentActivity

class TranscribeDialogHandler(transcribeLimitInMinutes: Int) : BaseDialogHandler(transcribeLimitInMinutes) {
    override fun onCancelled(activity: Activity) {}

    /**
     * Shared Runnable that does nothing, handed to the stopped dialog as its action; the private
     * constructor limits it to the single sInstance.
     */
    private class StoppedNoOpAction private constructor() : Runnable {
        override fun run() {}

        companion object {
            private val sInstance: StoppedNoOpAction = StoppedNoOpAction()

            fun getInstance(): StoppedNoOpAction {
                return sInstance
            }
        }
    }

    /**
     * Same no-op singleton pattern as StoppedNoOpAction, used by the unstable-network dialog.
     */
    private class NoNetworkNoOpAction private constructor() : Runnable {
        override fun run() {}

        companion object {
            private val sInstance: NoNetworkNoOpAction = NoNetworkNoOpAction()

            fun getInstance(): NoNetworkNoOpAction {
                return sInstance
            }
        }
    }

    /**
     * Logs the continue event of a no-quota dialog: the free-trial label when freeTrialExpired is
     * true, otherwise the time-used-up label, with the note id attached.
     */
    class QuotaContinueAction(
        freeTrialExpired: Boolean,
        noteId: String?
    ) : Runnable {
        private val mFreeTrialExpired: Boolean

        private val mNoteId: String?
        override fun run() {
            if (mFreeTrialExpired) {
                // Category, action and label go in both as arguments and as map entries, next to
                // the note id.
                EventTracker2.trackEvent(
                    "audionote", "recording", "asr_free_trial_popup_continue",
                    HashMap<String, String>().also { map ->
                        map["category"] = "audionote"
                        map["action"] = "recording"
                        map["label"] = if (TextUtils.isEmpty("asr_free_trial_popup_continue"))
                            " "
                        else
                            "asr_free_trial_popup_continue"
                        // TextUtils.isEmpty treats null as empty, so a null or empty id is sent as
                        // a single space and the !! only runs on a non-empty id.
                        map[AnalyticsKey.NOTE_ID.readableName] =
                            if (TextUtils.isEmpty(mNoteId)) " " else mNoteId!!
                    })
            } else {
                EventTracker2.trackEvent(
                    "audionote", "recording", "asr_time_useup_continue",
                    HashMap<String, String>().also { map ->
                        map["category"] = "audionote"
                        map["action"] = "recording"
                        map["label"] = if (TextUtils.isEmpty("asr_time_useup_continue"))
                            " "
                        else
                            "asr_time_useup_continue"
                        map[AnalyticsKey.NOTE_ID.readableName] =
                            if (TextUtils.isEmpty(mNoteId)) " " else mNoteId!!
                    })
            }
        }

        /**
         * Copies the constructor parameters into the private fields that run() reads.
         */
        init {
            mFreeTrialExpired = freeTrialExpired
            mNoteId = noteId
        }
    }

    /**
     * Builds the stop message from one format string, filling in either a minute count or the raw
     * text with the seconds unit, and shows a confirm dialog.
     */
    override fun showStoppedDialog(activity: Activity, timeMillis: String) {
        val message = try {
            // The parsed value is divided by 60 to get minutes, so the code treats it as seconds.
            // Example: "150" gives 2 minutes by integer division, "45" gives 0 and falls back to
            // "45" with the seconds unit, and a non-numeric string throws in toLong and is shown
            // as seconds by the catch.
            val limitMinutes: Long = timeMillis.toLong() / 60
            if (limitMinutes > 0) {
                String.format(
                    activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                    limitMinutes, activity.getString(R.string.units_minutes)
                )
            } else {
                String.format(
                    activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                    timeMillis, activity.getString(R.string.units_seconds)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            String.format(
                activity.getString(R.string.dialog_transcribe_stopped_message_rt),
                timeMillis, activity.getString(R.string.units_seconds)
            )
        }
        // Passes an empty second label and a null second action; the first action is the shared
        // no-op StoppedNoOpAction.
        val dialog = ApplyJoinDialogs.createConfirmDialog(
            activity,
            activity.getString(R.string.dialog_transcribe_stopped_title), message,
            activity.getString(R.string.dialog_transcribe_stopped_btn_ok), "",
            StoppedNoOpAction.getInstance(), null
        )
        dialog.show()
    }

    /**
     * Logs a shown event first, then builds the dialog, with texts and event names chosen by
     * freeTrialExpired: free-trial variants when it is true, time-used-up variants otherwise.
     */
    override fun showNoQuotaDialog(
        activity: Activity,
        noteId: String?,
        freeTrialExpired: Boolean
    ) {
        if (freeTrialExpired) {
            EventTracker2.trackEvent(
                "audionote", "recording", "asr_free_trial_popup",
                HashMap<String, String>().also { map ->
                    map["category"] = "audionote"
                    map["action"] = "recording"
                    map["label"] =
                        if (TextUtils.isEmpty("asr_free_trial_popup")) " " else "asr_free_trial_popup"
                    map[AnalyticsKey.NOTE_ID.readableName] = if (TextUtils.isEmpty(noteId)) " " else noteId!!
                })
        } else {
            EventTracker2.trackEvent(
                "audionote", "recording", "show_asr_time_useup",
                HashMap<String, String>().also { map ->
                    map["category"] = "audionote"
                    map["action"] = "recording"
                    map["label"] = if (TextUtils.isEmpty("show_asr_time_useup")) " " else "show_asr_time_useup"
                    map[AnalyticsKey.NOTE_ID.readableName] = if (TextUtils.isEmpty(noteId)) " " else noteId!!
                })
        }
        // The title and message switch on freeTrialExpired, while both button labels stay the same
        // in either case.
        val dialog = ApplyJoinDialogs.createConfirmDialog(
            activity,
            activity.getString(
                if (freeTrialExpired) R.string.dialog_no_transcribe_free_quota_title else R.string.dialog_no_transcribe_quota_title
            ), activity.getString(
                if (freeTrialExpired) R.string.dialog_no_transcribe_free_quota_message_rt else R.string.dialog_no_transcribe_quota_message_rt
            ),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
            Runnable {
                // This action opens TranscriptionsPaymentActivity and then logs the buy event,
                // using the same free-trial or time-used-up split.
                TranscriptionsPaymentActivity.start(activity)
                if (freeTrialExpired) {
                    EventTracker2.trackEvent(
                        "audionote", "recording", "asr_free_trial_popup_buy",
                        HashMap<String, String>().also {map ->
                            map["category"] = "audionote"
                            map["action"] = "recording"
                            map["label"] = if (TextUtils.isEmpty("asr_free_trial_popup_buy")) " " else "asr_free_trial_popup_buy"
                            map[AnalyticsKey.NOTE_ID.readableName] = if (TextUtils.isEmpty(noteId)) " " else noteId!!
                        })
                } else {
                    EventTracker2.trackEvent(
                        "audionote", "recording", "asr_time_useup_buy",
                        HashMap<String, String>().also {map ->
                            map["category"] = "audionote"
                            map["action"] = "recording"
                            map["label"] = if (TextUtils.isEmpty("asr_time_useup_buy")) " " else "asr_time_useup_buy"
                            map[AnalyticsKey.NOTE_ID.readableName] = if (TextUtils.isEmpty(noteId)) " " else noteId!!
                        })
                }
            },
            QuotaContinueAction(freeTrialExpired, noteId)
        )
        dialog.show()
    }

    override fun showNoNetworkToast(activity: Activity) {
        // The title and message are joined with a newline into one long toast rather than a
        // dialog.
        ToastUtils.show(
            activity.getString(R.string.dialog_no_network_title) +
                "\n" + activity.getString(R.string.dialog_no_network_message),
            Toast.LENGTH_LONG
        )
    }

    override fun showNetworkUnstableDialog(activity: Activity) {
        // Same single-action shape as the stopped dialog, with the shared NoNetworkNoOpAction as
        // the first action.
        val dialog = ApplyJoinDialogs.createConfirmDialog(
            activity,
            activity.getString(R.string.dialog_network_unstable_title),
            activity.getString(R.string.dialog_network_unstable_message_rt),
            activity.getString(R.string.dialog_network_unstable_btn_ok),
            "",
            NoNetworkNoOpAction.getInstance(),
            null
        )
        dialog.show()
    }
}
