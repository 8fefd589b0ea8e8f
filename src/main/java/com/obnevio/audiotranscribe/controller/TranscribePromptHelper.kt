/*
 * Shows a one-time tap-target prompt that points at a given view and invites the user to try
 * real-time transcription. The single entry point checks two preference flags, then builds and
 * shows the prompt and reports a guide statistic with the caller's source. When the prompt
 * finishes hiding, a flag is stored so later calls skip it.
 */
package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.util.Log
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.evernote.Evernote
import com.evernote.Prefs
import com.obnevio.voicenote.R
import app.transmit.transcribe.constant.NoteFeatureType
import app.transmit.transcribe.stats.TranscribeStats
import com.evernote.AppPrefs
import logging.core.Logger
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * @Description :语音转写提示气泡工具
 */
object TranscribePromptHelper {
    /**
     * 语音转写提示气泡
     *
     */
    @JvmStatic
    fun showTranscribePrompt(activity: Activity, view: View,source:String?) {

        // The prompt appears only when enable_audio_transcription is false in Prefs (an unset key
        // reads true and blocks it) and the shown flag in AppPrefs is still false.
        if (!Prefs.getBoolean("enable_audio_transcription", true)
            && !AppPrefs.getBoolean( Evernote.getAppContext(),"show_audio_transcription_prompt", false)) {
            val d = MaterialTapTargetPrompt.Builder(activity)
            d.setTarget(view)
            d.setFocalRadius(R.dimen.redesign_text_note_focal_radius)
            d.setBackgroundColourFromRes(R.color.new_evernote_green)
            d.setPrimaryTextColourFromRes(R.color.yxcommon_day_ffffff)
            d.setPrimaryTextSize(R.dimen.size_14_sp)
            d.setPrimaryText(R.string.onclick_try_real_time_transcriptions)
            d.setAnimationInterpolator(FastOutSlowInInterpolator())
            d.setMaxTextWidth(R.dimen.redesign_main_prompt_width)
            d.setOnHidePromptListener(object: MaterialTapTargetPrompt.OnHidePromptListener {
                override fun onHidePromptComplete() {
                    // Storing true here makes the check above fail on later calls.
                    AppPrefs.putBoolean(Evernote.getAppContext(),
                        "show_audio_transcription_prompt",
                        true
                    )
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "showAudioTranscribePrompt onHidePromptComplete")
                    }
                }

                // Only logs; the shown flag is set after the hide completes, not here.
                override fun onHidePrompt(e: MotionEvent?, fromUserLayerClick: Boolean) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "showAudioTranscribePrompt onHidePrompt $fromUserLayerClick")
                    }
                }
            })
            d.show()
            // Reported right after show, with source passed as given, possibly null.
            TranscribeStats.report(NoteFeatureType.AUDIO_SUPER_NOTE.value,"new_user_asr_guide",source)
        }
    }
}
