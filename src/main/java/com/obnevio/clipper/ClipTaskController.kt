package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.clipper.ClipRecord
import com.evernote.ui.util.EnWebView
import com.obnevio.clipper.bean.ClipBean
import java.util.LinkedList
import logging.core.Logger

/**
 * Class controlling clip tasks.
 *
 *
 * Clip task involves clipping from web view as well as the image downloading in a streamlined way.
 */
class ClipTaskController(c: WebViewClipper) {

    private val m_lock = Object()
    private val m_uiHandler = Handler(Looper.getMainLooper())
    private val m_context: Context = Evernote.getEvernoteApplicationContext()
    private val m_queue = LinkedList<ClipRecord>()
    private var m_current: ClipRecord? = null
    private var m_running = false
    private var m_lastResultMillis = 0L
    private var m_clipper: WebViewClipper? = c
    private var m_enWebView: EnWebView? = null
    private lateinit var m_downloadTarget: AbstractAccount

    /**
     * Queues the account's web clips that still wait for their page and clips them one by one on
     * the main thread; blocks the calling job until the queue drains or no clip reports for
     * [TASK_TIMEOUT_MILLIS].
     */
    fun wakeUp(account: AbstractAccount) {
        val records = ClipNoteQuery.instance.queryWechatWebClipNotes(account)
        synchronized(m_lock) {
            m_downloadTarget = account
            for (record in records) {
                if (m_current?.guid != record.guid && m_queue.none { it.guid == record.guid }) {
                    m_queue.add(record)
                }
            }
            if (!m_running) {
                if (m_queue.isEmpty()) {
                    return
                }
                m_running = true
                m_uiHandler.post { startNextTask() }
            }
            m_lastResultMillis = System.currentTimeMillis()
            while (m_running) {
                val left = m_lastResultMillis + TASK_TIMEOUT_MILLIS - System.currentTimeMillis()
                if (left <= 0) {
                    break
                }
                m_lock.wait(left)
            }
        }
    }

    /** The context the image downloads run with. */
    private fun getDownloadOptions(): Context = m_context

    /** Wakes the job waiting in [wakeUp] and restarts its timeout. */
    private fun notifyClipResult() {
        synchronized(m_lock) {
            m_lastResultMillis = System.currentTimeMillis()
            m_lock.notifyAll()
        }
    }

    /** Ends the current clip and moves to the next one. */
    private fun finishTask() {
        m_uiHandler.post { startNextTask() }
    }

    /** Main thread: clips the next queued record, or tears the web view down when none is left. */
    private fun startNextTask() {
        val record = synchronized(m_lock) {
            m_current = m_queue.poll()
            if (m_current == null) {
                m_running = false
                m_lock.notifyAll()
            }
            m_current
        }
        if (record == null) {
            ClipCleanupRunnable().run()
            return
        }
        try {
            val draft = ClipDraftManager(m_downloadTarget, m_context, record)
            val callback = ClipResultCallback(record, ClipBean(record.sourceUrl), record.clipType)
            if (!draft.isStale) {
                // Out of attempts: the clip is saved as failed and finalized by the download step.
                draft.saveFailedClip(callback)
                return
            }
            draft.incrementRetryCount()
            val clipper = m_clipper ?: WebViewClipper(m_context).also { m_clipper = it }
            clipper.clip(draft, callback)
            m_enWebView = clipper.webView
        } catch (e: Exception) {
            Logger.logThrowable(Log.ERROR, null, e, null)
            finishTask()
        }
    }

    /**
     * Tears down the web view and the clipper, then clears both so a second run does nothing.
     */
    private inner class ClipCleanupRunnable : Runnable {

        override fun run() {
            try {
                if (m_enWebView != null) {
                    m_enWebView!!.shutDown()
                }
                if (m_clipper != null) {
                    m_clipper!!.dispose()
                }
                m_enWebView = null
                m_clipper = null
            } catch (e: Exception) {
                Logger.logThrowable(Log.ERROR, null, e, null)
            }

        }
    }

    /**
     * Handles the end of one clip. On success it marks the record and starts image downloads.
     */
    private inner class ClipResultCallback(private val clipInfo: ClipRecord, private val clipBean: ClipBean, private val mode: ClipRecord.ClipMode) : (Boolean) -> Unit {

        override fun invoke(result: Boolean) {
            try {
                if (!result) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "failed to clip " + clipBean.baseURL)
                    }
                } else {
                    // The record state is updated before images download.
                    clipInfo.recordClipAttempt(0)
                    WebClipImageDownloadManager.getInstance().start(this@ClipTaskController.m_downloadTarget, this@ClipTaskController.getDownloadOptions(), mode)
                }
                // Listeners are notified on success and on failure alike.
                this@ClipTaskController.notifyClipResult()
            } catch (e: Exception) {
                Logger.logThrowable(Log.ERROR, null, e, null)
            } finally {
                // The task finishes even if notifying or downloading throws.
                this@ClipTaskController.finishTask()
            }
        }
    }

    companion object {
        private const val TASK_TIMEOUT_MILLIS = 120000L
    }
}
