package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object LocalMoveCombiner : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    /**
     * A true local move marks the response successful by setting its status to 0.
     */
    override fun apply(localMove: Boolean, updateBean: UpdateDataBean): UpdateDataBean {
        if (localMove) {
            updateBean.commonResponse.status = 0
        }
        return updateBean
    }
}
