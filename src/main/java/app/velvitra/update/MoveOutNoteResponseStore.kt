/*
 * Puts each emitted response into holder.element; only the last emission remains for later readers
 * of the holder.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal class MoveOutNoteResponseStore(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>): io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        holder.element = data
    }
}
