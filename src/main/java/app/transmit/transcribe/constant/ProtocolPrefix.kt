package app.transmit.transcribe.constant

/** The first two characters of every audio packet's header. */
enum class ProtocolPrefix(val value: String) {
    BIT_1_2_YX("YX")
}
