package com.evernote.logging

import p.a.c

class ThreadNameTree(private val tree: c) : c() {

	override fun c(priority: Int, tag: String?, t: Throwable?, message: String?) {
		// The thread is read here, on the calling thread, so the name reflects who logged rather
		// than where the wrapped tree runs.
		val threadString = "{${Thread.currentThread().name}}"
		val newMessage =
			if (message != null) {
				"$threadString - $message"
			} else {
				// A null message still yields the braced thread name, so the wrapped tree never
				// receives null here.
				threadString
			}
		tree.b(priority, tag, t, newMessage)
	}
}
