/*
 * Stateless singleton switch listener that saves the checked state as the audio-transcription
 * preference. It then tracks a matching open or close event under settings, so the preference is
 * always written before either event.
 */
package com.obnevio.main.activity

import android.widget.CompoundButton
import com.evernote.Prefs
import com.evernote.client.analytics.EventTracker2

internal object TranscriptionToggleListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(
        buttonView: CompoundButton?,
        isChecked: Boolean
    ) {
        Prefs.writeBoolean("enable_audio_transcription", isChecked)
        // 埋点
        if (isChecked) {
            EventTracker2.trackEvent("my", "settings", "transcriptions_open", null)
        } else {
            EventTracker2.trackEvent("my", "settings", "transcriptions_close", null)
        }
    }
}
