package app.velvitra.update

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.functions.BiFunction

internal object RestoreNotesDeleteCombiner : BiFunction<Boolean, UpdateDataBean, UpdateDataBean> {
    /**
     * A true local delete marks the response successful by setting its status to 0.
     */
    override fun apply(localDelete: Boolean, updateBean: UpdateDataBean): UpdateDataBean {
        if (localDelete) {
            updateBean.commonResponse.status = 0
        }
        return updateBean
    }
}
