package app.audio.transcribe.dialog

import android.app.Activity

/**
 * The dialogs that real-time transcription shows: when it stops at its limit, when no quota is
 * left, and when the network is gone or unstable.
 */
abstract class BaseDialogHandler(transcribeLimitInMinutes: Int) {

    abstract fun onCancelled(activity: Activity)

    abstract fun showStoppedDialog(activity: Activity, timeMillis: String)

    abstract fun showNoQuotaDialog(activity: Activity, noteId: String?, freeTrialExpired: Boolean)

    abstract fun showNoNetworkToast(activity: Activity)

    abstract fun showNetworkUnstableDialog(activity: Activity)
}
