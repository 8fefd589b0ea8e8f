/*
 * Reacts to an app version upgrade, only in the main process and only when the provider's version
 * code is 1081130 or lower. On a background thread, and only if the collect feature is enabled, it
 * marks the recent-images scan as not required and raises a job run count of zero to one.
 */
package com.evernote.android.collect

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.VersionCodeProvider
import com.evernote.util.AppLocator
import org.jetbrains.anko.doAsync

class CollectUpgradeReceiver : ProcessStartedReceiver() {

    override fun onVersionUpgraded(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) {
        if (process != AppProcess.MAIN)
            return

        // The comparison is inclusive, so 1081130 itself also takes this path.
        if (versionCodeProvider.versionCode <= 1081130L) {
            doAsync {
                val collectManager = CollectManager.getOrCreate(context)
                with(collectManager) {
                    val appAdapter = appAdapter
                    val storage = storage
                    with(storage) {

                        if (AppLocator.features().isCollectEnabled()) {
                            isRecentImagesScanRequired = false
                            // Only a count of zero is raised; any existing count stays as it is.
                            if (jobRunCount == 0) {
                                incrementJobRunCount()
                            }


                        }
                    }
                }
            }
        }
    }
}
