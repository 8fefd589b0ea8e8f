package com.evernote.logging

import android.util.Log
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogFormatter {

	private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

	/**
	 * A single Date is reused for every call to avoid allocating one per line; like the shared
	 * SimpleDateFormat it is not thread-safe, so both are only used while holding the dateFormat lock.
	 */
	private val dateHolder by lazy(LazyThreadSafetyMode.NONE) { Date() }

	private fun Throwable.stackTraceToString(): String {
		val writer = StringWriter(256)
		val printWriter = PrintWriter(writer, false)
		this.printStackTrace(printWriter)
		printWriter.flush()
		return writer.toString()
	}

	@CheckResult
	fun formatLogLine(priority: Int, tag: String?, throwable: Throwable?, message: String?, timestamp: Long, threadName: String): String {
		// With neither message nor throwable the line still carries the literal text "empty", so
		// output is never blank after the dash.
		val messageOrEmpty =
			if (message != null && throwable != null) {
				"$message\n${throwable.stackTraceToString()}"
			}
			else if (message != null) {
				//has message, doesn't have throwable
				message
			}
			else {
				if (throwable != null) {
					//doesn't have message, do have throwable
					"${throwable.stackTraceToString()}"
				}
				else {
					//doesn't have message, doesn't have a throwable
					"empty"
				}
			}

		val formattedDate = synchronized(dateFormat) {
			dateHolder.time = timestamp
			dateFormat.format(dateHolder)
		}
		// Only the six standard Log priorities are accepted; any other value throws rather than
		// producing a line.
		val priorityLog = when (priority) {
			Log.VERBOSE -> "V"
			Log.DEBUG -> "D"
			Log.INFO -> "I"
			Log.WARN -> "W"
			Log.ERROR -> "E"
			Log.ASSERT -> "A"
			else -> throw IllegalArgumentException("Unknown priority $priority")
		}
		// The thread name is wrapped in braces, e.g. "2024-01-02 03:04:05.006 D/Tag: {main} -
		// text"; a null tag prints as "null".
		return "$formattedDate $priorityLog/$tag: {$threadName} - $messageOrEmpty"
	}


}
