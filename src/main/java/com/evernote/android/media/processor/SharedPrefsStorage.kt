/*
 * Keeps a list of pipeline URIs, a list of processor items and an image id counter in memory. All
 * three are loaded once from a private SharedPreferences file in the constructor and written back
 * after each change. Every public method first calls worker.checkState(), then changes the
 * in-memory state and saves it with apply(), so the disk write happens asynchronously. URIs are
 * stored as one pipe-joined string and items as a Gson JSON array, and each list is capped at 100
 * entries by dropping entries from the front.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import com.google.gson.internal.Primitives
import logging.core.Logger

/**
 *  access has also to be done from worker thread
 */
class SharedPrefsStorage(context: Context, private val worker: StorageWorker) : MediaProcessorStorage {

    /**
     * MAX_URIS reuses MAX_ITEMS, so changing one cap changes both.
     */
    companion object {
        /** Maximum of items in the storage */
        const val MAX_ITEMS = 100
        /** Maximum of URIs waiting in the pipeline */
        const val MAX_URIS = MAX_ITEMS
    }

    private val prefs: SharedPreferences = context.getSharedPreferences("media_processor_storage", Context.MODE_PRIVATE)
    /**
     * Duplicates are removed only at load time; addUris does not remove them, and removeUri drops
     * only the first match.
     */
    private val uris: MutableList<Uri>
    /**
     * Sorted by id after load and after each addItem; updateItem replaces an entry in place by id,
     * so the order holds.
     */
    private val items: MutableList<MediaProcessorItem>
    /**
     * Changed only inside synchronized(this), in nextImageId and clear.
     */
    private var imageIdCounter: Int = 0

    init {
        // Deserialize uris
        val urisString = prefs.getString("URIS_IN_PIPELINE", null)
        // A missing or empty string gives an empty list; otherwise empty segments, such as those
        // from a doubled separator, are dropped.
        val storedUris: MutableList<Uri> = if (urisString == null || urisString.isEmpty()) {
            mutableListOf()
        } else {
            urisString.split("|")
                    .filter { it.isNotEmpty() }
                    .map { Uri.parse(it) }
                    .toMutableList()
        }
        // distinct() keeps the first occurrence of each URI and preserves the order.
        uris = storedUris.distinct().toMutableList()
        // Deserialize items
        val itemString = prefs.getString("MEDIA_PROCESSOR_ITEMS", null)
        val storedItems: MutableList<MediaProcessorItem> = if (itemString == null || itemString.isEmpty()) {
            mutableListOf()
        } else {
            // Parses into a typed array; the cast with !! throws if parsing yields null.
            val parsed = GsonHolder.gson.fromJson(itemString, Array<MediaProcessorItem>::class.java)
            Primitives.wrap(Array<MediaProcessorItem>::class.java).cast(parsed)!!
                    .toMutableList()
        }
        // Duplicates are judged by MediaProcessorItem equality, and the list is then sorted by id
        // to match the order addItem keeps.
        items = storedItems.distinct().toMutableList()
                .apply { sortBy { it.id } }
        // ImageId counter
        imageIdCounter = prefs.getInt("IMAGE_ID_COUNTER", 0)
    }

    private fun SharedPreferences.Editor.serializeItems(key: String, items: List<MediaProcessorItem>) : SharedPreferences.Editor {
        // Converts the list to an array, so Gson writes a JSON array that the constructor reads
        // back as Array<MediaProcessorItem>.
        val json = GsonHolder.gson.toJson(items.toTypedArray())!!
        return putString(key, json)
    }

    private fun SharedPreferences.Editor.serializeUris(key: String, uris: List<Uri>) : SharedPreferences.Editor {
        val sb = StringBuilder()
        uris.forEach {
            sb.append(it).append('|')
        }
        // Drops the trailing separator: URIs a and b give "a|b|", which is stored as "a|b"; an
        // empty list stores an empty string.
        val joined = if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
        return putString(key, joined)
    }

    override fun addUris(uris: List<Uri>) {
        worker.checkState()
        this.uris.addAll(uris)
        // Trims the oldest entries from the front: 98 stored plus 5 added makes 103, so the first
        // 3 are removed before saving.
        while (this.uris.size > MAX_URIS) {
            this.uris.removeAt(0)
        }
        prefs.edit()
                .serializeUris("URIS_IN_PIPELINE", this.uris)
                .apply()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            // Here uris is the parameter, so this logs how many URIs were passed in, not the
            // pipeline size.
            Logger.log(Log.DEBUG, null, null, "Added uri to pipeline ${uris.size}")
        }
    }

    override fun removeUri(uri: Uri) {
        worker.checkState()
        uris.remove(uri)
        prefs.edit()
                .serializeUris("URIS_IN_PIPELINE", this.uris)
                .apply()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Removed uri from pipeline $uri")
        }
    }

    override fun nextImageId(): Int {
        worker.checkState()
        synchronized(this) {
            imageIdCounter += 1
            // apply runs with the new Int as this and saves it before returning: a counter of 0
            // becomes 1, which is saved and returned.
            return imageIdCounter.apply {
                prefs.edit().putInt("IMAGE_ID_COUNTER", this).apply()
            }
        }
    }

    override fun clear() {
        worker.checkState()
        uris.clear()
        items.clear()
        // Wiping the whole preferences file also removes the stored counter, so after a reload the
        // counter starts again from 0.
        synchronized(this) {
            imageIdCounter = 0
            prefs.edit().clear().apply()
        }
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Cleared storage")
        }
    }

    override fun removeItem(item: MediaProcessorItem) {
        worker.checkState()
        items.remove(item)
        prefs.edit()
                .serializeItems("MEDIA_PROCESSOR_ITEMS", items)
                .apply()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Removed item $item")
        }
    }

    override fun getUris(): List<Uri> {
        worker.checkState()
        // Returns a copy, so later changes to the internal list do not show up in what the caller
        // holds.
        return ArrayList(this.uris)
    }

    override fun addItem(item: MediaProcessorItem) {
        worker.checkState()
        items.add(item)
        // Before the sort, index 0 holds the lowest id among the earlier items, so the cap evicts
        // that one.
        while (items.size > MAX_ITEMS) {
            items.removeAt(0)
        }
        items.sortBy { it.id }
        prefs.edit()
                .serializeItems("MEDIA_PROCESSOR_ITEMS", items)
                .apply()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Added item $item")
        }
    }

    override fun clearUris() {
        worker.checkState()
        uris.clear()
        prefs.edit()
                .serializeUris("URIS_IN_PIPELINE", this.uris)
                .apply()
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Cleared uris in pipeline")
        }
    }

    override fun updateItem(item: MediaProcessorItem) {
        worker.checkState()
        // Matching is by id, not equality; an unknown id leaves storage untouched and nothing is
        // written.
        val indexToUpdate = items.indexOfFirst { it.id == item.id }
        if (indexToUpdate >= 0) {
            items[indexToUpdate] = item
            prefs.edit()
                    .serializeItems("MEDIA_PROCESSOR_ITEMS", items)
                    .apply()
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "Updated item $item")
            }
        }
    }

    override fun getItems(): List<MediaProcessorItem> {
        worker.checkState()
        return ArrayList(items)
    }

}
