/*
 * Click handler that closes whatever winback dialog the controller is showing.
 */
package com.evernote.ui.winback

import android.view.View

object WinbackCloseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        WinbackOfferController.dismissDialog()
    }
}
