/*
 * Reports the update check result as a toast and, in both outcomes, refreshes the about screen's
 * version text through the activity. The toast comes first only when an update is available.
 */
package com.obnevio.main.activity

import com.evernote.util.AppNavigation
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

class UpgradeResultCallback internal constructor(
    private val activity: SupportActivity
) : AppNavigation.UpdateCheckCallback {

    override fun onUpdateAvailable() {
        ToastUtils.show(R.string.new_update)
        // 同时刷新"关于"界面的版本号
        SupportActivity.refreshVersionText(activity)
    }

    override fun onNoUpdate() {
        // 同时刷新"关于"界面的版本号
        SupportActivity.refreshVersionText(activity)
        ToastUtils.show(R.string.redesign_toast_no_upgrade)
    }
}
