/*
 * Takes the list of missing notes from a Single, logs its size at INFO level, and hands the whole
 * list to the sync manager's download queue.
 */
package app.velvitra.update

import android.util.Log
import app.velvitra.model.VelviTraNote
import io.reactivex.functions.Consumer

internal class MissingNotesConsumer constructor(private val manager: VelviTraSyncManager) : Consumer<List<VelviTraNote>> {

    override fun accept(list: List<VelviTraNote>?) {
        val tag = this.manager.loggerTag
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, "${this.manager.logTag}:: fetchMissingVelviTraNotes final size ${list!!.size}.")
        }

        this.manager.enqueueNotes(list)
    }
}
