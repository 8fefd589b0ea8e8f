/*
 * Stores each emitted response in holder.element; a later emission overwrites an earlier one, so
 * the holder keeps only the latest.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal class CreateNotebookResponseStore(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>): io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        holder.element = data
    }
}
