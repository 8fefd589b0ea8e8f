/*
 * Shares one biometric authentication run among callers that are keyed by a generation number.
 * beginAuthentication sets the current generation and starts a run if none is active.
 * getAuthSubjectFor hands current-generation callers the live result subject.
 * completeAuthentication tears the run down so the next start creates fresh subjects. All methods
 * lock the same monitor.
 */
package com.evernote.pinlock.session

import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator
import com.evernote.lifecycle.Singleton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class AuthSession(private val deviceAuthenticator: BiometricAuthenticator) {
    private var eventSubject: PublishSubject<Singleton>? = null
    private var authSubject: BehaviorSubject<BiometricAuthenticator.AuthResult>? = null
    private var generation: Long = 0

    companion object {
        // Handed out for a generation that is no longer current.
        private val authEvents = BehaviorSubject.create<BiometricAuthenticator.AuthResult>()
        // Initial value of a fresh authentication subject.
        val noneEvent = object : BiometricAuthenticator.AuthResult {}
    }

    /**
     * Creates subjects only when no run is active, so repeated calls reuse the running
     * authentication. Results arrive on the main thread, and the stream stops once eventSubject
     * emits.
     */
    private fun startAuthentication() {
        synchronized(this) {
            if (authSubject == null || eventSubject == null) {
                authSubject = BehaviorSubject.createDefault(noneEvent)
                eventSubject = PublishSubject.create()
                deviceAuthenticator.authenticate()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterTerminate {
                            completeAuthentication(generation)
                        }
                        .takeUntil(eventSubject!!)
                        .subscribe(authSubject!!)

            }
        }
    }

    @Synchronized
    fun completeAuthentication(generation: Long) {
        // When the generation is stale or no run is active, the call does nothing.
        if (generation == this.generation
                && (authSubject != null)
                && (eventSubject != null)) {
            // This emission ends the takeUntil in startAuthentication before the fields are
            // cleared.
            eventSubject?.onNext(Singleton.INSTANCE)
            eventSubject = null
            authSubject = null
        }
    }

    @Synchronized
    fun getAuthSubjectFor(generation: Long): BehaviorSubject<BiometricAuthenticator.AuthResult> {
        // For example, after beginAuthentication(3), a caller asking for generation 2 gets the
        // shared companion subject, while one asking for 3 gets the live subject.
        return if (generation == this.generation) {
            startAuthentication()
            authSubject!!
        } else {
            authEvents
        }
    }

    @Synchronized
    fun beginAuthentication(generation: Long) {
        // If a run from an earlier generation is still active, it is reused and no new
        // authentication starts.
        this.generation = generation
        startAuthentication()
    }
}
