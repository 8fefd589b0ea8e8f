/*
 * Holds fixed capture parameters, 16 kHz mono 16-bit PCM from the microphone, and the minimum
 * buffer size AudioRecord reports for them.
 */
package app.audio.transcribe

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder

class AudioRecordConfig {

    val audioSource = MediaRecorder.AudioSource.MIC
    var sampleRate = 16000
        private set
    var channelConfig = AudioFormat.CHANNEL_IN_MONO
        private set
    var encoding = AudioFormat.ENCODING_PCM_16BIT
        private set
    var bufferSize= AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding)
        private set
}
