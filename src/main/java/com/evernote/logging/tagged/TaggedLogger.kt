/*
 * Logs at fixed priorities for one tag. Instance methods go through a tree from Logger.tagged,
 * while companion methods call the global Logger with a null tag and format messages with
 * String.format under Locale.US. Many short-named methods only forward to debug, info, warn or
 * error. The leveled methods check isLoggable first, so a disabled level skips toString and
 * formatting.
 */
package com.evernote.logging.tagged

import android.util.Log
import logging.core.Logger
import java.util.Locale

/**
 * The tag given here is final; the public constructor adds the prefix before calling it.
 */
class TaggedLogger private constructor(private val tag: String) {

	/** A logger whose tag is [prefix] followed by [tag]; a null prefix leaves the tag as it is. */
	constructor(tag: String, prefix: String?) : this(if (prefix == null) tag else prefix + tag)

	/**
	 * Built once per instance from the full tag, e.g. prefix "Sync" with tag "Worker" gives
	 * "SyncWorker".
	 */
	private val tree = Logger.tagged(tag)

	fun debug(message: Any?) = debug(message, null)

	/**
	 * message.toString() runs only after the DEBUG check passes, and a null message is logged as
	 * the text "null".
	 */
	fun debug(message: Any?, throwable: Throwable?) = tree.run {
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

	/**
	 * Logs at ASSERT level on the same path as the other levels, but with no one-argument
	 * overload.
	 */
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
	 * Passes this.tag explicitly and has no isLoggable check of its own before tree.log.
	 */
	fun log(priority: Int, message: String) = tree.log(priority, this.tag, null, message)

	fun warn(message: Any?) = warn(message, null)

	fun warn(message: Any?, throwable: Throwable?) = tree.run {
		if (isLoggable(Log.WARN, null)) {
			logUnchecked(Log.WARN, null, throwable, message.toString())
		}
	}

	fun d(message: Any?, throwable: Throwable?) = debug(message, throwable)

	/**
	 * Same as debug, with no condition beyond debug's own isLoggable check.
	 */
	fun ifDebug(message: Any?, throwable: Throwable?) = debug(message, throwable)

	fun i(message: Any?, throwable: Throwable?) = info(message, throwable)

	fun w(message: Any?, throwable: Throwable?) = warn(message, throwable)

	fun warning(message: Any?, throwable: Throwable?) = warn(message, throwable)

	fun e(message: Any?, throwable: Throwable?) = error(message, throwable)

	fun isLoggable(priority: Int, tag: String?) = tree.isLoggable(priority, tag)

	companion object {

		@JvmStatic
		fun forClass(clazz: Class<*>): TaggedLogger {
			return TaggedLogger(clazz.simpleName)
		}

		@JvmStatic
		fun forTag(tag: String): TaggedLogger {
			return TaggedLogger(tag)
		}


		@JvmStatic
		fun verbose(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.VERBOSE, null)) {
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

		// This is not @JvmStatic, unlike verbose, so Java reaches it through
		// TaggedLogger.Companion.
		fun debug(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.DEBUG, null)) {
				logUnchecked(Log.DEBUG, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		fun info(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.INFO, null)) {
				logUnchecked(Log.INFO, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		fun error(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.ERROR, null)) {
				logUnchecked(Log.ERROR, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		fun error(throwable: Throwable, message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.ERROR, null)) {
				logUnchecked(Log.ERROR, null, throwable, String.format(Locale.US, message, *formatArgs))
			}
		}

		fun warn(message: String, vararg formatArgs: Any?) = Logger.run {
			if (isLoggable(Log.WARN, null)) {
				logUnchecked(Log.WARN, null, null, String.format(Locale.US, message, *formatArgs))
			}
		}

		@JvmStatic
		fun getLogger(clazz: Class<*>): TaggedLogger = forClass(clazz)

		@JvmStatic
		fun of(clazz: Class<*>): TaggedLogger = forClass(clazz)

		@JvmStatic
		fun from(clazz: Class<*>): TaggedLogger = forClass(clazz)

		@JvmStatic
		fun create(clazz: Class<*>): TaggedLogger = forClass(clazz)

		@JvmStatic
		fun create(tag: String): TaggedLogger = forTag(tag)

		@JvmStatic
		fun with(tag: String): TaggedLogger = forTag(tag)

		// The spread operator passes the arguments on as separate varargs rather than as one
		// array.
		@JvmStatic
		fun infof(message: String, vararg formatArgs: Any?) = info(message, *formatArgs)

		@JvmStatic
		fun errorf(message: String, vararg formatArgs: Any?) = error(message, *formatArgs)

		// This method and those below it call Logger.log directly with no isLoggable check first,
		// so toString always runs.
		@JvmStatic
		fun log(message: Any?) = Logger.log(Log.DEBUG, null, null, message.toString())

		@JvmStatic
		fun print(message: Any?) = Logger.log(Log.DEBUG, null, null, message.toString())

		@JvmStatic
		fun record(message: Any?) = Logger.log(Log.DEBUG, null, null, message.toString())

		@JvmStatic
		fun printError(message: Any?) = Logger.log(Log.ERROR, null, null, message.toString())

		@JvmStatic
		fun logError(message: Any?) = Logger.log(Log.ERROR, null, null, message.toString())

		// message?.toString() keeps a null message null instead of turning it into "null".
		@JvmStatic
		fun logThrowable(throwable: Throwable?, message: Any?) = Logger.log(Log.ERROR, null, throwable, message?.toString())

		@JvmStatic
		fun verboseWithThrowable(message: Any?, throwable: Throwable?) = Logger.log(Log.VERBOSE, null, throwable, message?.toString())
	}

}
