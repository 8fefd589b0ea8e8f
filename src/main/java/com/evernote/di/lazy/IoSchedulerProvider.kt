/*
 * Hands out RxJava's io() scheduler through the Factory interface. A single provider instance is
 * created with the companion object and shared through getInstance.
 */
package com.evernote.di.lazy

import app.inject.Factory
import dagger.internal.Preconditions
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/**
 * Provides the [Schedulers.io] scheduler for injection
 */
class IoSchedulerProvider : Factory<Scheduler> {
	override fun get(): Scheduler {
		val scheduler = Schedulers.io()
		// Throws NullPointerException with this message if the scheduler is null.
		Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method")
		return scheduler
	}

	companion object {

		private val instance = IoSchedulerProvider()

		@JvmStatic
		fun getInstance(): IoSchedulerProvider = instance
	}
}
