package app.transmit.transcribe.constant

/**
 * Where the audio of a live transcription comes from: the service's socket takes it as its "biz"
 * parameter and as the binding's extra_biz_type, and it chooses the packets' business code.
 * No file states the service's own values for these protocol constants (here and in BizTypeCode,
 * ProtocolPrefix, ProtocolSuffix, LanguageType): the values follow their names (here, their order).
 */
enum class AudioType(val value: Int) {
    /** A recording pen's audio. */
    PEN(1),
    /** The note editor's recorder. */
    VOICE_NOTE_APP(2),
    /** An audio file sent for transcription. */
    AUDIO_TRANSCRIPTION(3)
}
