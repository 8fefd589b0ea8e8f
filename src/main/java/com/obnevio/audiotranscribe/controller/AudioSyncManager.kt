/*
 * Streams captured audio chunks to the server through one background thread. Callers hand chunks
 * to enqueueAudio, and the worker that start launches takes them from the queue, puts a text
 * header in front of each one and posts the framed bytes on the RxBus for the WebSocket layer to
 * send. The running flag guards both sides, so chunks offered before start or after stop are
 * dropped. The sequence id given to start goes into every packet until stop. stop clears the queue
 * under the same lock the worker holds while it polls and sends, so a clear cannot fall between
 * taking a chunk and sending it.
 */
package com.obnevio.audiotranscribe.controller

import android.util.Log
import app.transmit.transcribe.constant.AudioType
import app.transmit.transcribe.constant.BizTypeCode
import app.transmit.transcribe.constant.ProtocolPrefix
import app.transmit.transcribe.constant.ProtocolSuffix
import com.obnevio.audiotranscribe.bean.AudioData
import com.obnevio.rxbus.RxBus
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import okio.ByteString
import logging.core.Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

object AudioSyncManager {
    /**
     * Unbounded FIFO shared by the threads calling enqueueAudio and the worker thread, so chunks
     * are sent in the order they were added.
     */
    private val audioQueue: BlockingQueue<AudioData> = LinkedBlockingQueue()
    private val running = AtomicBoolean(false)
    private var syncThread: Thread? = null
    private val lock = Any()

    private fun sendAudioPacket(bizType: Int, byteArray: ByteArray, sequenceId: String){
        // Pen audio and any unknown type map to the pen code, while the voice-note app and audio
        // transcription types share the long-speech code.
        val bizBit3 = when (bizType) {
            AudioType.PEN.value->BizTypeCode.BIT3_PEN.value // 录音笔
            AudioType.VOICE_NOTE_APP.value,
            AudioType.AUDIO_TRANSCRIPTION.value->BizTypeCode.BIT3_LONG_SPEECH.value
            else->BizTypeCode.BIT3_PEN.value
        }
        // 组装前缀
        val prefix = ProtocolPrefix.BIT_1_2_YX.value + bizBit3
        val prefix4 = prefix + ProtocolSuffix.BIT4_BEGIN.value
        // The header string is the two-part prefix, then the business code, then the begin marker,
        // then the sequence id.
        val header = "$prefix4$sequenceId"
        // 直接拼接字节数组
        val packetSize = header.length + byteArray.size
        val packet = ByteArray(packetSize)
        val prefixBytes = header.toByteArray(charset("UTF-8"))
        System.arraycopy(prefixBytes, 0, packet, 0, prefixBytes.size)
        // The audio bytes are copied right after the header bytes, starting at offset
        // header.length.
        System.arraycopy(byteArray, 0, packet, header.length, byteArray.size)   //发送  -打包成成字节流 发送事件
        val bean = WebSocketRealTimeBean(ByteString.of(packet, 0, packetSize))
        RxBus.getDefault().post(bean)  //在websocket进行发送操作
    }

    fun enqueueAudio(bizType: Int, byteArray: ByteArray) {
        // Chunks that arrive while stopped are dropped without logging.
        if (!running.get()) return
        if (byteArray.isEmpty()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "operations is empty, no need to sync.")
            }
            return
        }
        val audioData = AudioData(bizType,byteArray)
        // add never blocks on an unbounded LinkedBlockingQueue.
        audioQueue.add(audioData)
    }

    fun start(uuidString: String) {
        assert(!running.get())
        if (!running.compareAndSet(false, true)) return
        // poll returns null at once when the queue is empty, so the loop keeps cycling until a
        // chunk arrives; an exception for one packet is logged and the loop goes on.
        syncThread = thread {
            while (running.get()) {
                synchronized(lock) {
                    try {
                        val audioData = audioQueue.poll()
                        if (audioData != null) sendAudioPacket(audioData.bizType, audioData.byteArray, uuidString)
                    } catch (e: Exception) {
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "SendRecordingToServerController  exception = " + e.message)
                        }
                    }
                }
            }
        }
    }

    fun stop() {
        if (!running.get()) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "no need to stop as it is not running.")
            }
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "syncing stopped...")
        }
        // Clearing the flag first makes enqueueAudio refuse new chunks and lets the worker leave
        // its loop after its current pass, before the queue is emptied.
        running.set(false)
        synchronized(lock) {
            audioQueue.clear()
        }
        try {
            // Interrupting the worker has no blocking call to break here, so the worker ends when
            // it sees the cleared flag.
            syncThread?.apply { interrupt() }
        } catch (e: Exception) {
            Logger.logThrowable(Log.ERROR, null, e, null)
        }
        syncThread = null
    }
}
