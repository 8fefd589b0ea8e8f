/*
 * Looks up the experiment's enabled test group anew on every read.
 */
package com.evernote.client.abtest

import com.evernote.client.gtm.tests.TestGroup

class TestGroupProvider(private val testId: Experiment) {

    val testGroup: TestGroup
        get() = TestGroups.getEnabledTestGroupNonNull(testId)
}
