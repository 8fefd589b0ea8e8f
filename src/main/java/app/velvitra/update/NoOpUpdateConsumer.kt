/*
 * Receives UpdateDataBean values and discards them without reading any field.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object NoOpUpdateConsumer : Consumer<UpdateDataBean> {
    override fun accept(bean: UpdateDataBean) {
        // no-op
    }
}
