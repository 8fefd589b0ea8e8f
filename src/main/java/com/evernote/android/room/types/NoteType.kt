package com.evernote.android.room.types

enum class NoteType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    // Camel-case form of the constant name, e.g. SAVED_SEARCH -> SavedSearch
    val value: String = name.split("_").joinToString("") { it.toLowerCase().capitalize() }

    companion object {

        /**
         * Keyed by the camel-case value, not the constant name, so findByName("SavedSearch")
         * matches but "SAVED_SEARCH" does not.
         */
        private val lookup = NoteType.values().associateBy(NoteType::value)

        /**
         * Returns null for a null or unknown name.
         */
        fun findByName(name: String?) = lookup[name]
    }
}
