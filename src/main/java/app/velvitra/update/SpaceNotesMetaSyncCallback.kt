/*
 * Callback for the notes-metadata request of one space. onStart is the success signal: it logs and
 * moves on to requestMembersForAll for the same proto, passing the outer listener. onError logs
 * and reports the exception to that listener.
 */
package app.velvitra.update

import android.util.Log
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.velvitra.bean.SpaceProto

internal class SpaceNotesMetaSyncCallback(private val manager: VelviTraRepository,
                                          private val proto: SpaceProto,
                                          private val callback: RequestListener?) : RequestListener
{
    private val TAG: String
        get() = manager.loggerTag

    override fun onStart()
    {
        if (Log.isLoggable(TAG, Log.INFO))
        {
            Log.i(TAG, "requestNotesMetaForAllData --- success " + proto.guid)
        }
        // The outer callback is handed down rather than called, so this step never reports success
        // by itself.
        requestMembersForAll(manager, proto, callback)
    }

    override fun onError(e: ErrorHandler.ApiException)
    {
        if (Log.isLoggable(TAG, Log.INFO))
        {
            Log.i(TAG, "requestNotesMetaForAllData --- failed ${proto.guid}")
        }
        // On failure the later member step is never started; the listener gets the same
        // ApiException.
        callback?.onError(e)
    }
}
