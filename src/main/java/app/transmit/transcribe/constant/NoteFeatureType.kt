package app.transmit.transcribe.constant

/**
 * Where a note feature (here the transcription of an audio block) was asked for; the value is the
 * business type that the transcription's callback and statistics carry.
 */
enum class NoteFeatureType(val value: Int) {
    /** From the block menu of an audio attachment in a super note. */
    AUDIO_SUPER_NOTE(1)
}
