/*
 * Callback for the member request of one space. onStart counts as success: it logs and then starts
 * the tombstone sync for the same proto, passing on the outer listener. onError logs and forwards
 * the exception to that listener.
 */
package app.velvitra.update

import android.util.Log
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.velvitra.bean.SpaceProto

internal class SpaceMembersSyncCallback(private val manager: VelviTraRepository,
                                        private val proto: SpaceProto,
                                        private val callback: RequestListener?) : RequestListener
{
    private val TAG: String
        get() = manager.loggerTag

    override fun onStart()
    {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestMemberForAllData --- success " + proto.guid)
        }
        // The outer callback is passed on, not called, so success reaches it only through the
        // tombstone step.
        VelviTraRepository.syncTombstonesForAllData(manager, proto, callback)
    }

    override fun onError(e: ErrorHandler.ApiException) {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestMemberForAllData --- failed ${proto.guid}")
        }
        // A failure ends the chain at this step; the outer listener gets the ApiException
        // unchanged.
        callback?.onError(e)
    }
}
