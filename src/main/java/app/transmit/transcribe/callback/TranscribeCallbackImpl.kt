/*
 * Turns most transcription outcomes into one message on the given activity: the two tips show the
 * caller's text as long toasts, the other outcomes show fixed string resources, and a quota limit
 * opens a confirm dialog.
 */
package app.transmit.transcribe.callback

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.evernote.util.ToastUtils
import com.obnevio.profile.join.ApplyJoinDialogs
import com.obnevio.voicenote.R
import com.obnevio.wallet.TranscriptionsPaymentActivity

/**
 * Tells the user on the screen that asked for the transcription: tips and results as toasts, a
 * used-up quota as the no-quota dialog that leads to buying more time.
 */
class TranscribeCallbackImpl(private val activity: Activity, bizType: Int) : TranscribeCallback {

    override fun showSyncTip(message: String) = ToastUtils.show(message, Toast.LENGTH_LONG)

    override fun showPermissionTip(message: String) = ToastUtils.show(message, Toast.LENGTH_LONG)

    /**
     * These resource-id toasts use ToastUtils.show's own default length, unlike the two tips
     * above.
     */
    override fun onNetworkUnavailable() = ToastUtils.show(R.string.network_is_unreachable)

    override fun onTranscribeSuccess(context: Context, soundMarkPath: String?) = ToastUtils.show(R.string.transcribing_suc)

    override fun onTranscribeRejected() = ToastUtils.show(R.string.transcribing_failed)

    override fun onNoteNotReady(noteGuid: String) = ToastUtils.show(R.string.toast_sync_note)

    override fun onTranscribeLimited(data: String?) {
        // Showing a dialog on an activity that is finishing can fail for lack of a window, so the
        // quota dialog is skipped then.
        if (!activity.isFinishing) {
            // The Runnable starts TranscriptionsPaymentActivity from this same activity.
            ApplyJoinDialogs.createConfirmDialog(activity,
                    activity.getString(R.string.dialog_no_transcribe_quota_title),
                    activity.getString(R.string.dialog_no_transcribe_quota_message_rt),
                    activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
                    activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
                    Runnable { TranscriptionsPaymentActivity.start(activity) }, null).show()
        }
    }

    override fun onTranscribeFailed() = ToastUtils.show(R.string.transcribing_failed)
}
