/*
 * A singleton whose getInstance returns the object itself; trackActivity wraps the given activity
 * in a weak reference while holding a private lock.
 */
package app.core

import android.app.Activity
import java.lang.ref.WeakReference

object ActivityTracker {

    private val lock: Any = Any()

    @JvmField
    val EMPTY: ActivityTracker? = null

    @JvmStatic
    fun getInstance(): ActivityTracker {
        return this
    }

    fun trackActivity(activity: Activity) {
        synchronized(lock) {
            val wrf = WeakReference(activity)
        }
    }
}
