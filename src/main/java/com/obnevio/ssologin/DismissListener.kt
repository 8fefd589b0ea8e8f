/*
 * Shared dialog button listener that dismisses whichever dialog was clicked, whatever the button.
 */
package com.obnevio.ssologin

import android.content.DialogInterface

internal object DismissListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
