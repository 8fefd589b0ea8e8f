/*
 * Turns a toolbar status event into a link and a map of its flags, then posts the pair to the view
 * model's LiveData. The event is serialized with Moshi and read back by Gson as a name-to-value
 * map.
 */
package com.obnevio.mindmap

import app.common.ext.either.getOrDefault
import app.either.Either
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope

// Posts the event's related link together with its toolbar flags; the flags are null when they can't be read as booleans
internal class UpdateToolbarSuspendLambda(
    private val model: MindMapViewModel,
    private val event: MindMapToolbarStatusEvent
) : (CoroutineScope) -> Unit {
    override operator fun invoke(scope: CoroutineScope) {
        val url = event.relatedUrl
        val map = try {
            val adapter = Moshi.Builder().build().adapter(MindMapToolbarStatusEvent::class.java)
            val json = adapter.toJson(event)
            val stateMap: HashMap<String, Any?> =
                com.google.gson.Gson().fromJson<HashMap<String, Any?>>(json, HashMapTypeToken().type)
            stateMap.remove("relatedUrl")
            // mapValues copies eagerly, so a non-Boolean value throws here and is caught below.
            Either.Right(stateMap.mapValues { it.value as Boolean })
        } catch (error: Throwable) {
            Either.Left(error)
        }.getOrDefault(null)
        val pair = Pair(url, map)
        model.linkEventsLiveData.postValue(pair)
    }
}
