/*
 * Defines item flags whose values are distinct single bits, so several can be combined in one Int.
 */
package com.evernote.android.room.filter

enum class ItemFlag(val value: Int) {
    HOME(0x1),      // 1
    ACTION(0x2),    // 2
    REJECTED(0x4),  // 4
    APPROVED(0x8),  // 8
    TRAVEL(0x10),    // 16
    WORK(0x20);      // 32

    companion object {
        private val LOOKUP = ItemFlag.values().associateBy(ItemFlag::value)
    }
}
