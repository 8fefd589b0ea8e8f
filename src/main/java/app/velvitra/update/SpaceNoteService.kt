/*
 * Sends space note and notebook changes to the server through Retrofit, with each request method
 * building one RxJava chain. Each such method first returns early with error 1002 when the device
 * is offline. It then makes sure a VelviTraRepository instance exists, takes its auth token
 * observable and flatMaps the token into an API call. Replies pass through doOnNext stages and are
 * handed to the Android main thread. Completion or failure reaches the caller's RequestListener
 * through doOnComplete or doOnError stages. Most methods share a Ref.ObjectRef holder between a
 * doOnNext stage and the completion stage of the same chain, and processNotes chains
 * sendNoteToSpace calls one note at a time.
 */
package app.velvitra.update

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.helper.DeviceHelper
import app.text.addUpdateCount
import app.text.newParams
import app.text.notifyError
import e.s.q.client.RetrofitClient
import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.google.gson.JsonArray
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.internal.functions.Functions
import kotlin.jvm.internal.Ref

/**
 * Service sending space note and notebook requests.
 */
class SpaceNoteService : SpaceCache() {

    /**
     * Creates a notebook in a space. CreateNotebookRequest below builds the body from the space
     * id, the name and the update count that addUpdateCount adds.
     */
    fun createNotebook(spaceId: String, name: String, listener: RequestListener?) {
        // This check runs before any Rx work, so an offline call reports 1002 to the listener at
        // once, and no token is requested.
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        // The holder is shared by the doOnNext stage and the doOnComplete action of this one
        // chain. Its element stays null unless a stage sets it, for example when the stream
        // completes without emitting an item.
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        // Creates the repository on first use, so the getInstance()!! on the next statement does
        // not throw a NullPointerException.
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        // Passing delayErrors false makes flatMap fail at the first error, and Int.MAX_VALUE puts
        // no cap on concurrent inner requests. The doOnNext stage sits before observeOn, so it
        // runs on the thread that emits the reply, while doOnComplete and doOnError run on the
        // main thread. The four subscribe arguments are onNext, onError, an empty onComplete and
        // an empty onSubscribe.
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(CreateNotebookRequest(spaceId, name), false, Int.MAX_VALUE)
            .doOnNext(CreateNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(CreateNotebookCompleteAction(updateResult, listener))
            .doOnError(CreateNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreCreateNotebookResponse,
                IgnoreCreateNotebookError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Deletes notes from a space. Unlike the notebook methods, it has no shared holder and reports
     * through doOnNext rather than doOnComplete.
     */
    fun removeNotes(spaceId: String, noteIds: Array<String>, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        // The token is cast to String, and any other type throws inside the mapper, which RxJava
        // turns into onError. A second flatMap hands each reply to RemoveNotesStatusMapper with
        // the same ids. RefreshShortcutsConsumer runs before observeOn, on the reply's thread, and
        // RemoveNotesResultConsumer runs after it on the main thread.
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                val request = newParams(token, "session")
                // The ids keep the order of noteIds. An empty array still sends the request, with
                // an empty noteId list.
                val ids = JsonArray()
                for (id in noteIds) {
                    ids.add(id)
                }
                request.addProperty(spaceIdKey, spaceId)
                request.add("noteId", ids)
                // The count is read through getSpaceUpdateCount when the token emits, not when
                // removeNotes is called.
                request.addProperty("updateCount", getSpaceUpdateCount(spaceId))
                RetrofitClient.getInstance().apiService.deleteNote(token, request)
            }, false, Int.MAX_VALUE)
            .flatMap(RemoveNotesStatusMapper(noteIds), false, Int.MAX_VALUE)
            .doOnNext(RefreshShortcutsConsumer(noteIds))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(RemoveNotesResultConsumer(listener))
            .doOnError(RemoveNotesErrorConsumer(listener))
            .subscribe(
                IgnoreSpaceNoteResponse,
                IgnoreRemoveNotesError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Moves a notebook out of a space. For each reply, the two doOnNext stages run in order: the
     * holder is filled first, then TrashLocalNotebookConsumer receives notebookId. Both stages run
     * before observeOn.
     */
    fun moveOutNotebook(spaceId: String, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        // The completion action receives notebookId and spaceId as well as the holder and
        // listener, unlike the create, load and rename chains.
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(MoveOutNotebookRequest(spaceId, notebookId), false, Int.MAX_VALUE)
            .doOnNext(MoveOutNotebookResponseStore(updateResult))
            .doOnNext(TrashLocalNotebookConsumer(notebookId))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(MoveOutNotebookCompleteAction(updateResult, listener, notebookId, spaceId))
            .doOnError(MoveOutNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreMoveOutNotebookResponse,
                IgnoreMoveOutNotebookError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Restores notes in a space. The body matches removeNotes, but it goes to restoreNote and the
     * chain has no shortcut refresh stage.
     */
    fun restoreNotes(spaceId: String, noteIds: Array<String>, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        // RestoreNotesStatusMapper receives noteIds to work on each reply.
        // RestoreNotesResultConsumer runs on the main thread because it follows observeOn.
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                val request = newParams(token, "session")
                val ids = JsonArray()
                for (id in noteIds) {
                    ids.add(id)
                }
                request.addProperty(spaceIdKey, spaceId)
                request.add("noteId", ids)
                request.addProperty("updateCount", getSpaceUpdateCount(spaceId))
                // This is the only call that differs from the removeNotes mapper; the keys and the
                // update count source are the same.
                RetrofitClient.getInstance().apiService.restoreNote(token, request)
            }, false, Int.MAX_VALUE)
            .flatMap(RestoreNotesStatusMapper(noteIds), false, Int.MAX_VALUE)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(RestoreNotesResultConsumer(listener))
            .doOnError(RestoreNotesErrorConsumer(listener))
            .subscribe(
                IgnoreRestoreNotesResponse,
                IgnoreRestoreNotesError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Deletes a space notebook. DeleteNotebookRequest builds the body, and, as in moveOutNotebook,
     * the completion action receives both ids.
     */
    fun deleteNotebook(spaceId: String, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(DeleteNotebookRequest(spaceId, notebookId), false, Int.MAX_VALUE)
            .doOnNext(DeleteNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(DeleteNotebookCompleteAction(updateResult, listener, notebookId, spaceId))
            .doOnError(DeleteNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreDeleteNotebookResponse,
                IgnoreDeleteNotebookError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Fetches the notebooks of one space, building the request with LoadSpaceNotebooksRequest from
     * the space id alone.
     */
    fun loadSpaceNotebooks(spaceId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(LoadSpaceNotebooksRequest(spaceId), false, Int.MAX_VALUE)
            .doOnNext(LoadSpaceNotebooksResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(LoadSpaceNotebooksCompleteAction(updateResult, listener))
            .doOnError(LoadSpaceNotebooksErrorConsumer(listener))
            .subscribe(
                IgnoreLoadSpaceNotebooksResponse,
                IgnoreLoadSpaceNotebooksError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Renames a notebook. RenameNotebookRequest receives the space id, the notebook id and the new
     * name.
     */
    fun renameNotebook(spaceId: String, notebookId: String, name: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(RenameNotebookRequest(spaceId, notebookId, name), false, Int.MAX_VALUE)
            .doOnNext(RenameNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(RenameNotebookCompleteAction(updateResult, listener))
            .doOnError(RenameNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreRenameNotebookResponse,
                IgnoreRenameNotebookError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * The notebook guid is only sent when [notebookId] is not empty.
     */
    fun updateNoteNotebook(spaceId: String, noteId: String, notebookId: String?, listener: RequestListener?) {
        // Here listener?.let skips notifyError entirely when the listener is null. Most other
        // methods pass the nullable listener straight to notifyError.
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            listener?.let { notifyError("", 1002, it) }
            return
        }
        // targetNotebook takes notebookId only when it is non-null. A null id therefore behaves
        // like an empty one, and both leave notebookGuid out of the body.
        val targetNotebook = Ref.ObjectRef<String>()
        targetNotebook.element = ""
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (notebookId != null) {
            targetNotebook.element = notebookId
        }
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                val request = newParams(token, "session")
                // This body uses the literal key "spaceId" and sends the note as "noteGuid".
                // sendNoteToSpace calls the same moveInNote endpoint but sends the note under
                // "noteId".
                request.addProperty("spaceId", spaceId)
                request.addProperty("noteGuid", noteId)
                if (!TextUtils.isEmpty(targetNotebook.element)) {
                    request.addProperty("notebookGuid", targetNotebook.element)
                }
                // getSpaceUpdateCount is read when the token emits, just before the request is
                // built.
                request.addProperty("updateCount", getSpaceUpdateCount(spaceId))
                RetrofitClient.getInstance().apiService.moveInNote(token, request)
            }, false, Int.MAX_VALUE)
            .doOnNext(UpdateNoteNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(UpdateNoteNotebookCompleteAction(updateResult, listener))
            .doOnError(UpdateNoteNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreSpaceNoteResponse,
                IgnoreSpaceNoteError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Creates a space notebook. CreateSpaceNotebookRequest receives legacyNotebookGuid alongside
     * the space id and the notebook name.
     */
    fun createSpaceNotebook(spaceId: String, notebookName: String, legacyNotebookGuid: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(CreateSpaceNotebookRequest(spaceId, notebookName, legacyNotebookGuid), false, Int.MAX_VALUE)
            .doOnNext(CreateSpaceNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(CreateSpaceNotebookCompleteAction(updateResult, listener))
            .doOnError(CreateSpaceNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreSpaceNoteResponse,
                IgnoreSpaceNoteError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Moves several notes into one notebook of the space with a single moveNoteAtSpace request. As
     * in updateNoteNotebook, a null listener skips the offline error report.
     */
    fun moveNotesToNotebook(spaceId: String, noteIds: Array<String>, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            listener?.let { notifyError("", 1002, it) }
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                val request = newParams(token, "session")
                val ids = JsonArray()
                for (id in noteIds) {
                    ids.add(id)
                }
                request.addProperty(spaceIdKey, spaceId)
                request.add("noteId", ids)
                request.addProperty("notebookId", notebookId)
                // The instance is checked again inside the mapper because this code runs later,
                // when the token emits, and addUpdateCount dereferences the instance with !!.
                if (VelviTraRepository.getInstance() == null) {
                    synchronized(VelviTraRepository::class.java) {
                        VelviTraRepository.setInstance(VelviTraRepository())
                    }
                }
                // Here the count is added through addUpdateCount on the repository, with the key
                // "updateCount". The other builders in this file read it with
                // getSpaceUpdateCount.
                addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, request, "updateCount")
                // All note ids travel in one request, so the server replies once for the whole
                // batch rather than once per note.
                RetrofitClient.getInstance().apiService.moveNoteAtSpace(token, request)
            }, false, Int.MAX_VALUE)
            .doOnNext(MoveNotesToNotebookResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(MoveNotesToNotebookCompleteAction(updateResult, listener))
            .doOnError(MoveNotesToNotebookErrorConsumer(listener))
            .subscribe(
                IgnoreSpaceNoteResponse,
                IgnoreSpaceNoteError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Moves a single note out to a notebook. The body comes from buildJsonBody with four key/value
     * pairs rather than from newParams, so the token is passed only as the first argument of
     * moveOutNote.
     */
    fun moveOutNote(spaceId: String, notebookId: String, noteId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                RetrofitClient.getInstance().apiService.moveOutNote(
                    token,
                    buildJsonBody(
                        spaceIdKey to spaceId,
                        targetNotebookGuidKey to notebookId,
                        noteGuidKey to noteId,
                        updateCountKey to getSpaceUpdateCount(spaceId)
                    )
                )
            }, false, Int.MAX_VALUE)
            .doOnNext(MoveOutNoteResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(MoveOutNoteCompleteAction(updateResult, listener))
            .doOnError(MoveOutNoteErrorConsumer(listener))
            .subscribe(
                IgnoreSpaceNoteResponse,
                IgnoreSpaceNoteError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Sends a new space notebook guid for a space. UpdateSpaceNotebookGuidRequest builds the body
     * from spaceId and spaceNotebookGuid.
     */
    fun updateSpaceNotebookGuid(spaceId: String, spaceNotebookGuid: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(UpdateSpaceNotebookGuidRequest(spaceId, spaceNotebookGuid), false, Int.MAX_VALUE)
            .doOnNext(UpdateSpaceNotebookGuidResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(UpdateSpaceNotebookGuidCompleteAction(updateResult, listener))
            .doOnError(UpdateSpaceNotebookGuidErrorConsumer(listener))
            .subscribe(
                IgnoreUpdateSpaceNotebookGuidResponse,
                IgnoreUpdateSpaceNotebookGuidError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Sends one note into a space through moveInNote. continueSequence calls it once per note,
     * each time with a new per-step listener.
     */
    fun sendNoteToSpace(spaceId: String, noteId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<UpdateDataBean?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.getAuthTokenObservable()
            .flatMap(Function<Any, Observable<UpdateDataBean>> {
                val token = it as String
                val request = newParams(token, "session")
                request.addProperty(spaceIdKey, spaceId)
                request.addProperty("noteId", noteId)
                // Guards the !! in addUpdateCount at the moment the mapper runs, as in
                // moveNotesToNotebook.
                if (VelviTraRepository.getInstance() == null) {
                    synchronized(VelviTraRepository::class.java) {
                        VelviTraRepository.setInstance(VelviTraRepository())
                    }
                }
                addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, request, "updateCount")
                RetrofitClient.getInstance().apiService.moveInNote(token, request)
            }, false, Int.MAX_VALUE)
            .doOnNext(SendNoteToSpaceResponseStore(updateResult))
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(SendNoteToSpaceCompleteAction(updateResult, listener))
            .doOnError(SendNoteToSpaceErrorConsumer(listener))
            .subscribe(
                IgnoreSendNoteToSpaceResponse,
                IgnoreSpaceNoteError,
                Functions.EMPTY_ACTION,
                Functions.emptyConsumer()
            )
    }

    /**
     * Starts the sequence at index 0. With an empty noteIds, the listener's onStart is called at
     * once and no request is made.
     */
    fun processNotes(spaceId: String, noteIds: Array<String>, listener: RequestListener?) {
        continueSequence(spaceId, noteIds, 0, listener)
    }

    /**
     * Sends the notes one after another; the listener hears of the end or of the first error.
     */
    private fun continueSequence(
        spaceId: String,
        noteIds: Array<String>,
        index: Int,
        listener: RequestListener?
    ) {
        // The end of the array is reported through onStart, the same callback the per-step
        // listener treats as success. For noteIds of size 2: index 0 sends noteIds[0]; its onStart
        // sends noteIds[1] at index 1; that onStart reaches index 2, which calls listener.onStart.
        if (index >= noteIds.size) {
            listener?.onStart()
            return
        }
        // Each step passes its own anonymous listener, so the caller's listener hears nothing from
        // the individual requests except an error.
        sendNoteToSpace(spaceId, noteIds[index], object : RequestListener {
            override fun onStart() {
                // Only this callback advances the index, so each note is sent only after the
                // previous request has called onStart.
                continueSequence(spaceId, noteIds, index + 1, listener)
            }

            override fun onError(e: ApiException) {
                // This path does not recurse, so after an error the remaining notes are not sent
                // from here.
                listener?.onError(e)
            }
        })
    }

    /**
     * Maps the session token to the createNotebook call. The cast to String throws for any other
     * item type, and flatMap turns that into onError.
     */
    private class CreateNotebookRequest(private val spaceId: String, private val notebookTitle: String) : Function<Any, Observable<UpdateDataBean>> {
        override fun apply(session: Any): Observable<UpdateDataBean> {
            val sessionToken = session as String
            val params = newParams(sessionToken, "session")
            params.addProperty("spaceId", spaceId)
            params.addProperty("name", notebookTitle)
            // Ensures the instance exists before addUpdateCount dereferences it. This runs when
            // the token emits, not when the request object is created.
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, params, "updateCount")
            return RetrofitClient.getInstance().apiService.createNotebook(sessionToken, params)
        }
    }

    /**
     * Maps the session token to the deleteNotebook call with the space and notebook ids and the
     * update count. It follows the same steps as CreateNotebookRequest.
     */
    private class DeleteNotebookRequest(private val spaceId: String, private val notebookId: String) : Function<Any, Observable<UpdateDataBean>> {
        override fun apply(session: Any): Observable<UpdateDataBean> {
            val sessionToken = session as String
            val params = newParams(sessionToken, "session")
            params.addProperty("spaceId", spaceId)
            params.addProperty("notebookId", notebookId)
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, params, "updateCount")
            return RetrofitClient.getInstance().apiService.deleteNotebook(sessionToken, params)
        }
    }

    /**
     * A single mutable slot for a service instance. getInstance returns null until setInstance is
     * called, and setInstance(null) clears the slot again.
     */
    companion object {
        private var instance: SpaceNoteService? = null

        fun setInstance(service: SpaceNoteService?) {
            instance = service
        }

        fun getInstance(): SpaceNoteService? = instance
    }
}
