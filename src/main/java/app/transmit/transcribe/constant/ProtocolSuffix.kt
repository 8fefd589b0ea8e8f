package app.transmit.transcribe.constant

/** The fourth character of an audio packet's header: audio that goes on, or the session's end. */
enum class ProtocolSuffix(val value: String) {
    BIT4_BEGIN("B"),
    BIT4_END("E")
}
