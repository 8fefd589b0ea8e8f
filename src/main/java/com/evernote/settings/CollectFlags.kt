/*
 * Holds the Collect test preference flags, each off by default; the test-mode flag is private and
 * reachable only through collectTestMode.
 */
package com.evernote.settings

import com.evernote.AppPrefs

object CollectFlags : CollectFlagSet {
    override val shortOnboardingDelayFlag = AppPrefs.TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)
    override val disableReleaseTypeCheckFlag = AppPrefs.TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)
    private val testModeFlag = AppPrefs.TestBooleanPref("COLLECT_TEST_MODE", false)

    override fun collectTestMode(): AppPrefs.TestBooleanPref = testModeFlag
}
