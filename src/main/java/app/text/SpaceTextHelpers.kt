@file:JvmName("TextHelpers")
@file:JvmMultifileClass

package app.text

import app.velvitra.update.VelviTraRepository
import com.google.gson.JsonObject

fun putResolvedValue(repository: VelviTraRepository?, key: String, from: JsonObject, to: String) {
    from.addProperty(to, repository?.getSpaceUpdateCount(key) ?: -1)
}

/** Adds the space's cached update count under [key]; -1 when the space has none cached. */
fun addUpdateCount(repository: VelviTraRepository?, spaceId: String?, params: JsonObject, key: String) {
    params.addProperty(key, repository?.getSpaceUpdateCount(spaceId) ?: -1)
}

fun valueIfEnabled(repository: VelviTraRepository?, spaceId: String?, params: JsonObject, key: String) {
    addUpdateCount(repository, spaceId, params, key)
}
