package logging.core

/**
 * A sink for log lines, planted into [Logger]. Subclasses write the line in [performLog]; [log]
 * asks [isLoggable] first.
 */
abstract class Tree {

    open fun isLoggable(priority: Int, tag: String?): Boolean = true

    open fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            performLog(priority, tag, t, message)
        }
    }

    /** Logs without asking [isLoggable]; the caller has asked already. */
    fun logUnchecked(priority: Int, tag: String?, t: Throwable?, message: String?) {
        performLog(priority, tag, t, message)
    }

    protected abstract fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?)
}
