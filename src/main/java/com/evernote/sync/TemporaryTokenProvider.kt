package com.evernote.sync

import android.util.Log
import com.evernote.auth.UserStoreClient
import com.evernote.client.AbstractAccount
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import logging.core.Logger
import java.util.concurrent.TimeUnit

/**
 * Hands out short-lived session tokens derived from the account's stored auth token, refreshed on
 * an hourly timer.
 */
class TemporaryTokenProvider(
    private val userStoreClient: UserStoreClient,
    private val account: AbstractAccount,
    private val ioScheduler: Scheduler
) {

    /**
     * Holds only the latest trigger value; accepting into it is how callers ask for a token.
     */
    private val authTriggerRelay = BehaviorRelay.create<Boolean>()

    // Fetches a token once one is first requested and then once an hour; the latest one is shared
    // with all subscribers.
    val tokenObservable: Observable<String> = Observable.interval(1, 1, TimeUnit.HOURS, ioScheduler)
        .startWith(-1L)
        .concatMap {
            Observable.fromCallable { userStoreClient.createSessionAuthenticationToken(account.info().authToken) }
                .doOnNext(TokenRequestLogger)
                .doOnError(TokenErrorLogger)
                .onErrorResumeNext(Observable.empty<String>())
        }
        .delaySubscription(authTriggerRelay)
        .replay(1)
        .autoConnect()

    /**
     * Pushes a trigger into the relay; repeated calls with the same value are not deduplicated
     * here.
     */
    fun requestToken() {
        authTriggerRelay.accept(true)
    }

    private object TokenRequestLogger: Consumer<String> {
        override fun accept(item: String) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "Generating new temporary authentication token")
            }
        }
    }

    /**
     * Logs failures at priority 3; the failed request is then skipped and the next hourly one still runs.
     */
    private object TokenErrorLogger: Consumer<Throwable> {
        override fun accept(item: Throwable) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, item, "Failed to create temporary authentication token")
            }
        }
    }

}
