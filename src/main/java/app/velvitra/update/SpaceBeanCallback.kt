/*
 * Handles a SpaceBean result. It logs the bean at INFO level under the repository's tag. Then,
 * only if the status is 0, it notifies the listener and merges the bean into the repository.
 */
package app.velvitra.update

import android.util.Log
import e.s.q.listener.ResultListener
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import io.reactivex.functions.Consumer

internal class SpaceBeanCallback(private val manager: VelviTraRepository,
                                 private val callback: ResultListener?) : Consumer<Any>
{
    private val TAG: String
        get() = manager.loggerTag

    override fun accept(t1: Any?)
    {
        val spaceBean = t1 as SpaceBean
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, spaceBean.toString())
        }
        // Nonzero statuses are dropped here: no callback fires and no merge happens.
        if (spaceBean.commonResponse.status == 0) {
            // onSuccess runs before mergeSpaceBean, and the merge still happens when the callback
            // is null.
            callback?.onSuccess(spaceBean)
            manager.mergeSpaceBean(spaceBean)
        }
    }
}
