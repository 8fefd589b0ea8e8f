/*
 * On dialog dismissal, drops the controller's stored dialog and strategy so neither outlives the
 * dialog.
 */
package com.evernote.ui.winback

import android.content.DialogInterface

object WinbackDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        WinbackOfferController.clearDialog(null)
        WinbackOfferController.clearStrategy(null)
    }
}
