/*
 * Decides whether the collect feature may run for the current user, returning the first reason it
 * may not, or null when no check fails. The checks run in a fixed order: logged-in account, then
 * test group and release type, then account age, then a stored block. The account check comes
 * first because the later age checks need its creation time. The block check can also write to
 * CollectStorage, clearing an expired block, so a call is not free of side effects.
 */
package com.evernote.android.collect.availability

import android.util.Log
import com.evernote.android.arch.common.clock.Clock
import com.evernote.android.collect.CollectStorage
import com.evernote.client.AccountManager
import com.evernote.client.abtest.TestGroupProvider
import com.evernote.client.gtm.tests.CollectTest
import com.evernote.di.provides.ReleaseType
import com.evernote.settings.CollectFlagSet

internal class CollectAvailabilityChecker(
    private val accountManager: AccountManager,
    private val testGroupProvider: TestGroupProvider,
    private val clock: Clock,
    private val collectStorage: CollectStorage,
    private val testPref: CollectFlagSet,
    private val releaseType: ReleaseType
) : CollectPolicy {

    override fun checkAvailability(): CollectEligibility? {
        val allLoggedInAccounts = accountManager.getAccounts().filter { it.isLoggedIn }
        // Only the first logged-in account's creation time feeds the age checks below.
        val accountCreationTimeMs = allLoggedInAccounts.map { it.info().creationTime }.firstOrNull()

        // Not logged in
        if (allLoggedInAccounts.isEmpty() || accountCreationTimeMs == null) {
            if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                logging.core.Logger.log(Log.DEBUG, null, null, "Collect available false, account is null")
            }
            return CollectEligibility.NO_ACCOUNT
        }

        // Collect is refused only when the group has it off and either the override flag is set or
        // the release type is outside CollectPolicy.releaseTypes, so listed release types pass
        // regardless of group unless that flag is set.
        val testGroup = testGroupProvider.testGroup as CollectTest.CollectGroup

        // Test bucket
        if (!testGroup.isCollectEnabled
            && (testPref.disableReleaseTypeCheckFlag.value || releaseType !in CollectPolicy.releaseTypes)) {
            if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                logging.core.Logger.log(Log.DEBUG, null, null, "Collect available false, test group $testGroup")
            }
            return CollectEligibility.WRONG_TEST_GROUP
        }

        // The short-onboarding flag shrinks the age window to 1, which also shortens the block
        // window below.
        val testMinAccountAge = if (testPref.shortOnboardingDelayFlag.value) 1L else CollectPolicy.minAccountAge

        // Account is too new
        if (!clock.isElapsed(testMinAccountAge, accountCreationTimeMs)) {
            if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                logging.core.Logger.log(Log.DEBUG, null, null, "Collect available false, account is too new ${clock.now()}, account created $accountCreationTimeMs")
            }
            return CollectEligibility.ACCOUNT_TOO_NEW
        }

        // Collect has been blocked
        if (collectStorage.isCollectBlocked) {
            // The block lasts three times the age window, for example 1 * 3 = 3 with the
            // short-onboarding flag, otherwise three times CollectPolicy.minAccountAge.
            val testBlockTtl = testMinAccountAge * 3

            // Still blocked while the block window runs
            if (!clock.isElapsed(testBlockTtl, collectStorage.blockedDate)) {
                if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                    logging.core.Logger.log(Log.DEBUG, null, null, "Collect available false, collect is blocked since ${collectStorage.blockedDate}, current time ${clock.now()}")
                }
                return CollectEligibility.BLOCKED
            } else {
                // An expired block is erased from storage and execution falls through to the null
                // result.
                collectStorage.clearBlockedDate()
                if (logging.core.Logger.isLoggable(Log.DEBUG, null)) {
                    logging.core.Logger.log(Log.DEBUG, null, null, "Collect available true, collect unblocked")
                }
            }
        }

        // Null means no check failed, which the logs treat as collect being available.
        return null
    }
}
