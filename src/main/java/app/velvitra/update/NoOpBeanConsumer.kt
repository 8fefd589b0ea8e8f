/*
 * Ignores every UpdateDataBean, for subscribers that need a success callback but take no action.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.Consumer

internal object NoOpBeanConsumer : Consumer<UpdateDataBean> {
    override fun accept(bean: UpdateDataBean) {
        // no-op
    }
}
