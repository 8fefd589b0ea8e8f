/*
 * Runs waveform tasks one at a time. enqueue adds a WaveTask and starts it only if the queue is
 * idle. Each task's callback sends its wave data to the rich-text bridge and then calls loadNext.
 * The lock guards the queue, busy marks a running chain, and clear drops pending tasks and marks
 * the queue idle.
 */
package app.note.wave

import logging.core.Logger
import app.log.logError
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.util.JsonBuilder
import org.json.JSONArray
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

class WaveLoadQueue(
    private val mCommandDispatcher: RichTextBridge
) {

    private val queue: Queue<WaveTask> = LinkedList()
    private val lock = Any()
    /**
     * True from the enqueue that starts a chain until loadNext finds the queue empty.
     */
    private val busy = AtomicBoolean(false)

    private fun loadNext() {
        synchronized(lock) {
            val task = queue.poll()
            if (task != null) {
                try {
                    task.loadWaveData()
                } catch (e: Exception) {
                    e.logError()
                    // A task that throws never calls back, so the next one starts here;
                    // re-entering the lock is allowed on the same thread.
                    loadNext()
                }
            } else {
                busy.set(false)
            }
        }
    }

    /**
     * 将任务添加到队列并尝试启动执行
     * @param count Int 需要生成的波形数据个数
     * @param attachment Attachment 任务绑定的附件（非空）
     */
    fun enqueue(count: Int, attachment: Attachment) {
        val callback = object : AttachmentListener {
            override fun onAttachment(s: String?, attachment: Attachment, waveData: List<Double>) {
                Logger.debug("lxm attachment didLoadComplete")
                val attachmentHash = attachment.hashHex
                // Payload shape is {"hash": hashHex, "data": [wave values]}.
                val json = JsonBuilder.create().apply {
                    put("hash", attachmentHash)
                    put("data", JSONArray(waveData))
                }
                mCommandDispatcher.runCommandWithValue(
                    CeJavascriptCommand.CeCommand.AUDIO_WAVE_DATA,
                    json.getJson(),
                    false,
                    null
                )
                loadNext()
            }
        }
        synchronized(lock) {
            queue.add(WaveTask(attachment, callback, count))
        }
        // Only the caller that flips busy from false starts loadNext, so concurrent enqueues
        // cannot start two chains.
        if (busy.compareAndSet(false, true)) {
            loadNext()
        }
    }

    /**
     * 清空所有待执行任务，重置状态
     */
    fun clear() {
        synchronized(lock) {
            queue.clear()
            busy.set(false)
        }
    }
}
