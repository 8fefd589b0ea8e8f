// Stand-in for Anko's dialog builder interface (Anko is not served): what a dialog's content
// function sets on the builder that shows it.
package org.jetbrains.anko

import android.content.DialogInterface
import android.view.View

interface AlertBuilder<out D : DialogInterface> {
    var isCancelable: Boolean
    var titleResource: Int
    var messageResource: Int
    var customView: View

    fun positiveButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun negativeButton(buttonTextResource: Int, onClicked: (dialog: DialogInterface) -> Unit)

    fun show(): D
}
