/*
 * Consumer that casts the response to UpdateDataBean? and leaves it unused.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal object NoopUpdateBeanConsumer: io.reactivex.functions.Consumer<Any> {
    override fun accept(update: Any?) {
        val data = update as UpdateDataBean?
        // no-op
    }
}
