/*
 * Holds one app-wide queue that downloads shared co-space notes on the IO scheduler for the active
 * account. enqueueNotes drops invalid, owned, inactive or already queued notes and pushes the rest
 * into a PublishSubject. The subscription made in subscribeDownloads syncs each of those notes.
 * Both sides share inFlightGuids: a guid is added when queued and removed once its download ends,
 * whether it succeeded or failed.
 */
package app.velvitra.update

import android.text.TextUtils
import android.util.Log
import app.velvitra.model.VelviTraNote
import app.db.repo.VelviTraDao
import app.db.repo.VelviTraNoteRepository
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.EvernoteSession
import com.evernote.util.AppLocator
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.AnkoLogger
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class VelviTraSyncManager : AnkoLogger {

    companion object {
        private val instance = VelviTraSyncManager()

        @JvmStatic
        fun getInstance(): VelviTraSyncManager = instance
    }

    internal val logTag = VelviTraSyncManager::class.java.simpleName
    /**
     * Keys are guids that are queued or downloading; only their presence matters, and the stored
     * value is unused.
     */
    private val inFlightGuids = ConcurrentHashMap<String, String>()

    private lateinit var session: EvernoteSession
    internal lateinit var account: AbstractAccount
        private set
    private lateinit var velviTraHelper: VelviTraDao
    private lateinit var publishSubject: PublishSubject<VelviTraNote>
    private lateinit var downloadVelviTraNote: (VelviTraNote) -> Unit

    /**
     * Order matters here: the subject and the account must be set before subscribeDownloads, which
     * reads both and captures the account for its filter.
     */
    init {
        // Create a class-level PublishSubject for note updates;
        this.publishSubject = PublishSubject.create()

        // get the account session
        this.resetAccount()

        this.downloadVelviTraNote = {
            var tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                val guid = it.guid

                Log.i(tag, "$logTag:: start update local note guid is: $guid, thread is: ${Thread.currentThread()}")
            }

            try {
                // The sync uses the share session looked up for the note's space rather than the
                // account's own session.
                this.account.syncHelper.syncSingleNote(
                    it.guid,
                    this.session.getVelviTraShareNoteSessionBySpaceId(it.spaceId),
                    true, false, false)
            } catch (e: Exception) {
                tag = loggerTag
                if (Log.isLoggable(tag, Log.INFO)) {
                    val guid = it.guid
                    Log.i(tag, "$logTag:: update local velviTra note got an exception: $e, guid: $guid")
                }

            } finally {
                // This runs in finally so a failed download also frees the guid, and a later
                // enqueue can retry it.
                this.inFlightGuids.remove(it.guid)
            }
        }

        // 这里订阅的只是做一份本地笔记的 downloads
        this.subscribeDownloads()
    }

    private fun resetAccount() {
        this.account = AppLocator.accountManager().account
        this.session = EvernoteService.getSession(Evernote.getAppContext(), this.account.sessionInfo)
        this.velviTraHelper = VelviTraDao()
        // Clearing the guids lets notes queued under the previous account be queued again.
        this.inFlightGuids.clear()
    }

    // Completes the subject and reloads the account state when another user is logged in.
    fun ensureAccountIsCurrent() {
        val userId = this.account.userId
        val accountManager = AppLocator.accountManager()
        val activeAccount = accountManager.account

        if (userId != activeAccount.userId) {
            val tag = loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "${this.logTag}:: ensureAccountIsCurrent different user logged in app.")
            }
            // Completing the subject ends the old subscription; the next enqueueNotes sees
            // hasComplete and then creates and subscribes a fresh subject.
            this.publishSubject.onComplete()
            this.resetAccount()
        }
    }

    /**
     * Queues the given co-space notes for download. */
    fun enqueueNotes(notes: List<VelviTraNote?>?) {
        val updates: MutableList<VelviTraNote?>
        if (notes !== null) {
            updates = ArrayList(notes)
        } else {
            return
        }
        for (spaceShareNote in updates) {
            if (spaceShareNote == null || TextUtils.isEmpty(spaceShareNote.guid) || TextUtils.isEmpty(spaceShareNote.spaceId)) {
                continue
            }

            // Notes of spaces owned by the current user and inactive notes are not downloaded;
            val isOwnSpace = this.velviTraHelper.isOwner(spaceShareNote.spaceId).blockingFirst(false)
            // isOwner is awaited synchronously above, with an empty result treated as not owned; a
            // note whose active is null still passes this check.
            if (isOwnSpace || spaceShareNote.active == false) {
                continue
            }

            // put returns the previous value, so a non-null result means the guid is already
            // queued or downloading and the note is skipped.
            if (this.inFlightGuids.put(spaceShareNote.guid!!, "") != null) {
                continue
            }

            // A completed or errored subject can no longer deliver items, so it is replaced before
            // use, and a new subject gets its observer below.
            if (!this.publishSubject.hasComplete()) {
                if (this.publishSubject.hasThrowable()) {
                    this.publishSubject = PublishSubject.create()
                }
            } else {
                this.publishSubject = PublishSubject.create()
            }

            if (!this.publishSubject.hasObservers()) {
                this.subscribeDownloads()
            }

            this.publishSubject.onNext(spaceShareNote)
        }
    }

    /** Queues the active notes of every local space for download again. */
    fun reloadNotes() {
        // Both queries are awaited synchronously, and empty results fall back to empty lists, so
        // nothing is queued for them.
        for (spaceId in this.velviTraHelper.listAllSpaceGuids().blockingFirst(emptyList())) {
            enqueueNotes(VelviTraNoteRepository().listBySpace(spaceId).blockingFirst(emptyList()))
        }
    }

    // Subscribes the download callback to the current subject.
    private fun subscribeDownloads() {
        // Downloads run off the calling thread via the scheduler passed to observeOn.
        // Notes queued for an account that has since been replaced are skipped.
        val subscribedAccount = this.account
        // observeOn delivers items serially, so notes from one subject are downloaded one after
        // another rather than in parallel.
        this.publishSubject
            .observeOn(Schedulers.io())
            .filter { subscribedAccount === this.account }
            .subscribe(
                FunctionConsumer(downloadVelviTraNote)
            )
    }
}
