/*
 * Maps the ints 0 to 2 to item kinds; fromValue gives null for null or unmapped input, and
 * toString turns TAG into Tag.
 */
package com.evernote.android.room.notebook

enum class ItemType(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    companion object {
        private val LOOKUP = ItemType.values().associateBy(ItemType::value)
        fun fromValue(value: Int?) = LOOKUP[value]
    }

    override fun toString(): String {
        return super.toString().toLowerCase().capitalize()
    }
}
