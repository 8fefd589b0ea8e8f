package com.evernote.android.collect.availability

import com.evernote.di.provides.ReleaseType
import java.util.concurrent.TimeUnit

/**
 * Decides whether Collect is available: checkAvailability() gives the first reason it is not, or
 * null when it is.
 */
interface CollectPolicy {

    fun checkAvailability(): CollectEligibility?

    fun getEligibility(): CollectEligibility? = checkAvailability()

    companion object {
        /** Release types on which Collect runs whatever the test group. */
        val releaseTypes = setOf(ReleaseType.DEV, ReleaseType.BETA)

        /** Age in milliseconds that an account must reach before Collect runs for it. */
        val minAccountAge = TimeUnit.DAYS.toMillis(7)
    }
}
