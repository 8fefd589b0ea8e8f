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
import i.a.k0.j_2
import kotlin.jvm.internal.Ref

/**
 * Service sending space note and notebook requests.
 */
class SpaceNoteService : SpaceCache() {

    fun createNotebook(spaceId: String, name: String, listener: RequestListener?) {
        // No request is built while offline. The listener gets error code 1002 and the method
        // returns before the repository is touched.
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        // This holder is shared by the later steps of the chain, so a value stored by one step can
        // be read by another. It starts as null, and a step that runs before anything is stored
        // sees null.
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        // The repository is created on first use, so the getInstance()!! in the chain below does
        // not throw.
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(CreateNotebookRequest(spaceId, name), false, Int.MAX_VALUE)
            .G(SetUpdateDataConsumer(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateDataToastRunnable(updateResult, listener))
            .F(NotifyErrorConsumer(listener))
            .w0(
                IgnoreUpdateBeanConsumerE.INSTANCE,
                IgnoreThrowableConsumerF.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun removeNotes(spaceId: String, noteIds: Array<String>, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        // The repository is created on first use, so the getInstance()!! below does not throw.
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value from the repository is cast to String. Any other type throws
                // ClassCastException inside the chain.
                val token = it as String
                val request = newParams(token, "session")
                val ids = e.f.d.n_2()
                // The ids are copied in array order. An empty array sends an empty noteId list
                // instead of skipping the request.
                for (id in noteIds) {
                    ids.g(id)
                }
                // The space id goes under the key from getSpaceIdKey, while the note list uses the
                // literal key "noteId".
                request.i(getSpaceIdKey(), spaceId)
                request.f("noteId", ids)
                // The update count is read when the session token arrives, not when this method is
                // called.
                request.h("updateCount", getSpaceUpdateCount2(spaceId))
                RetrofitClient.getInstance().getApi().removeNotes(token, request)
            }, false, Int.MAX_VALUE)
            .P(StatusRetryMapper(noteIds), false, Int.MAX_VALUE)
            .G(UpdateResultConsumer(noteIds))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .G(UpdateResultConsumer2(listener))
            .F(ErrorCallbackConsumer(listener))
            .w0(
                IgnoreUpdateConsumerA.INSTANCE,
                IgnoreErrorConsumerB.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun copyNotebook(spaceId: String, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(NotebookCountMapper(spaceId, notebookId), false, Int.MAX_VALUE)
            .G(UpdateCountNotebookMapper(updateResult))
            .G(NotebookSyncConsumer(notebookId))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(SpaceNotebookCompletion(updateResult, listener, notebookId, spaceId))
            .F(ErrorCallbackConsumerC(listener))
            .w0(
                IgnoreUpdateConsumerD.INSTANCE,
                IgnoreErrorConsumerE.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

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
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value is cast to String, and any other type throws inside the chain.
                val token = it as String
                val request = newParams(token, "session")
                val ids = e.f.d.n_2()
                // The ids are copied in array order. An empty array sends an empty noteId list.
                for (id in noteIds) {
                    ids.g(id)
                }
                request.i(getSpaceIdKey(), spaceId)
                request.f("noteId", ids)
                // The update count is read when the session token arrives, not when this method is
                // called.
                request.h("updateCount", getSpaceUpdateCount2(spaceId))
                RetrofitClient.getInstance().getApi().restoreNotes(token, request)
            }, false, Int.MAX_VALUE)
            .P(SessionUpdateMapper(noteIds), false, Int.MAX_VALUE)
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .G(UpdateCompleteAction(listener))
            .F(ErrorCallbackConsumer2(listener))
            .w0(
                IgnoreUpdateConsumer.INSTANCE,
                IgnoreErrorConsumer3.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun shareNotebook(spaceId: String, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(DeleteNotebookRequest(spaceId, notebookId), false, Int.MAX_VALUE)
            .G(UpdateDataCallbackRunnable(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateDataSyncRunnable(updateResult, listener, notebookId, spaceId))
            .F(NotifyErrorConsumerH(listener))
            .w0(
                IgnoreUpdateBeanConsumerI.INSTANCE,
                IgnoreErrorConsumer.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun loadSpaceNotebooks(spaceId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(SessionTokenMapper(spaceId), false, Int.MAX_VALUE)
            .G(FetchShortcutsMapper(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(RefreshShortcutsConsumer(updateResult, listener))
            .F(UpdateDataCallbackRunnableI(listener))
            .w0(
                IgnoreUpdateConsumerB.INSTANCE,
                IgnoreErrorConsumerC.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun renameNotebook(spaceId: String, notebookId: String, name: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(UpdateCountCompletionA(spaceId, notebookId, name), false, Int.MAX_VALUE)
            .G(StoreUpdateConsumerA(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(ErrorCallbackConsumerA(updateResult, listener))
            .F(UpdateCountCompletionB(listener))
            .w0(
                IgnoreUpdateConsumerC.INSTANCE,
                IgnoreErrorConsumerD.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    /**
     * The notebook guid is only sent when [notebookId] is not empty.
     */
    fun updateNoteNotebook(spaceId: String, noteId: String, notebookId: String?, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            // Unlike most methods here, a null listener is skipped before notifyError is called.
            listener?.let { notifyError("", 1002, it) }
            return
        }
        // An empty string is used instead of null so that the check inside the request builder can
        // treat "no notebook" the same way whether notebookId was null or empty.
        val targetNotebook = Ref.ObjectRef<String>()
        targetNotebook.element = ""
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (notebookId != null) {
            targetNotebook.element = notebookId
        }
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value is cast to String, and any other type throws inside the chain.
                val token = it as String
                val request = newParams(token, "session")
                request.i("spaceId", spaceId)
                request.i("noteGuid", noteId)
                // Both null and "" leave out notebookGuid, so the request carries only the space,
                // the note and the update count.
                if (!TextUtils.isEmpty(targetNotebook.element)) {
                    request.i("notebookGuid", targetNotebook.element)
                }
                // The update count is read when the session token arrives, not when this method is
                // called, so it reflects any change made in between.
                request.h("updateCount", getSpaceUpdateCount2(spaceId))
                RetrofitClient.getInstance().getApi().updateNoteNotebook(token, request)
            }, false, Int.MAX_VALUE)
            .G(StoreUpdateConsumerB(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateCountCompletion(updateResult, listener))
            .F(ErrorCallbackConsumerB(listener))
            .w0(
                IgnoreUpdateConsumerF.INSTANCE,
                IgnoreErrorConsumerG.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun createSpaceNotebook(spaceId: String, notebookName: String, legacyNotebookGuid: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(SpaceNotebookMapper(spaceId, notebookName, legacyNotebookGuid), false, Int.MAX_VALUE)
            .G(NotebookCountCompletion(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateCountCompletionC(updateResult, listener))
            .F(ErrorCallbackConsumerE(listener))
            .w0(
                IgnoreUpdateConsumerG.INSTANCE,
                IgnoreErrorConsumerH.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun moveNotesToNotebook(spaceId: String, noteIds: Array<String>, notebookId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            // Unlike most methods here, a null listener is skipped before notifyError is called.
            listener?.let { notifyError("", 1002, it) }
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value is cast to String, and any other type throws inside the chain.
                val token = it as String
                val request = newParams(token, "session")
                val ids = e.f.d.n_2()
                // The ids are copied in array order. An empty array sends an empty noteId list.
                for (id in noteIds) {
                    ids.g(id)
                }
                request.i(getSpaceIdKey(), spaceId)
                request.f("noteId", ids)
                request.i("notebookId", notebookId)
                // The repository is checked again inside the builder because it runs later than
                // the check at the top of the method. The !! on the next line depends on this
                // step.
                if (VelviTraRepository.getInstance() == null) {
                    synchronized(VelviTraRepository::class.java) {
                        VelviTraRepository.setInstance(VelviTraRepository())
                    }
                }
                // Here the count is added through addUpdateCount on the repository, with the key
                // "updateCount". The other builders in this file read it with
                // getSpaceUpdateCount2.
                addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, request, "updateCount")
                RetrofitClient.getInstance().getApi().moveNotes(token, request)
            }, false, Int.MAX_VALUE)
            .G(UpdateCountNotebookMapper2(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateCountCompletionD(updateResult, listener))
            .F(ErrorCallbackConsumerF(listener))
            .w0(
                IgnoreUpdateConsumerI.INSTANCE,
                IgnoreErrorConsumerI.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun updateNoteMetadata(spaceId: String, notebookId: String, noteId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value is cast to String, and any other type throws inside the chain.
                val token = it as String
                // The four fields are passed as key-value pairs through buildParams instead of
                // going through newParams with the "session" entry, as the other builders do.
                RetrofitClient.getInstance().getApi().updateNoteMetadata(
                    token,
                    buildParams(
                        getSpaceIdKey() to spaceId,
                        getTargetNotebookGuidKey() to notebookId,
                        getNoteGuidKey() to noteId,
                        getUpdateCountKey() to getSpaceUpdateCount2(spaceId)
                    )
                )
            }, false, Int.MAX_VALUE)
            .G(UpdateResultConsumer3(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateCountCompletionE(updateResult, listener))
            .F(ErrorCallbackConsumerJ(listener))
            .w0(
                IgnoreUpdateConsumerJ.INSTANCE,
                IgnoreErrorConsumerJ.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun updateSpaceNotebookGuid(spaceId: String, spaceNotebookGuid: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(SpaceNotebookGuidRequest(spaceId, spaceNotebookGuid), false, Int.MAX_VALUE)
            .G(SpaceNotebookGuidResultConsumer(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(SpaceNotebookGuidCompletion(updateResult, listener))
            .F(SpaceNotebookGuidErrorConsumer(listener))
            .w0(
                IgnoreSpaceNotebookGuidResult.INSTANCE,
                IgnoreSpaceNotebookGuidError.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun sendNoteToSpace(spaceId: String, noteId: String, listener: RequestListener?) {
        if (DeviceHelper.isOffline(Evernote.getAppContext())) {
            notifyError("", 1002, listener)
            return
        }
        val updateResult = Ref.ObjectRef<Any?>()
        updateResult.element = null
        if (VelviTraRepository.getInstance() == null) {
            synchronized(VelviTraRepository::class.java) {
                VelviTraRepository.setInstance(VelviTraRepository())
            }
        }
        VelviTraRepository.getInstance()!!.sessionObservable2
            .P(j_2 {
                // The session value is cast to String, and any other type throws inside the chain.
                val token = it as String
                val request = newParams(token, "session")
                request.i(getSpaceIdKey(), spaceId)
                request.i("noteId", noteId)
                // The repository is checked again inside the builder because it runs later than
                // the method body. The !! below depends on this step.
                if (VelviTraRepository.getInstance() == null) {
                    synchronized(VelviTraRepository::class.java) {
                        VelviTraRepository.setInstance(VelviTraRepository())
                    }
                }
                // Here the count is added through addUpdateCount on the repository, as in
                // moveNotesToNotebook.
                addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, request, "updateCount")
                RetrofitClient.getInstance().getApi().sendNote(token, request)
            }, false, Int.MAX_VALUE)
            .G(UpdateResultConsumer4(updateResult))
            .y0(i.a.h0.b.a.b())
            .h0(i.a.h0.b.a.b())
            .C(UpdateCountCompletionF(updateResult, listener))
            .F(ErrorCallbackConsumerK(listener))
            .w0(
                IgnoreUpdateBeanConsumerJ.INSTANCE,
                IgnoreErrorConsumerK.INSTANCE,
                i.a.l0.b.a.c,
                i.a.l0.b.a.e()
            )
    }

    fun processNotes(spaceId: String, noteIds: Array<String>, listener: RequestListener?) {
        // Starting at index 0 sends every note in array order.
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
        // An empty noteIds array reaches this branch at once, so the caller's onStart fires
        // without any request being sent. For three ids the requests go out for indices 0, 1 and
        // 2, and index 3 ends the run here.
        if (index >= noteIds.size) {
            // onStart serves as the success signal for the whole run. It is called once, only
            // after every note has been sent without error.
            listener?.onStart()
            return
        }
        // The next note is sent only from inside this callback, so the requests run strictly one
        // after another and never overlap. Each call goes through sendNoteToSpace's own offline
        // check, so losing the connection partway through reports 1002 through onError and stops
        // the run there.
        sendNoteToSpace(spaceId, noteIds[index], object : RequestListener {
            override fun onStart() {
                // This recursion runs on whatever thread the inner listener is called on, one
                // level per note.
                continueSequence(spaceId, noteIds, index + 1, listener)
            }

            override fun onError(e: ApiException) {
                // The first error ends the sequence. The notes after it are never sent, and the
                // ones before it are not rolled back.
                listener?.onError(e)
            }
        })
    }

    private class CreateNotebookRequest(private val spaceId: String, private val notebookTitle: String) : j_2<Any, Any> {
        override fun apply(o: Any): Any {
            // The session value is cast to String, and any other type throws inside the chain.
            val sessionToken = o as String
            val params = newParams(sessionToken, "session")
            // This builder uses the literal "spaceId" key, not getSpaceIdKey.
            params.addProperty("spaceId", spaceId)
            params.addProperty("name", notebookTitle)
            // The repository is created here if it is missing, so the !! on the following line
            // does not throw.
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, params, "updateCount")
            return RetrofitClient.getInstance().getApi().createNotebook(sessionToken, params)
        }
    }

    private class DeleteNotebookRequest(private val spaceId: String, private val notebookId: String) : j_2<Any, Any> {
        override fun apply(o: Any): Any {
            // The session value is cast to String, and any other type throws inside the chain.
            val sessionToken = o as String
            val params = newParams(sessionToken, "session")
            params.addProperty("spaceId", spaceId)
            params.addProperty("notebookId", notebookId)
            // The repository is created here if it is missing, so the !! on the following line
            // does not throw.
            if (VelviTraRepository.getInstance() == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            addUpdateCount(VelviTraRepository.getInstance()!!, spaceId, params, "updateCount")
            return RetrofitClient.getInstance().getApi().deleteNotebook(sessionToken, params)
        }
    }

    companion object {
        /**
         * This stays null until setInstance is called, so callers of getInstance must handle null.
         */
        private var instance: SpaceNoteService? = null

        /**
         * Passing null clears the shared instance.
         */
        fun setInstance(service: SpaceNoteService?) {
            instance = service
        }

        fun getInstance(): SpaceNoteService? = instance
    }
}
