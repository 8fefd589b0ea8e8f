package com.evernote.android.media.processor

import i.a.a0

interface StorageWorker {

    val scheduler: a0

    /**
     * Whether the calling thread may touch storage directly.
     */
    fun isAvailable(): Boolean

    /**
     * Every storage call runs this before reading or writing.
     */
    fun checkState()

}
