package app.velvitra.update

import com.evernote.client.SyncService
import io.reactivex.functions.Action

/**
 * Starts a sync once a space has been expunged.
 */
internal object ExpungeSyncRunnable : Action
{
    // Requests a sync with default options, tagged with the expunge reason.
    override fun run()
    {
        SyncService.requestSync(SyncService.SyncOptions(), "From expunge space.")
    }
}
