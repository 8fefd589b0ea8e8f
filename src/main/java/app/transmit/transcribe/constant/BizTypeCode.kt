package app.transmit.transcribe.constant

/** The third character of an audio packet's header: the kind of speech it carries. */
enum class BizTypeCode(val value: String) {
    BIT3_PEN("P"),
    BIT3_LONG_SPEECH("L")
}
