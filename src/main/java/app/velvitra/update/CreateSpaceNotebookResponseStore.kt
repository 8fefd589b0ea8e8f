/*
 * Writes every emitted UpdateDataBean into holder.element, keeping only the most recent one for
 * code that later reads the same holder.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal class CreateSpaceNotebookResponseStore(private val holder: kotlin.jvm.internal.Ref.ObjectRef<UpdateDataBean?>): io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        holder.element = data
    }
}
