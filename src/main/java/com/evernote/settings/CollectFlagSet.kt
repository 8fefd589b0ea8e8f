package com.evernote.settings

import com.evernote.AppPrefs

/**
 * Test-only boolean prefs that control Collect onboarding and release-type checks.
 */
interface CollectFlagSet {
    val shortOnboardingDelayFlag: AppPrefs.TestBooleanPref
    val disableReleaseTypeCheckFlag: AppPrefs.TestBooleanPref

    /** Turned on in the test settings to run Collect at once. */
    fun collectTestMode(): AppPrefs.TestBooleanPref
}
