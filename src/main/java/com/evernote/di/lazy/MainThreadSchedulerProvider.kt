/*
 * Supplies RxAndroid's main-thread scheduler. get delegates to the static provideMainThread, so
 * both the Factory route and the static route return the same scheduler.
 */
package com.evernote.di.lazy

import app.inject.Factory
import dagger.internal.Preconditions
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

class MainThreadSchedulerProvider : Factory<Scheduler> {

	override fun get(): Scheduler = provideMainThread()

	companion object {
		@JvmStatic
		fun provideMainThread(): Scheduler {
			val scheduler = AndroidSchedulers.mainThread()
			// A null scheduler raises NullPointerException here instead of reaching the caller.
			Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method")
			return scheduler
		}
	}

}
