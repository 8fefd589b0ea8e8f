package com.obnevio.privacy

import android.app.Activity
import android.view.View

/**
 * The privacy page's toolbar close button: leaves the page.
 */
internal class CloseNavigationListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
