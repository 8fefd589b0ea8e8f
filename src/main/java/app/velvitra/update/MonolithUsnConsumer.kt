/*
 * Sends each space bean's monolithUsn to VelviTraHelper's isMonolithUsnGenerated check on the IO
 * scheduler, observing on the main thread. Errors become false and the result is discarded, so the
 * call is fire-and-forget.
 */
package app.velvitra.update

import app.velvitra.db.VelviTraHelper
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal object MonolithUsnConsumer : Consumer<SpaceBean> {
    override fun accept(spaceBean: SpaceBean) {
        val generatedMonolithUsn = spaceBean.monolithUsn
        val single = VelviTraHelper().isMonolithUsnGenerated(generatedMonolithUsn)
        single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(false).subscribe()
    }
}
