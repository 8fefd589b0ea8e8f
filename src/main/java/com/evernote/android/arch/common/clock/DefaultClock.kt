package com.evernote.android.arch.common.clock

import java.util.concurrent.atomic.AtomicLong

/**
 * The wall clock, which also hands out ids from it: the current time in milliseconds, or one more
 * than the last id where that is not larger, so ids only grow.
 */
object DefaultClock : Clock, IdGenerator {

    private val lastId = AtomicLong()

    override fun now(): Long = System.currentTimeMillis()

    override fun isElapsed(interval: Long, since: Long): Boolean = now() >= since + interval

    override fun nextId(): Long = lastId.updateAndGet { last -> maxOf(last + 1, now()) }
}
