package com.evernote.di.lazy

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.internal.functions.ObjectHelper
import java.util.concurrent.TimeUnit

/**
 * If the caller is on the looper's thread when scheduleDirect is called without a delay, run the work immediately;
 * otherwise hand it to the fallback scheduler
 */
class MainThreadScheduler private constructor(private val fallback: Scheduler, private val looper: Looper) : Scheduler() {
	/**
	 * Workers always come from the fallback, so only scheduleDirect ever runs inline.
	 */
	override fun createWorker(): Scheduler.Worker = fallback.createWorker()

	/**
	 * On the looper's own thread the work runs synchronously and an already-disposed handle is
	 * returned, since there is nothing left to cancel.
	 */
	override fun scheduleDirect(run: Runnable): Disposable =
		if (looper === Looper.myLooper()) {
			ObjectHelper.requireNonNull(run, "run is null")
			run.run()
			EmptyDisposable.INSTANCE
		} else {
			fallback.scheduleDirect(run)
		}

	override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
		if (delay == 0L && looper === Looper.myLooper()) {
			scheduleDirect(run)
		} else {
			fallback.scheduleDirect(run, delay, unit)
		}

	companion object {
		/**
		 * Not synchronized; a race on first access could build two instances, which behave
		 * identically.
		 */
		private val lazyFactory: Lazy<Scheduler> = lazy(LazyThreadSafetyMode.NONE) {
			val looper = Looper.getMainLooper()
			MainThreadScheduler(AndroidSchedulers.from(looper), looper)
		}

		@JvmStatic
		fun getLazyFactory(): Lazy<Scheduler> = lazyFactory
	}
}
