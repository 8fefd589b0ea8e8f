package com.evernote.audio.record

/**
 * Where a voice recording stands: not started, recording, paused, or stopped. The recording panel
 * and the real-time recorder read it to choose what the start, pause and mark buttons do.
 */
enum class RecordingState {
    IDLE,
    RECORDING,
    PAUSE,
    STOP
}
