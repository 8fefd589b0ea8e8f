package com.evernote.process

// Kills the app process; implementations never return normally.
interface Killer {
    /**
     * Void has no instances, so an implementation can only leave this method by throwing.
     */
    fun kill(): Void
}
