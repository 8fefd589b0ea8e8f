package com.evernote.android.collect.availability

/**
 * Why Collect is or is not offered to the user; a policy answers null or ELIGIBLE when it is.
 */
enum class CollectEligibility {
    ELIGIBLE,
    NO_ACCOUNT,
    WRONG_TEST_GROUP,
    ACCOUNT_TOO_NEW,
    BLOCKED,
}
