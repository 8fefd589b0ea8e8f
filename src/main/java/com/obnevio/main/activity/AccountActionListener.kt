/*
 * Click listener that asks the account activity to show its sign-out dialog.
 */
package com.obnevio.main.activity

import android.view.View

class AccountActionListener(private val activity: AccountInformationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.showSignOutDialog(activity)
    }
}
