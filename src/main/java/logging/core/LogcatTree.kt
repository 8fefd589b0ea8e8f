package logging.core

import android.util.Log

/** Writes each line to logcat, the tag after [prefix]; a throwable's stack trace follows the message. */
class LogcatTree(private val prefix: String) : Tree() {

    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val text = when {
            t == null -> message ?: ""
            message == null -> Log.getStackTraceString(t)
            else -> message + "\n" + Log.getStackTraceString(t)
        }
        Log.println(priority, prefix + (tag ?: "Logger"), text)
    }
}
