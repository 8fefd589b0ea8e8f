package app.transmit.transcribe.stats

import com.evernote.analytics2.AnalyticsKey
import com.evernote.client.analytics.EventTracker2

/** Logs where a transcription was asked for (the locate type) for the note. */
object TranscribeStats {
    @JvmStatic
    fun report(bizType: Int, locateType: String, noteGuid: String?) {
        EventTracker2.trackEvent("audionote", "asr_$bizType", locateType,
                mapOf(AnalyticsKey.NOTE_ID to (noteGuid ?: " ")))
    }
}
