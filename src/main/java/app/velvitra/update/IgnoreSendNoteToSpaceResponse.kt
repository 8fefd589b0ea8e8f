/*
 * Casts the emitted value to UpdateDataBean? and does nothing else with the response.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal object IgnoreSendNoteToSpaceResponse: io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
    }
}
