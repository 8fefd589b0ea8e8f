/*
 * Sends every click to the activity's privacy-agreement check, whichever view was clicked.
 */
package com.obnevio.cmicsso

import android.view.View

internal class QuickLoginActivityClickListener(private val activity: QuickLoginActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        QuickLoginActivity.checkPrivacyAgreement(activity)
    }
}
