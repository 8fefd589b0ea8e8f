package com.evernote.editor.ime

import androidx.core.util.Pools

/** Reuses the input events of handled batches, since a keyboard sends many of them. */
object EditEventPool {
    @JvmField
    val POOL = Pools.SimplePool<ImeInputEvent>(64)

    /** Returns a handled batch's events to the pool, dropping what they refer to. */
    fun recycleAll(events: List<ImeInputEvent>) {
        events.forEach { event ->
            event.text = null
            event.completionInfo = null
            event.action = null
            event.keyEvent = null
            event.correctionInfo = null
            event.inputContentInfo = null
            event.data = null
            POOL.release(event)
        }
    }
}
