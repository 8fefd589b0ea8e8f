package com.evernote.util

import com.evernote.android.room.types.NoteType
import com.evernote.client.AbstractAccount
import com.evernote.publicinterface.NoteProviderUris

class ShortcutCache(private val account: AbstractAccount) : ShortcutUtil() {

    private val lock = Any()
    private var shortcuts: MutableMap<String, Boolean> = HashMap()
    private var loaded = false

    override fun refresh(force: Boolean) {
        synchronized(lock) {
            // Without force, the query runs only on the first call or after clearCache; a fresh
            // map replaces the old one, so maps returned earlier still hold the old data.
            if (!loaded || force) {
                shortcuts = HashMap()
                account.notebookProvider.query(NoteProviderUris.Shortcuts.cache, null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            val typeStr = c.getString(0)
                            var objectId = c.getString(1)
                            val name = c.getString(2)
                            val noteType = NoteType.findByName(typeStr)
                            if (noteType != null) {
                                // A notebook shortcut of a linked notebook is keyed by that linked
                                // notebook's guid instead of its object id; rows whose type is not
                                // recognised are skipped.
                                if (name != null && !name.isBlank() && (noteType == NoteType.NOTEBOOK)) {
                                    objectId = name
                                }

                                // Keys have the form "<type value>_<id>"; duplicate rows collapse
                                // into one entry.
                                val key = "" + noteType.value + "_" + objectId
                                shortcuts[key] = true
                            }

                        } while (c.moveToNext())
                    }
                }
                loaded = true
            }
        }
    }

    override fun getShortcutKeys(): Set<String> {
        synchronized(lock) {
            // The live key set is returned, not a copy, so the caller reads it outside the lock;
            // a later refresh or clearCache puts a fresh map in its place and leaves it as it is.
            return shortcuts.keys
        }
    }

    override fun getStates(): Map<String, Boolean> {
        synchronized(lock) {
            return shortcuts
        }
    }

    override fun clearCache() {
        synchronized(lock) {
            // A fresh map replaces the current one, so maps and key sets handed out earlier still
            // hold the old data.
            shortcuts = HashMap()
            loaded = false
        }
    }
}
