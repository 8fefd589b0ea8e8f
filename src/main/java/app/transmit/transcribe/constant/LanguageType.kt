package app.transmit.transcribe.constant

/** The language a live transcription recognises: the socket's "lang" parameter. */
enum class LanguageType(val value: String) {
    ZH("zh"),
    EN("en")
}
