/*
 * Puts the emitted item, cast to UpdateDataBean, into the reference shared with the completion
 * action.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

class UpdateNoteNotebookResponseStore<T>(private val result: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>) : Consumer<T> {

    override fun accept(t: T) {
        result.element = t as UpdateDataBean?
    }
}
