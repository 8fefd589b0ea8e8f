/*
 * Cancelling the dialog asks the support activity to remove its managed dialog with id 7.
 */
package com.obnevio.main.activity

import android.content.DialogInterface

internal class DialogCancelListener(private val activity: SupportActivity) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        activity.removeDialog(7)
    }
}
