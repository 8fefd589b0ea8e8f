package com.evernote.di.lazy

import app.inject.Factory
import dagger.internal.Preconditions
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Dependency injection helper
 *
 * Provides the [Schedulers.io] scheduler for injection
 */
class IoSchedulerFactory : Factory<Scheduler> {
	override fun get(): Scheduler {
		// Returns the shared io scheduler from RxJava rather than creating one.
		val scheduler = Schedulers.io()
		Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method")
		return scheduler
	}

	companion object {

		/**
		 * Dependency injection helper
		 */
		@JvmStatic
		fun getInstance() = instance

		/**
		 * Initialized with the companion object, so getInstance above never returns a null
		 * reference despite appearing first.
		 */
		private val instance = IoSchedulerFactory()
	}
}
