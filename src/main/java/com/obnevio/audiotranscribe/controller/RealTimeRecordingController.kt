package com.obnevio.audiotranscribe.controller

import android.content.Context
import android.content.Intent
import app.audio.transcribe.AudioSink
import app.audio.transcribe.RealTimeAudioRecorder
import app.audio.transcribe.RecordingCallback
import app.audio.transcribe.RecordingPaths
import app.transmit.transcribe.constant.AudioType
import com.evernote.audio.RecordingService
import com.evernote.audio.record.RecordingPanel
import com.evernote.audio.record.RecordingState
import com.evernote.ui.NewNoteFragment
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.realtimeservice.RealTimeWebSocketService
import java.io.File
import java.util.UUID

/**
 * The note editor's live recording: records through [RealTimeAudioRecorder] into the recording's
 * file and, while transcribing, sends the audio over [RealTimeWebSocketService] and shows the text
 * that comes back in the recording panel. A transcription ends when its allowed time runs out.
 */
class RealTimeRecordingController(private val fragment: NewNoteFragment<*>) {

    /** Told when the transcription's allowed time ran out. */
    interface Callback {
        fun onCountdownFinished()
    }

    private val recorder = RealTimeAudioRecorder()
    private var transcribeListener: RecordingCallback? = null
    private var stopCallback: Runnable? = null
    private var connection: RecordingServiceConnection? = null
    private var quotaUsedUp = false
    private val settledText = StringBuilder()

    /** The user asked for this transcription (the transcribe button) rather than the setting. */
    var autoTranscribe = false
        private set
    var countDownTimer: RecordingCountdownTimer? = null

    val callback: Callback = object : Callback {
        override fun onCountdownFinished() {
            quotaUsedUp = true
            fragment.context?.let { stopTranscribing(it) }
            (transcribeListener as? RecordingPanel)?.hideTranscribing()
        }
    }

    fun getState(): RecordingState = recorder.state

    fun setAutoTranscribe(auto: Boolean) {
        autoTranscribe = auto
    }

    fun isQuotaUsedUp(): Boolean = quotaUsedUp

    fun setQuotaUsedUp(usedUp: Boolean) {
        quotaUsedUp = usedUp
    }

    fun setTranscribeListener(listener: RecordingCallback) {
        transcribeListener = listener
    }

    fun setRecordingListener(listener: RecordingService.RecordingObserver) {
        recorder.setListener(listener)
    }

    /** Starts recording [recordingId] into its own file; [start] runs once it runs, [stop] once it ended. */
    fun startRecording(recordingId: String, start: Runnable, stop: Runnable, time: Long) {
        AudioSink.open(RecordingPaths.instance.newRecording(recordingId))
        stopCallback = stop
        recorder.startRecording()
        start.run()
    }

    fun pauseRecording() {
        recorder.pause()
    }

    fun resumeRecording() {
        recorder.resumeRecording()
    }

    /** Ends the recording and keeps its file; a recording that already ended is left as it is. */
    fun endRecording() {
        if (recorder.state != RecordingState.RECORDING && recorder.state != RecordingState.PAUSE) return
        recorder.stop()
        AudioSink.close()
        stopCallback?.run()
        stopCallback = null
    }

    /** Ends the recording and deletes its file. */
    fun discard() {
        recorder.stop()
        AudioSink.close()
        stopCallback = null
        File(RecordingPaths.instance.getRecordingPath()).delete()
    }

    /**
     * Sends the audio that is recorded from now on to the transcription service, for at most
     * [seconds] (none when 0 or less).
     */
    fun startTranscribing(context: Context, seconds: Int) {
        if (recorder.state != RecordingState.RECORDING) return
        if (connection != null) stopTranscribing(context)
        val uuid = UUID.randomUUID().toString()
        RxBus.getDefault().register(this)
        val conn = RecordingServiceConnection()
        connection = conn
        context.bindService(Intent(context, RealTimeWebSocketService::class.java)
                .putExtra("extra_biz_type", AudioType.VOICE_NOTE_APP.value)
                .putExtra("extra_uuid_string", uuid), conn, Context.BIND_AUTO_CREATE)
        AudioSyncManager.start(uuid)
        recorder.startTranscribing()
        countDownTimer?.cancel()
        countDownTimer = if (seconds > 0) RecordingCountdownTimer(seconds * 1000L, 1000L, this, 1000L) else null
        countDownTimer?.start()
    }

    fun stopTranscribing(context: Context) {
        recorder.stopTranscribing()
        AudioSyncManager.stop()
        connection?.let { RealTimeWebSocketService.disconnectService(context, it) }
        connection = null
        RxBus.getDefault().unregister(this)
        countDownTimer?.cancel()
        countDownTimer = null
        settledText.setLength(0)
    }

    /** Text recognised after a mark starts on a new line. */
    fun insertMark() {
        if (settledText.isNotEmpty()) settledText.append('\n')
    }

    fun release() {
        fragment.context?.let { stopTranscribing(it) }
        transcribeListener = null
    }

    /** The service's results: settled segments stay, the last unsettled one is shown after them. */
    @RxBusSubscribe
    fun onTranscribed(bean: WebSocketReceiveRealTimeBean) {
        var pending = ""
        bean.segmentList?.forEach {
            if (it.finalStatus) settledText.append(it.result) else pending = it.result
        }
        (transcribeListener as? RecordingPanel)?.setTranscribeText(settledText.toString() + pending)
    }

    /** A lost connection ends the transcription. */
    @RxBusSubscribe
    fun onConnectStatus(bean: WebSocketConnectStatusBean) {
        if (!bean.status && bean.code == -1) {
            fragment.context?.let { stopTranscribing(it) }
            (transcribeListener as? RecordingPanel)?.hideTranscribing()
        }
    }
}
