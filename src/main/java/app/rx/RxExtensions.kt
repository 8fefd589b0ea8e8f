package app.rx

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
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, error, "State stream failed")
            }
            Observable.empty<T>()
        }
}
