/*
 * Click listener that closes the support activity by calling finish.
 */
package com.obnevio.main.activity

import android.view.View

internal class SupportFinishListener(private val activity: SupportActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
