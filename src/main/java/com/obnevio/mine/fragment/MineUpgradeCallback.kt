package com.obnevio.mine.fragment

import com.evernote.util.AppNavigation
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R

/** Answer of the update check started from the "mine" screen: a toast, and the version line refreshed. */
class MineUpgradeCallback internal constructor(
    private val fragment: MineFragment
) : AppNavigation.UpdateCheckCallback {

    override fun onUpdateAvailable() {
        ToastUtils.show(R.string.new_update)
        fragment.updateVersionText()
    }

    override fun onNoUpdate() {
        fragment.updateVersionText()
        ToastUtils.show(R.string.redesign_toast_no_upgrade)
    }
}
