/*
 * Implements Clock with wall-clock milliseconds.
 */
package com.evernote.android.arch.common.clock

object SystemTimeClock : Clock {
    override fun now(): Long {
        return System.currentTimeMillis()
    }

    /**
     * True once now reaches since + interval, e.g. since 1000 and interval 500 count as elapsed
     * from 1500 on.
     */
    override fun isElapsed(interval: Long, since: Long): Boolean {
        return now() >= since + interval
    }
}
