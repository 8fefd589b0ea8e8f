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
                account.notebookProvider.query(NoteProviderUris.Shortcuts.shortcuts, null, null, null, null)?.use { c ->
                    if (c.moveToFirst()) {
                        do {
                            val typeStr = c.getString(0)
                            var objectId = c.getString(1)
                            val name = c.getString(2)
                            val noteType = NoteType.findByName(typeStr)
                            if (noteType != null) {
                                // A notebook shortcut with a non-blank name is keyed by that name
                                // instead of its object id; rows whose type is not recognised are
                                // skipped.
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
            // The live key set is returned, not a copy, so the caller reads it outside the lock,
            // and a later clearCache will empty it.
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
            // The current map is emptied in place, which also empties any map or key set handed
            // out earlier.
            shortcuts.clear()
            loaded = false
        }
    }
}
