package com.evernote.logging

import p.a.c

class PriorityFilterTree(
	private val minPriority: Int,
	private val tree: c
) : p.a.c() {
	/**
	 * Reports a priority as loggable only when it is at least minPriority, letting callers skip
	 * building messages below the threshold.
	 */
	override fun a(priority: Int, tag: String?) = priority >= minPriority

	override fun c(priority: Int, tag: String?, t: Throwable?, message: String?) {
		// Repeats the threshold check because c may be reached without a prior call to a.
		if (priority >= minPriority) {
			tree.b(priority, tag, t, message)
		}
	}
}
