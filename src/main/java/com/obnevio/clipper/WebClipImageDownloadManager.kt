/*
 * Runs one background thread that works through the pending web-clip records of an account,
 * downloading each record's images and then finalizing its draft or marking it failed. start
 * launches the thread only when none is running. A call made while one runs sets a flag, so the
 * thread reloads its queue instead of quitting. For each record the thread builds a
 * ClipDraftManager and chooses between failing it, finalizing it without images, or downloading
 * its images. It then waits on a shared lock until the draft's callback fires or a minute passes.
 * Once the thread ends, any callback that reported a null result makes it request a sync.
 */
package com.obnevio.clipper

import android.content.Context
import android.net.Uri
import android.util.Log
import app.core.DataUriParser
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncService
import com.evernote.clipper.ClipRecord
import com.evernote.note.composer.Attachment
import com.evernote.util.FileUtils2
import com.evernote.util.UrlUtils
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import java.io.File
import java.util.Queue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Single instance reached through getInstance, so the running flag, thread field and stored
 * account, context and mode are shared by every caller.
 */
class WebClipImageDownloadManager private constructor() : AnkoLogger {

    companion object {

        private val INSTANCE = WebClipImageDownloadManager()

        fun getInstance(): WebClipImageDownloadManager {
            return INSTANCE
        }
    }

    /**
     * True while a download thread owns the work; start claims it with compareAndSet, so only one
     * caller launches a thread at a time.
     */
    private val running = AtomicBoolean(false)
    private var imageDownloadThread: ImageDownloadThread? = null

    /**
     * Written only by start before the thread is launched; reading them before the first start
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mAccount: AbstractAccount
    private lateinit var mContext: Context

    /**
     * Monitor guarding the thread's waiting and needSync flags, which both the loop and the clip
     * callback write, and used to wake the loop when the callback fires.
     */
    private val lock = Object()

    /**
     * In ARTICLE mode downloadImages builds attachments however many images failed; in other modes
     * any shortfall makes it return null.
     */
    private var mClipMode = ClipRecord.ClipMode.FULL_PAGE

    private val draftState: ClipHttpHelper by lazy { ClipHttpHelper() }
    /**
     * Set by a start call that finds a thread already running; the thread consumes it to reload
     * its queue when the queue empties, or in its finally block to launch a new thread.
     */
    private var downloadRequested = AtomicBoolean(false)

    /**
     * If a thread is busy, the request is recorded and running is tried once more, so a thread
     * that reset running between the two checks is replaced by a new one here; otherwise the call
     * returns and the running thread picks up the request.
     */
    fun start(account: AbstractAccount, context: Context, mode: ClipRecord.ClipMode = ClipRecord.ClipMode.FULL_PAGE) {
        val tag = loggerTag
        if (!running.compareAndSet(false, true)) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "WebClipImageDownloadManager is running, no need start.")
            }
            downloadRequested.set(true)
            if (!running.compareAndSet(false, true)) return
        }
        // Reached only by the caller that won running, and done before Thread.start so the new
        // thread sees these values.
        mAccount = account
        mContext = context
        mClipMode = mode

        imageDownloadThread = ImageDownloadThread()
        imageDownloadThread?.start()

        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "WebClipImageDownloadManager's download thread started.")
        }
    }

    /**
     * Each call runs the query again and returns a fresh queue, which the thread drains with poll.
     */
    private fun getRequestQueue(): Queue<ClipRecord> {
        return ClipNoteQuery.instance.queryPostWechatWebClipNotes(mAccount)
    }

    /**
     * Downloads the images of the draft and builds attachments for the downloaded files.
     *
     * @return the attachments keyed by image URL, or null if too few images could be downloaded.
     */
    private fun downloadImages(draft: ClipDraftManager,
                               imgList: List<String>): MutableMap<String, Attachment>? {
        val tag = loggerTag
        // needDownloadCount is how many images must succeed: empty URLs, missing paths and
        // unparseable data URIs lower it, but download errors and exceptions do not. Example: 5
        // URLs, one empty, one network error gives needDownloadCount 4 and successCount 3, so the
        // result is null outside ARTICLE mode.
        var needDownloadCount = imgList.size
        var successCount = 0
        val sync = Object()
        // Images whose outcome is still pending; every branch below decrements it exactly once
        // under sync and notifies the waiting loop.
        var totalCount = imgList.size
        // Concurrent because the network success callback writes from a Schedulers.io thread.
        val imageMimeTypes = ConcurrentHashMap<String, String>()

        imgList.forEach { it ->
            try {
                // Empty URLs are dropped and not counted as required.
                if (it.isEmpty()) {
                    synchronized(sync) {
                        -- totalCount
                        -- needDownloadCount
                        sync.notifyAll()
                    }
                    return@forEach
                }

                val downloadFile = draft.getImageFilePath(it)
                // Without a storage path the image is dropped and not required.
                if (downloadFile == null) {
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "unable to download [$it] as we are not able to get the file path for storing it.")
                    }
                    synchronized(sync, {
                        -- totalCount
                        -- needDownloadCount
                        sync.notifyAll()
                    })
                    return@forEach
                }
                val file = File(downloadFile)
                // A non-empty file from an earlier attempt counts as a success without
                // downloading, so a retry only fetches images that are still missing.
                if (file.isFile && file.length() > 0L) {
                    if (Log.isLoggable(tag, Log.INFO)) {
                        Log.i(tag, "image [$it] has been downloaded, skip download")
                    }
                    synchronized(sync, {
                        -- totalCount
                        ++ successCount
                        sync.notifyAll()
                    })
                    return@forEach
                }

                // Data URIs are decoded on this thread: the first part of the parse result is kept
                // as the MIME type and the second is written to the file.
                if (it.startsWith("data:", true)) {
                    DataUriParser.parseDataUri(it)
                            ?.let { parseResult ->
                                imageMimeTypes[it] = parseResult.first
                                FileUtils2.writeBytesToFile(downloadFile, parseResult.second)
                                synchronized(sync, {
                                    ++ successCount
                                    -- totalCount
                                    sync.notifyAll()
                                })
                            }
                            ?: run {
                                synchronized(sync, {
                                    -- totalCount
                                    -- needDownloadCount
                                    sync.notifyAll()
                                })
                                if (Log.isLoggable(tag, Log.INFO)) {
                                    Log.i(tag, "error!Unable to process image url: $it")
                                }
                            }
                    return@forEach
                }

                // Asynchronous download; success and error each decrement totalCount once. An
                // error leaves needDownloadCount unchanged, so one failed fetch makes successCount
                // fall short.
                draftState.downloadImage(it, downloadFile, draft.clipInfo.sourceUrl)
                        .observeOn(Schedulers.io())
                        .subscribe({ result ->
                            result.mimeType?.let { imageMimeTypes[result.url] = it }
                            synchronized(sync, {
                                ++ successCount
                                -- totalCount
                                sync.notifyAll()
                            })
                        }, { error ->
                            synchronized(sync, {
                                -- totalCount
                                sync.notifyAll()
                            })
                            Log.e(tag, "$it download error: ${error.message}", error)
                        })
            } catch (e: Exception) {
                // The image counts as finished but stays required, so it also leads to a null
                // result outside ARTICLE mode.
                error("download clip image failed", e)
                synchronized(sync) {
                    -- totalCount
                    sync.notifyAll()
                }
            }
        }

        // wait for the threads to return
        synchronized(sync) {
            // Each notifyAll or the one-minute timeout wakes the wait, and the loop re-checks
            // totalCount, so this returns only when no image is pending.
            while (totalCount > 0) {
                sync.wait(60000L)
            }
        }

        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, StringBuilder("image download completed: successCount = ")
                    .append(successCount)
                    .append(", needDownloadCount = ")
                    .append(needDownloadCount)
                    .append(", mClipMode = ")
                    .append(mClipMode)
                    .toString())
        }

        when {
            // Setting needDownloadCount to 0 makes the next condition false, so attachments are
            // always built in ARTICLE mode.
            mClipMode == ClipRecord.ClipMode.ARTICLE -> needDownloadCount = 0
            successCount < needDownloadCount -> return null
        }

        // Attachments come from the files on disk, not from the counters, so images that failed in
        // ARTICLE mode are simply left out.
        val successImages = mutableMapOf<String, Attachment>()
        for (imgUrl in imgList) {
            if (imgUrl.isEmpty()) {
                continue
            }

            val imgGuid = draft.toDraftKey(imgUrl)
            val imgFilePath = draft.getImageFilePath(imgUrl)
            if (imgFilePath == null) {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "unable to locate file path for $imgUrl")
                }
                continue
            }
            val imgFile = File(imgFilePath)
            if (imgFile.isFile && imgFile.length() > 0L) {
                // For remote URLs the type reported by the download wins, else it is guessed from
                // the URL; files skipped as already downloaded have no reported type. Data URIs
                // are parsed again, with image/jpeg when parsing fails.
                val mimeType = if (!imgUrl.startsWith("data:", true)) {
                    imageMimeTypes[imgUrl] ?: UrlUtils.getImageMimeType(imgUrl)
                } else {
                    DataUriParser.parseDataUri(imgUrl)?.first ?: "image/jpeg"
                }
                successImages[imgUrl] = Attachment(mContext, Uri.fromFile(imgFile),
                        4, imgGuid, mimeType, imgFile.length(), null, null)
            }
        }
        return successImages
    }

    /**
     * When isStale is false, the state the loop treats as the attempt limit being reached, the
     * draft is saved as a failed clip and DraftSaveAction receives the callback; otherwise the
     * retry count is raised and the callback is called directly.
     */
    private fun updateImageDownloadFailed(draft: ClipDraftManager, callback: ClipDraftManager.ClipCallback) {
        val tag = loggerTag

        // Mark download failed in draft
        if (!draft.isStale) {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, StringBuilder("Have tried ").append(draft.clipInfo.retryLimit)
                        .append(", still unable to download image for ")
                        .append(draft.clipInfo.noteGuid)
                        .append(", so clip failed.")
                        .toString())
            }

            draft.saveFailedClip(DraftSaveAction(draft, callback))
        } else {
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "====== updateImageDownloadFailed =======")
            }

            draft.incrementRetryCount()
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, StringBuilder("Attempted ").append(draft.clipInfo.clipAttempts)
                        .append(" times, total time: ")
                        .append(draft.clipInfo.retryLimit)
                        .toString())
            }

            // A null result marks needSync, and clearing waiting lets the loop skip its one-minute
            // wait.
            callback.onClipFinished(draft.clipInfo.noteGuid, null)
        }
    }

    private inner class ImageDownloadThread : Thread() {
        override fun run() {
            val tag = loggerTag
            // Locals captured by the callback; the loop checks waiting under lock to decide
            // whether to wait for the callback.
            var needSync = false
            var waiting = false
            val callback = object : ClipDraftManager.ClipCallback {
                // A null resultGuid requests a sync after the loop; notifyAll ends the loop's wait
                // early.
                override fun onClipFinished(noteGuid: String, resultGuid: String?) {
                    synchronized(lock) {
                        if (resultGuid == null) {
                            needSync = true
                        }
                        waiting = false
                        lock.notifyAll()
                    }
                }
            }
            try {
                // Loaded once here and reloaded only when a start call arrived while this thread
                // ran.
                var clipRecords = getRequestQueue()
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "there are ${clipRecords.size} clip image download requests.")
                }

                loop@ while (!Thread.currentThread().isInterrupted) {
                    val clipRecord = clipRecords.poll()
                    if (clipRecord == null) {
                        // compareAndSet consumes the request, so each pending request reloads the
                        // queue once; with no request the thread exits.
                        if (downloadRequested.compareAndSet(true, false)) {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, "more download requested, load download request again.")
                            }
                            clipRecords = getRequestQueue()
                            continue@loop
                        } else {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, "No more clip images need download, so quit.")
                            }
                            break@loop
                        }
                    }
                    // Set before the draft is handled, so a callback fired during finalizeClip or
                    // saveFailedClip clears it before the wait check below.
                    synchronized(lock) {
                        waiting = true
                    }

                    val draft = ClipDraftManager(mAccount, mContext, clipRecord)

                    val remoteImageUrls =
                            when {
                                // Without a draft file the record is saved as failed; null skips
                                // the download block.
                                !draft.hasDraftFile() -> {
                                    if (Log.isLoggable(tag, Log.INFO)) {
                                        Log.i(tag, StringBuilder("there is no intermediate artifacts available for ")
                                                .append(clipRecord.noteGuid)
                                                .toString())
                                    }

                                    draft.saveFailedClip(DraftSaveAction(draft, callback))
                                    null
                                }

                                // Per the log, a draft with isStale false has reached the attempt
                                // limit and is failed.
                                !draft.isStale -> {
                                    if (Log.isLoggable(tag, Log.INFO)) {
                                        Log.i(tag, StringBuilder("It has been reached the max attempt count for note ")
                                                .append(clipRecord.noteGuid)
                                                .append(", so clip failed.")
                                                .toString())
                                    }
                                    draft.saveFailedClip(DraftSaveAction(draft, callback))
                                    null
                                }

                                else -> {
                                    draft.readImageUrls()
                                }
                            }

                    // Download images
                    remoteImageUrls?.run {
                        // If the image count is 0, we can directly finalize the note
                        if (isEmpty()) {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, "no images are needed to download, so just finalize note draft.")
                            }
                            // Finalize the note draft
                            draft.finalizeClip(null, callback)
                        } else {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, StringBuilder("start downloading images for clipped note: ")
                                        .append(clipRecord.noteGuid)
                                        .append(", ")
                                        .append(remoteImageUrls.size)
                                        .append(" images (duplication removed)")
                                        .toString())
                            }
                            // Build attachments for the downloaded images
                            val localImages = downloadImages(draft, remoteImageUrls)
                            // Null means downloadImages found fewer successes than required.
                            if (localImages == null) {
                                if (Log.isLoggable(tag, Log.INFO)) {
                                    Log.i(tag, "One or more images failed to download. Calling updateImageDownloadFailed")
                                }
                                // Some images failed to download, so update the retry state.
                                updateImageDownloadFailed(draft, callback)
                            } else {
                                if (Log.isLoggable(tag, Log.INFO)) {
                                    Log.i(tag, StringBuilder("images are downloaded, finalizing note ")
                                            .append(clipRecord.noteGuid)
                                            .append(", ")
                                            .append(localImages.size)
                                            .append(" image resources")
                                            .toString())
                                }
                                // Finalize the note draft
                                draft.finalizeClip(localImages, callback)
                            }
                        }
                    }

                    synchronized(lock) {
                        // A single timed wait, not a loop: after the timeout the thread moves to
                        // the next record whether or not the callback came.
                        if (waiting) {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, "wait for time out")
                            }
                            lock.wait(60 * 1000.toLong())
                        } else {
                            if (Log.isLoggable(tag, Log.INFO)) {
                                Log.i(tag, "no need to wait for download time out.")
                            }
                        }
                    }

                }
            } catch (e: Exception) {
                // Any exception ends the loop; the finally block still resets state.
                this@WebClipImageDownloadManager.error(
                        "Something wrong happens during download clip images, error", e)
            } finally {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "ImageDownloadThread quits.")
                }

                // Resetting running in finally lets a later start launch a new thread even after
                // an exception. A request still pending in downloadRequested starts a new thread
                // here. A start that arrives after running is reset starts a
                // fresh thread.
                imageDownloadThread = null
                running.set(false)
                // running is reset first so this start can claim it through compareAndSet; the new
                // thread reuses the last account, context and mode.
                if (downloadRequested.getAndSet(false)) start(mAccount, mContext, mClipMode)
            }

            // Checked once after the loop, so one sync covers every record whose callback reported
            // a null result.
            if (needSync) {
                if (Log.isLoggable(tag, Log.INFO)) {
                    Log.i(tag, "call SyncService to start sync.")
                }
                SyncService.requestSync(null,
                        "WebClipImageDownloadManager.ImageDownloadThread")
            }
        }
    }
}
