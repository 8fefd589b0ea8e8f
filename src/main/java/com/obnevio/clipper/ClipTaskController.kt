package com.obnevio.clipper

import android.util.Log
import com.evernote.clipper.ClipRecord
import com.obnevio.clipper.bean.ClipBean
import logging.core.Logger as Logger2

/**
 * Class controlling clip tasks.
 *
 *
 * Clip task involves clipping from web view as well as the image downloading in a streamlined way.
 */
class ClipTaskController(c: WebViewClipper) {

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
                Logger2.logThrowable(Log.ERROR, null, e, null)
            }

        }
    }

    /**
     * Handles the end of one clip. On success it marks the record and starts image downloads.
     */
    private inner class ClipResultCallback(private val clipInfo: ClipRecord, private val clipBean: ClipBean, private val mode: WebViewClipper.ClipMode) : (Boolean) -> Unit {

        override fun invoke(result: Boolean) {
            try {
                if (!result) {
                    if (Logger2.isLoggable(Log.INFO, null)) {
                        Logger2.log(Log.INFO, null, null, "failed to clip " + clipBean.baseURL)
                    }
                } else {
                    // The record state is updated before images download.
                    ClipInfoStore.updateState(clipInfo, 0)
                    WebViewClipImageDownloadManager.getInstance().downloadImages(this@ClipTaskController.m_downloadTarget, this@ClipTaskController.getDownloadOptions(), mode)
                }
                // Listeners are notified on success and on failure alike.
                this@ClipTaskController.notifyClipResult()
            } catch (e: Exception) {
                Logger2.logThrowable(Log.ERROR, null, e, null)
            } finally {
                // The task finishes even if notifying or downloading throws.
                this@ClipTaskController.finishTask()
            }
        }
    }

}
