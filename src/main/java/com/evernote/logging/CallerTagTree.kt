package com.evernote.logging

import com.evernote.logging.tagged.TaggedLogger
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
            !name.startsWith(Logger::class.java.`package`!!.name + ".") && !name.startsWith(TaggedLogger::class.java.name) &&
                    name.substringBefore('$') !in LOGGING_CLASSES
        } ?: return null
        return caller.className.substringAfterLast('.').substringBefore('$')
    }

    private companion object {
        /** The trees a line passes through before it gets here. */
        val LOGGING_CLASSES = setOf(CallerTagTree::class.java.name, MultiTree::class.java.name,
                PriorityFilterTree::class.java.name, ThreadNameTree::class.java.name, FileLoggingTree::class.java.name)
    }
}
