package com.obnevio.audiotranscribe.controller

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.evernote.Evernote
import com.evernote.Prefs
import com.obnevio.voicenote.R
import app.transmit.transcribe.constant.NoteFeatureType
import common.shared.asr.tracking.AsrTracker
import com.evernote.AppPrefs
import logging.core.Logger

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

        // Shows only when transcription is disabled and the prompt has never been shown. Once the
        // flag is set after hiding, the prompt never appears again.
        if (!Prefs.getBoolean("enable_audio_transcription", true)
            && !AppPrefs.getBoolean( Evernote.getAppContext(),"show_audio_transcription_prompt", false)) {
            val d = q.a.a.a.a.i_2(activity)
            d.x(view)
            d.k(R.dimen.redesign_text_note_focal_radius)
            d.g(R.color.new_evernote_green)
            d.r(R.color.yxcommon_day_ffffff)
            d.s(R.dimen.size_14_sp)
            d.p(R.string.onclick_try_real_time_transcriptions)
            d.c(FastOutSlowInInterpolator())
            d.m(R.dimen.redesign_main_prompt_width)
            d.n(object: q.a.a.a.a.j_2 {
                override fun b() {
                    // Sets the flag only after the prompt finishes hiding, so a prompt closed
                    // before completion can appear again.
                    AppPrefs.putBoolean(Evernote.getAppContext(),
                        "show_audio_transcription_prompt",
                        true
                    )
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "showAudioTranscribePrompt onHidePromptComplete")
                    }
                }

                override fun c(e: MotionEvent?, fromUserLayerClick: Boolean) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "showAudioTranscribePrompt onHidePrompt $fromUserLayerClick")
                    }
                }
            })
            // Configuration above must finish before this call displays the prompt.
            d.C()
            // Tracked once per display, with the caller's source, which may be null.
            AsrTracker.trackEvent(NoteFeatureType.AUDIO_SUPER_NOTE.value,"new_user_asr_guide",source)
        }
    }
}
