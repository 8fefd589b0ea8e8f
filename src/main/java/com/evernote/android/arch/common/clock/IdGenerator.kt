package com.evernote.android.arch.common.clock

/** Hands out ids that are unique within the process. */
interface IdGenerator {
    fun nextId(): Long

    fun generate(): Long = nextId()
}
