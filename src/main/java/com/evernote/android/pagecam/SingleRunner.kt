package com.evernote.android.pagecam

import java.util.concurrent.Callable

/** Initializes the current instructor in the given mode and runs one block on it. */
internal class SingleRunner<T : Any>(
    private val mode: PageCamMode,
    private val autoCapture: Boolean,
    private val block: (instructor: PageCamInstructor) -> T
) : Callable<T> {
    override fun call(): T {
        val instructor = PageCamRunner.instructor
        instructor.initialize(mode, autoCapture)
        return block(instructor)
    }
}
