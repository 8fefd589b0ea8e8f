/*
 * Runs PageCam work as RxJava Singles. Every runSingle block executes on one dedicated
 * HandlerThread, so these calls into the shared instructor never overlap, and results are
 * delivered on the computation scheduler.
 */
package com.evernote.android.pagecam

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object PageCamRunner {
    private val workerScheduler: Scheduler = HandlerThread("PageCam-Worker").let {
        it.start()
        AndroidSchedulers.from(it.looper)
    }
    private var scheduler: Scheduler = workerScheduler

    internal var instructor: PageCamInstructor = NativePageCam()

    /**
     * fromCallable is lazy, so nothing runs until the returned Single is subscribed.
     */
    fun <T : Any> runSingle(mode: PageCamMode, autoCapture: Boolean, block: (instructor: PageCamInstructor) -> T): Single<T> {
        return Single.fromCallable(SingleRunner(mode, autoCapture, block))
                .subscribeOn(scheduler)
                .observeOn(Schedulers.computation())
    }

    fun replaceInstructor(instructor: PageCamInstructor) {
        this.instructor = instructor
    }
}
