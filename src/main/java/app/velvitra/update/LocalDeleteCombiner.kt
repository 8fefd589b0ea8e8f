/*
 * Zip step that merges a local delete outcome into the server response. A true outcome overwrites
 * the status with 0 in place, which later steps read as success.
 */
package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object LocalDeleteCombiner : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    override fun apply(localDelete: Boolean, updateBean: UpdateDataBean): UpdateDataBean {
        if (localDelete) {
            updateBean.commonResponse.status = 0
        }
        return updateBean
    }
}
