/*
 * Forwards log calls to the wrapped tree only when their priority is at least minPriority.
 * isLoggable reports the same threshold.
 */
package com.evernote.logging

import logging.core.Tree

class PriorityFilterTree(
	private val minPriority: Int,
	private val tree: Tree
) : Tree() {
	override fun isLoggable(priority: Int, tag: String?) = priority >= minPriority

	override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
		if (priority >= minPriority) {
			tree.log(priority, tag, t, message)
		}
	}
}
