/*
 * Click listener that closes the account activity by finishing it.
 */
package com.obnevio.main.activity

import android.view.View

class AccountFinishListener(private val activity: AccountInformationActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
