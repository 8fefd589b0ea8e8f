package app.common.util.logging

/**
 * Log tag of an object: its class's simple name, cut to the 23 characters that
 * android.util.Log accepts on older releases.
 */
fun tagFor(owner: Any): String = owner.javaClass.simpleName.take(23)
