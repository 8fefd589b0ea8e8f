/*
 * Sends each log call to every planted tree, in the order they were planted. Each tree's own log
 * asks its isLoggable before performLog writes anything. The list is shared by all threads and is
 * read without locking. TaggedTree turns this front into a Tree of its own: it fills in a default
 * tag and passes each line back into Logger.
 */
package logging.core

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's logging front: lines go to every planted [Tree]. Nothing is written until a tree is
 * planted. The several log names (log, println, write, logThrowable...) are kept for their callers
 * and all do the same.
 */
object Logger {

    /**
     * Writes copy the array, so a log loop running on another thread walks a snapshot and never
     * fails when a tree is planted or uprooted meanwhile.
     */
    private val trees = CopyOnWriteArrayList<Tree>()

    @JvmStatic
    fun plant(tree: Tree) {
        // Duplicates are kept: planting the same tree twice makes it write every line twice.
        trees.add(tree)
    }

    @JvmStatic
    fun uprootAll() {
        // After this, every log call writes nothing until a tree is planted again.
        trees.clear()
    }

    /**
     * True when at least one planted tree would accept the line, and false when no trees are
     * planted. Callers can check this before building an expensive message.
     */
    @JvmStatic
    fun isLoggable(priority: Int, tag: String?): Boolean = trees.any { it.isLoggable(priority, tag) }

    @JvmStatic
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // No filtering happens here; each tree's log checks isLoggable itself, so one tree may
        // drop a line that another writes.
        for (tree in trees) {
            tree.log(priority, tag, t, message)
        }
    }

    @JvmStatic
    fun println(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun write(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logError(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logThrowable(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logIfLoggable(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logMessage(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logChecked(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    @JvmStatic
    fun logUnchecked(priority: Int, tag: String?, t: Throwable?, message: String?) = log(priority, tag, t, message)

    /** A tree that logs through this front under [tag] where its caller passes no tag. */
    @JvmStatic
    fun tagged(tag: String): Tree = TaggedTree(tag)

    private class TaggedTree(private val tag: String) : Tree() {
        // A null tag becomes this tree's tag. For example, tagged("Sync") with a null tag asks
        // Logger.isLoggable(priority, "Sync").
        override fun isLoggable(priority: Int, tag: String?): Boolean = Logger.isLoggable(priority, tag ?: this.tag)

        override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) =
            Logger.log(priority, tag ?: this.tag, t, message)
    }

    /**
     * These shorthands pass a null tag, so LogcatTree writes them under its prefix followed by
     * "Logger".
     */
    @JvmStatic
    fun d(message: String) = log(Log.DEBUG, null, null, message)

    @JvmStatic
    fun debug(message: String) = log(Log.DEBUG, null, null, message)

    @JvmStatic
    fun i(message: String) = log(Log.INFO, null, null, message)

    @JvmStatic
    fun e(message: String) = log(Log.ERROR, null, null, message)

    /**
     * The message is null here, so LogcatTree writes only the stack trace.
     */
    @JvmStatic
    fun e(t: Throwable) = log(Log.ERROR, null, t, null)

    @JvmStatic
    fun e(t: Throwable, message: String) = log(Log.ERROR, null, t, message)
}
