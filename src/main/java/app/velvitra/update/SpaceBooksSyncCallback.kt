/*
 * Callback for the notebooks request of one space. It treats onStart as the success signal: it
 * logs, then goes on to the notes-metadata sync for the same proto. On failure it logs and passes
 * the ApiException to the outer listener.
 */
package app.velvitra.update

import android.util.Log
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import com.obnevio.velvitra.bean.SpaceProto

internal class SpaceBooksSyncCallback(private val manager: VelviTraRepository,
                                      private val proto: SpaceProto,
                                      private val callback: RequestListener?) : RequestListener
{
    private val TAG: String
        get() = manager.loggerTag

    // Here onStart means the notebooks request succeeded, as the log text shows.
    override fun onStart()
    {
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "requestNoteBooksForAllData --- success " + proto.guid)
        }
        // The outer callback is passed down, not called, so on this path it hears only from the
        // next step.
        VelviTraRepository.syncNotesMetadataForAllData(manager, proto, callback)
    }

    override fun onError(e: ErrorHandler.ApiException)
    {
        if (Log.isLoggable(TAG, Log.INFO))
        {
            Log.i(TAG, "requestNoteBooksForAllData --- failed ${proto.guid}")
        }
        // A failure stops the chain here; the outer listener gets the same ApiException.
        callback?.onError(e)
    }
}
