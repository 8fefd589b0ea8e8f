/*
 * Saves each emitted response into holder.element, replacing whatever an earlier emission put
 * there.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal class MoveNotesToNotebookResponseStore(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>): io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        holder.element = data
    }
}
