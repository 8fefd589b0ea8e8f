/*
 * Consumer that casts each response to UpdateDataBean? and then discards it without any effect.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal object IgnoreDeleteNotebookResponse: io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        // no-op
    }
}
