/*
 * Prefixes each message with the current thread's name in braces before forwarding it, e.g.
 * "{main} - saved".
 */
package com.evernote.logging

import logging.core.Tree

class ThreadNameTree(private val tree: Tree) : Tree() {

	override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
		val threadString = "{${Thread.currentThread().name}}"
		val newMessage =
			if (message != null) {
				"$threadString - $message"
			} else {
				// A null message becomes just the thread name, so the wrapped tree always receives
				// text.
				threadString
			}
		tree.log(priority, tag, t, newMessage)
	}
}
