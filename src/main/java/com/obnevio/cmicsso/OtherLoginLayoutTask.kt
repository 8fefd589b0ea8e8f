/*
 * Moves the other-login container so its bottom edge sits a fixed dimension above the screen
 * bottom. It reads measuredHeight, so the container must already be measured when this runs.
 */
package com.obnevio.cmicsso

import android.widget.LinearLayout
import com.evernote.ui.helper.DeviceHelper
import com.obnevio.voicenote.R

internal class OtherLoginLayoutTask(private val activity: QuickLoginActivity, private val otherLoginContainer: LinearLayout) : Runnable {

    override fun run() {
        DeviceHelper.getDisplayMetrics()
        val screenHeight = DeviceHelper.getScreenHeight()
        val offset = activity.resources.getDimensionPixelSize(R.dimen.quick_login_other_login_container_y_b)
        val targetY = screenHeight - offset - otherLoginContainer.measuredHeight
        // Example: screen height 1920, offset 200 and container height 300 give y = 1420; a result
        // of zero or less leaves y as it was.
        if (targetY > 0) {
            otherLoginContainer.y = targetY.toFloat()
        }
    }
}
