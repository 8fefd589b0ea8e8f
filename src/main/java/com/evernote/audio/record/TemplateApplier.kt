package com.evernote.audio.record

import androidx.fragment.app.FragmentActivity
import app.core.transcription.callback.TranscriptionCallback
import com.evernote.util.ToastUtils
import com.obnevio.audiotranscribe.controller.RealTimeRecordingController
import com.obnevio.voicenote.R
import java.lang.ref.WeakReference

/**
 * The recording panel's answer to the wallet's transcription allowance: paid time left starts a
 * transcription for that time, else a free try starts one for the free length with its countdown
 * banner; with neither, transcription is used up.
 */
class TemplateApplier(
        private val panel: RecordingPanel,
        private val controllerRef: WeakReference<RealTimeRecordingController?>,
        private val activityRef: WeakReference<FragmentActivity>
) : TranscriptionCallback {

    override fun onSuccess(freeTrialAvailableTimes: Int, freeTrialMaxDuration: Int, data: Int) {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread {
            val controller = controllerRef.get() ?: return@runOnUiThread
            when {
                data > 0 -> {
                    controller.setQuotaUsedUp(false)
                    panel.showTranscribing()
                    controller.startTranscribing(activity, data)
                }
                freeTrialAvailableTimes > 0 -> {
                    controller.setQuotaUsedUp(false)
                    panel.showTranscribing()
                    controller.startTranscribing(activity, freeTrialMaxDuration)
                    panel.showFreeTrialTranscribe(freeTrialMaxDuration * 1000)
                }
                else -> {
                    controller.setQuotaUsedUp(true)
                    if (controller.autoTranscribe) {
                        ToastUtils.show(R.string.current_voice_buyquoto_not)
                    }
                }
            }
        }
    }

    override fun onFailure(status: Int) {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread { panel.hideTranscribing() }
    }
}
