package com.evernote.ui

import com.evernote.client.StorageMigrationJob
import com.evernote.util.ToastUtils

/**
 * Switches the storage migration test scenario that the test screen picked: the migration state
 * starts over and is checked again for the screen's account under the new scenario.
 */
class StorageMigrationThread(
    private val activity: TestPreferenceActivity,
    private val scenario: Int,
    private val previousScenario: Int
) : Thread() {

    override fun run() {
        TestPreferenceActivity.logger.debug("storage migration scenario $previousScenario -> $scenario", null)
        StorageMigrationJob.currentScenario = scenario
        StorageMigrationJob.prepareMigration()
        StorageMigrationJob.recheck(activity.getAccount(), true)
        activity.runOnUiThread { ToastUtils.show("Storage migration scenario set to $scenario", 1) }
    }
}
