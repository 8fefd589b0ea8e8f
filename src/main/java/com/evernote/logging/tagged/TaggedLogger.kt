package com.evernote.logging.tagged

import android.util.Log
import logging.core.Logger
import java.util.Locale

class TaggedLogger private constructor(private val tag: String) {

	/**
	 * The tag is bound once when the logger is built, so the instance methods pass a null tag.
	 */
	private val tree = Logger.tagged(tag)

	fun debug(message: Any?) = debug(message, null)

	fun debug(message: Any?, throwable: Throwable?) = tree.run {
		// The level check comes first so message.toString() is skipped for disabled priorities; a
		// null message becomes the text "null".
		if (isLoggable(Log.DEBUG, null)) {
			logUnchecked(Log.DEBUG, null, throwable, message.toString())
		}
	}


	fun error(message: Any?) = error(message, null)

	fun error(message: Any?, throwable: Throwable?) = tree.run {
		if (isLoggable(Log.ERROR, null)) {
			logUnchecked(Log.ERROR, null, throwable, message.toString())
		}
	}

	fun wtf(message: Any?, throwable: Throwable?) = tree.run {
		if (isLoggable(Log.ASSERT, null)) {
			logUnchecked(Log.ASSERT, null, throwable, message.toString())
		}
	}


	fun info(message: Any?) = info(message, null)

	fun info(message: Any?, throwable: Throwable?) = tree.run {
		if (isLoggable(Log.INFO, null)) {
			logUnchecked(Log.INFO, null, throwable, message.toString())
		}
	}

	/**
	 * Unlike the other instance methods this passes the tag explicitly and performs no level check
	 * before delegating.
	 */
	fun log(priority: Int, message: String) = tree.log(priority, this.tag, null, message)

	fun warn(message: Any?) = warn(message, null)

	fun warn(message: Any?, throwable: Throwable?) = tree.run {
		if (isLoggable(Log.WARN, null)) {
			logUnchecked(Log.WARN, null, throwable, message.toString())
		}
	}

	companion object {

		@JvmStatic
		fun forClass(clazz: Class<*>): TaggedLogger {
			// Uses the simple class name, so classes with equal simple names in different packages
			// share a tag.
			return TaggedLogger(clazz.simpleName)
		}

		@JvmStatic
		fun forTag(tag: String): TaggedLogger {
			return TaggedLogger(tag)
		}


		@JvmStatic
		fun verbose(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.VERBOSE, null)) {
				// Formatting uses Locale.US so numbers and dates render the same regardless of
				// device locale, and only runs when the level is enabled.
				val messageString = String.format(Locale.US, message, *formatArgs)
				logUnchecked(Log.VERBOSE, null, null, messageString)
			}
		}

		@JvmStatic
		fun verbose(throwable: Throwable, message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.VERBOSE, null)) {
				val messageString = String.format(Locale.US, message, *formatArgs)
				logUnchecked(Log.VERBOSE, null, throwable, messageString)
			}
		}

		@JvmStatic
		fun debug(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.DEBUG, null)) {
				logUnchecked(Log.DEBUG, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		@JvmStatic
		fun info(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.INFO, null)) {
				logUnchecked(Log.INFO, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		@JvmStatic
		fun error(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.ERROR, null)) {
				logUnchecked(Log.ERROR, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		@JvmStatic
		fun error(throwable: Throwable, message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.ERROR, null)) {
				logUnchecked(Log.ERROR, null, throwable, String.format(Locale.US, message, *formatArgs))
			}
		}

		@JvmStatic
		fun warn(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.WARN, null)) {
				logUnchecked(Log.WARN, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}
	}

}
