/*
 * Builds the JSON request body that describes per-entity sync progress for one space, emits it
 * once and then completes. Each (entityType, offset) entry becomes an object that also carries the
 * client's received count for that type. With no entries, four zeroed objects for types 2 to 5 are
 * sent instead. The space id, its space info and the entity array are then combined by the
 * SpaceSyncManager's buildJson.
 */
package app.velvitra.update

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.ArrayList

internal class ShareStatsSource internal constructor(
    private val builder: SpaceSyncManager,
    private val entries: ArrayList<Pair<Int, Long>>?,
    private val clientCounts: SpaceSyncManager.UsnCounters,
    private val spaceId: String) : ObservableOnSubscribe<JsonObject> {

    override fun subscribe(emitter: ObservableEmitter<JsonObject>) {
        val entities = JsonArray()
        if (!this.entries.isNullOrEmpty()) {
            for ((first, second) in this.entries) {
                val jsonParams = JsonObject()
                jsonParams.addProperty("entityType", first)
                jsonParams.addProperty("offset", second)
                // Types 2, 3, 4 and 5 read the notebook, note, member and tombstone counters, and
                // any other type reports 0. For example, entry (3, 120) yields offset 120 with
                // clientReceiveCount equal to noteCount.
                val count = when (first) {
                    2 -> this.clientCounts.notebookCount
                    3 -> this.clientCounts.noteCount
                    4 -> this.clientCounts.memberCount
                    5 -> this.clientCounts.tombstoneCount
                    else -> 0L
                }
                jsonParams.addProperty("clientReceiveCount", count)
                entities.add(jsonParams)
            }
        } else {
            for (i in 2..5) {
                val jsonParams = JsonObject()
                jsonParams.addProperty("entityType", i)
                jsonParams.addProperty("offset", 0)
                jsonParams.addProperty("clientReceiveCount", 0)
                entities.add(jsonParams)
            }
        }
        val pairs = arrayOf(
            Pair<String, Any?>(builder.spaceIdKey, spaceId),
            Pair(builder.spaceInfoKey(), builder.spaceInfo(spaceId)),
            Pair(builder.entitiesKey(), entities))

        emitter.onNext(builder.buildJson(*pairs))
        emitter.onComplete()
    }

  }
