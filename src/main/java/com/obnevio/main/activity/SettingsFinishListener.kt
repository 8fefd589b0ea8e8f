/*
 * Click listener that closes the settings activity by calling finish.
 */
package com.obnevio.main.activity

import android.view.View

internal class SettingsFinishListener(
    private val activity: SettingsActivity
) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
