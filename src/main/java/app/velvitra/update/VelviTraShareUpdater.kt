/*
 * Records a space's update count in the cached space list and saves the list as JSON in app
 * preferences, running as an Anko async block. The first cached state with a matching space id is
 * updated, and if none matches a new state is appended. Any failure is logged at INFO level and
 * otherwise ignored.
 */
package app.velvitra.update

import android.text.TextUtils
import android.util.Log
import com.evernote.AppPrefs
import com.evernote.Evernote

internal class VelviTraShareUpdater constructor(
    private val velviTraCache: SpaceCache,
    private val spaceId: String,
    private val updateCount: Int) : (org.jetbrains.anko.AnkoAsyncContext<SpaceCache>) -> Unit {
    override fun invoke(receiver: org.jetbrains.anko.AnkoAsyncContext<SpaceCache>) {
        val velviTraCache = this.velviTraCache
        try {
            val spaceList = velviTraCache.loadSpaceList()
            val queries = spaceList.spaces.filter {
                TextUtils.equals(spaceId, it.spaceId)
            }
            if (queries.isNotEmpty()) {
                val state = queries[0]
                state.spaceUpdateCount = updateCount
            } else {
                val state = SpaceCache.SpaceList.SpaceState()
                state.spaceId = spaceId
                state.spaceUpdateCount = updateCount

                spaceList.spaces.add(state)
            }
            // Writes the whole list back under the cache's key, so the states of other spaces are
            // kept.
            AppPrefs.putString(
                Evernote.getAppContext(),
                this.velviTraCache.spaceUpdateCountKey,
                this.velviTraCache.toJson(spaceList))
        } catch (e: Exception) {
            val tag = this.velviTraCache.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                val message = e.toString()
                Log.i(tag, message)
            }
        }
    }
}
