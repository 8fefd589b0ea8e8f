package app.rx

import android.util.Log
import io.reactivex.Observable
import logging.core.Logger

/** Stream helpers shared by the screens. */
object RxExtensions {

    /**
     * A screen's state stream that a failure ends quietly: the error is logged and the screen
     * keeps the last state it drew, instead of the app failing on an error nobody handles.
     */
    @JvmStatic
    fun <T> transform(states: Observable<T>): Observable<T> =
        states.onErrorResumeNext { error: Throwable ->
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, error, "State stream failed")
            }
            Observable.empty<T>()
        }
}
