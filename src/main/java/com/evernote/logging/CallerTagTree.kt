package com.evernote.logging

import logging.core.Logger
import logging.core.Tree

/**
 * Tags a line that has no tag with the simple name of the class that logged it.
 */
class CallerTagTree(private val tree: Tree) : Tree() {

    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        tree.log(priority, tag ?: callerTag(), t, message)
    }

    private fun callerTag(): String? {
        val caller = Throwable().stackTrace.firstOrNull { element ->
            val name = element.className
            !name.startsWith("com.evernote.logging.") && !name.startsWith(Logger::class.java.`package`!!.name + ".")
        } ?: return null
        return caller.className.substringAfterLast('.').substringBefore('$')
    }
}
