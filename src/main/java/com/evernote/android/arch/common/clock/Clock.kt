/*
 * Abstracts reading the time so callers can check whether an interval has passed.
 */
package com.evernote.android.arch.common.clock

interface Clock {
    fun now(): Long
    fun isElapsed(interval: Long, since: Long): Boolean
}
