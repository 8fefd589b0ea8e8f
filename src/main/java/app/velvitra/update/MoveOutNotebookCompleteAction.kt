/*
 * Completes a move-out-notebook chain using the response saved in the shared reference. A non-zero
 * server status goes to the listener as an ApiException, and on status 0 the repository applies
 * the space update. Both outcomes of that apply then save a VelviTraNote built from guid and
 * spaceId and call the listener's onStart when the save emits. As a result, the listener's onError
 * is reached only for a non-zero status.
 */
package app.velvitra.update

import app.velvitra.model.VelviTraNote
import app.db.repo.VelviTraNoteRepository
import e.s.q.error.ErrorHandler.ApiException
import e.s.q.listener.RequestListener
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

class MoveOutNotebookCompleteAction(
    private val result: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>,
    private val listener: RequestListener?,
    private val guid: String,
    private val spaceId: String
) : Action {

    override fun run() {
        // A status other than 0 is reported with the server's msg and status, and result must
        // already hold the bean.
        if (result.element!!.commonResponse.status != 0) {
            listener?.onError(ApiException(result.element!!.commonResponse.msg, result.element!!.commonResponse.status))
        } else {
            var instance = VelviTraRepository.getInstance()
            if (instance == null) {
                synchronized(VelviTraRepository::class.java) {
                    VelviTraRepository.setInstance(VelviTraRepository())
                }
            }
            instance = VelviTraRepository.getInstance()
            instance!!.applySpaceUpdate(result.element!!, object : RequestListener {

                override fun onStart() {
                    // onStart fires once for each item the save emits, and the emitted value
                    // itself is unused.
                    val request = VelviTraNoteRepository().saveItem(VelviTraNote(guid, spaceId))
                    request.subscribe(Consumer<Any?> {
                        listener?.onStart()
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }

                override fun onError(apiException: ApiException) {
                    // Mirrors onStart: the note is saved and the caller's onStart, not onError, is
                    // called.
                    val request = VelviTraNoteRepository().saveItem(VelviTraNote(guid, spaceId))
                    request.subscribe(Consumer<Any?> {
                        listener?.onStart()
                    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
                }
            })
        }
    }
}
