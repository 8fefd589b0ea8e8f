/*
 * Removes one space's entry from a list stored as JSON in app preferences under
 * sp_co_space_space_update_count. It loads and parses the list, deletes the first entry with a
 * matching id, and writes the list back. Parse and storage failures are logged, not thrown.
 */
package app.velvitra.share

import com.evernote.AppPrefs
import app.velvitra.update.SpaceCache
import com.evernote.Evernote
import com.google.gson.Gson
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * @see SpaceCache
 */
object SpaceUpdateCountStore : AnkoLogger {

    fun removeSpace(spaceId: String) {
        try {
            val cache = loadCache()
            for (i in 0 until cache.spaces.size) {
                if (spaceId == cache.spaces[i].spaceId) {
                    cache.spaces.removeAt(i)
                    // Stops at the first match, so later duplicates of the id stay in the list. It
                    // also keeps the index loop from running on after removeAt has shrunk the
                    // list.
                    break
                }
            }
            val context = Evernote.getAppContext()
            val s: String = try {
                Gson().toJson(cache)
            } catch (e: Exception) {
                info(e)
                ""
            }
            AppPrefs.putString(
                context,
                "sp_co_space_space_update_count", s
            )
        } catch (e: Exception) {
            info(e)
        }
    }

    private fun loadCache(): SpaceCache.SpaceList {
        val json = AppPrefs.getStringOrDefault(
            Evernote.getAppContext(),
            "sp_co_space_space_update_count", ""
        )
        val cache: SpaceCache.SpaceList? = try {
            Gson().fromJson(json, SpaceCache.SpaceList::class.java)
        } catch (e: Exception) {
            info(e)
            null
        }
        // A missing or unparseable preference gives a freshly constructed SpaceList, so callers
        // never get null.
        return cache ?: SpaceCache.SpaceList()
    }

}
