/*
 * Writes the move-out response into the shared reference, where the completion action checks its
 * status.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

class MoveOutNotebookResponseStore<T>(private val result: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>) : Consumer<T> {

    override fun accept(t: T) {
        result.element = t as UpdateDataBean?
    }
}
