/*
 * Builds a Moshi instance with default settings for injection. The constructor is private, so
 * callers reach the single shared provider through getInstance.
 */
package com.evernote.di.providers

import com.squareup.moshi.Moshi
import app.inject.Factory
import dagger.internal.Preconditions

/**
 * Dependency injection helper
 */
class MoshiProvider private constructor() : Factory<Moshi> {

	/**
	 * Each call builds a new Moshi, so callers do not share an instance.
	 */
	override fun get(): Moshi {
		val moshi = Moshi.Builder()
			.build()
		Preconditions.checkNotNull(moshi, "Cannot return null from a non-@Nullable @Provides method")
		return moshi
	}

	companion object {
		private val instance = MoshiProvider()

		/**
		 * Dependency injection helper
		 */
		@JvmStatic
		fun getInstance(): MoshiProvider = instance
	}
}
