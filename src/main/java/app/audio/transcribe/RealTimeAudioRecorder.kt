/*
 * Records 16-bit mono PCM from the microphone on a worker thread and forwards each full buffer to
 * AudioSink, plus a copy to AudioSyncManager while transcription is enabled; it also drives a
 * volume meter. startRecording and resumeRecording rebuild the AudioRecord and the worker each
 * time. pause and stop release the record, clear the transcription flag, drop the worker reference
 * and end the meter loop. The worker and the public methods share running, audioRecord and
 * amplitudeLevel, and the worker loop exits once running is false or audioRecord is null. A
 * main-thread Handler reads amplitudeLevel about every 50 ms and passes it to the listener, which
 * must be a RecordingPanel.
 */
package app.audio.transcribe

import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import app.transmit.transcribe.constant.AudioType
import com.evernote.audio.RecordingService
import com.evernote.audio.record.RecordingPanel
import com.evernote.audio.record.RecordingState
import com.obnevio.audiotranscribe.controller.AudioSyncManager
import logging.core.Logger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.absoluteValue
import kotlin.math.log10

/**
 * 实时录音转写
 */
class RealTimeAudioRecorder : Runnable {

    /**
     * Null until setListener is called; while it is null, updateLevel skips the volume push but
     * still reschedules itself.
     */
    private var listener: RecordingService.RecordingObserver? = null
    /**
     * Gate for the worker loop: true from startRecording or resumeRecording until pause or stop,
     * and read by run() on the worker thread.
     */
    private val running = AtomicBoolean(false)
    /**
     * Decides whether full buffers are also copied to AudioSyncManager; stopAudioRecord resets it,
     * so startTranscribing must be called again after every pause or stop.
     */
    private val transcribeEnabled = AtomicBoolean(false)
    private var workerThread: Thread? = null
    private var audioRecord: AudioRecord? = null
    /**
     * Written by the worker after every read, including short ones, and read by updateLevel on the
     * main thread.
     */
    private var amplitudeLevel = 0.0
    /**
     * Only its bufferSize is used here, to size the worker's read buffer; initAudioRecord builds
     * its own AudioRecordConfig with the same values.
     */
    private val audioConfig = AudioRecordConfig()

    /**
     * Set before the hardware work in each public method, so it reads RECORDING even when
     * startRecordingInternal fails and only logs.
     */
    var state = RecordingState.IDLE
        private set

    /**
     * Bound to the main looper, so volume updates reach the listener on the main thread whichever
     * thread started recording.
     */
    private val levelHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_PROCESS_DATA -> {
                    // push the current level to the listener
                    Companion.updateLevel(this@RealTimeAudioRecorder)
                }
                else -> {
                    // ignore
                }
            }
        }
    }

    companion object {
        private const val MSG_PROCESS_DATA = 2

        private fun updateLevel(recorder: RealTimeAudioRecorder) {
            recorder.listener?.let { (it as RecordingPanel).updateVolume(recorder.amplitudeLevel) }
            // Reposts itself, which forms a loop that lasts until stopAudioRecord removes pending
            // MSG_PROCESS_DATA messages.
            recorder.levelHandler.sendEmptyMessageDelayed(
                MSG_PROCESS_DATA,
                50
            ) // run at a minimum of 50ms
        }
    }

    /**
     * Reads bytes in little-endian pairs as 16-bit samples, folds values at or above 0x8000 with
     * 0xFFFF - abx, sums them and returns 10·log10(1 + sum / size / 2). Example: bytes 00 01 FF FF
     * give samples 256 and 0, so the sum is 256, 256 / 4 / 2 = 32, and the level is 10·log10(33) ≈
     * 15.2. The length must be even, since each step also reads index i + 1.
     */
    private fun computeLevel(baf: ByteArray): Double {
        var level = 0.0
        var i = 0
        while (i < baf.size) {
            var abx = (baf[i].toInt() and 0xff) + ((baf[i + 1].toInt() and 0xff) shl 8)
            if (abx >= 0x8000) {
                abx = 0xFFFF - abx
            }
            level += abx.absoluteValue
            i += 2
        }
        return 10 * log10(1 + level/baf.size/2)
    }

    fun isTranscribing(): Boolean {
        return transcribeEnabled.get()
    }

    /**
     * If the constructor throws, audioRecord keeps its previous value, and startRecordingInternal
     * then fails at its !! or startRecording call and logs.
     */
    private fun initAudioRecord() {
        val config = AudioRecordConfig()
        try {
            audioRecord = AudioRecord(
                config.audioSource,
                config.sampleRate,
                config.channelConfig,
                config.encoding,
                config.bufferSize
            )
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "initAudioRecord error:$e")
            }
        }
    }

    fun pause() {
        this.state = RecordingState.PAUSE
        this.running.compareAndSet(true, false)
        stopAudioRecord()
    }

    fun startRecording() {
        this.state = RecordingState.RECORDING
        // running must be true before startRecordingInternal starts the worker; otherwise run()
        // returns at once.
        this.running.compareAndSet(false, true)
        startRecordingInternal()
    }

    fun setListener(listener: RecordingService.RecordingObserver) {
        this.listener = listener
    }

    fun resumeRecording() {
        this.state = RecordingState.RECORDING
        this.running.compareAndSet(false, true)
        startRecordingInternal()
    }

    /**
     * Only raises the flag; it takes effect at the next full read and is cleared again by pause or
     * stop.
     */
    fun startTranscribing() {
        this.transcribeEnabled.compareAndSet(false, true)
    }

    private fun startRecordingInternal() {
        try {
            // check running recording task
            stopWorkerThread()
            // Any previous record is released here before a new one replaces it; starting from
            // IDLE the field is null and nothing is released.
            audioRecord?.release()
            initAudioRecord()
            audioRecord!!.startRecording()

            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "realStartRecording state=${audioRecord!!.state}, recordingState=${audioRecord!!.recordingState}")
            }
            // The worker starts only after startRecording succeeds; run() returns at once if
            // running is false. It is kept before it starts, since run() reads it.
            workerThread = Thread(this, "RealTimeRecordingWorker")
            workerThread!!.start()
            // Kicks off the volume loop; updateLevel keeps it going from then on.
            levelHandler.sendEmptyMessage(MSG_PROCESS_DATA)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "startRecording error:$e")
            }
        }
    }

    fun stop() {
        try {
            // Same steps as pause, except that the state becomes STOP and any error is caught and
            // logged here.
            this.state = RecordingState.STOP
            this.running.compareAndSet(true, false)
            stopAudioRecord()
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "stop audio recording error:$e")
            }
        }
    }

    /**
     * release resource explicitly.
     * must call release when the recorder is no longer used.
     */
    private fun stopAudioRecord() {
        try {
            // stop and release run only for an initialized record, but the field is nulled in any
            // case, which also fails the worker loop's audioRecord check.
            audioRecord?.let { r ->
                if (r.state == AudioRecord.STATE_INITIALIZED) {
                    r.stop()
                    r.release()
                }
            }
            audioRecord = null
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "stopAudioRecord error:$e")
            }
        }
        transcribeEnabled.compareAndSet(true, false)
        stopWorkerThread()
        // Removes the pending meter message, which ends the updateLevel loop; amplitudeLevel keeps
        // its last value.
        levelHandler.removeMessages(MSG_PROCESS_DATA)
    }

    private fun stopWorkerThread() {
        try {
            workerThread?.run {
                // Holds for any live thread and for a finished thread checked from another thread;
                // interrupt() returns without waiting for the worker to exit.
                if (this.isAlive || Thread.currentThread().id != this.id) {
                    this.interrupt()
                    this@RealTimeAudioRecorder.workerThread = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopTranscribing() {
        this.transcribeEnabled.compareAndSet(true, false)
    }
    /**
     * entrance of worker thread.
     */
    override fun run() {
        // check worker thread
        workerThread?.run {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "starting recording ${this.name}")
            }

            // Returning here ends run() itself, not just the workerThread?.run block.
            if (!running.get()) {
                return
            }

            // Sized from the minimum buffer size, so a full read delivers exactly bufferSize
            // bytes; at 16 kHz 16-bit mono that is bufferSize / 32000 seconds of audio.
            val buffer = ByteArray(audioConfig.bufferSize)
            // Checked again on each pass, so pause or stop ends the loop after the current read
            // returns; the catch below keeps the loop going after a failed read.
            while (audioRecord != null && running.get()) {
                try {
                    val readBytes = audioRecord!!.read(buffer, 0, buffer.size)
                    amplitudeLevel = computeLevel(buffer)

                    if (readBytes != buffer.size) {
                        // a short read is not forwarded
                        if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
                            audioRecord!!.recordingState
                        }
                    } else {
                        // forward audio for real-time transcription
                        if (transcribeEnabled.get()) {
                            // Transcription gets a copy, since the buffer is reused for the next
                            // read while the copy waits in the sync queue.
                            AudioSyncManager.enqueueAudio(AudioType.VOICE_NOTE_APP.value, buffer.copyOf())
                        }
                        // AudioSink receives the shared buffer itself, whether or not
                        // transcription is on, and the next read overwrites it.
                        AudioSink.write(buffer)
                    }
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "RealTimeTranscribeWorker real-time error :$e")
                    }
                }
            }
        }
    }
}
