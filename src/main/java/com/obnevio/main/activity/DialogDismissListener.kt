/*
 * Dialog button listener that, on any button click, looks up the support activity's dismiss image
 * button by id and takes no further action.
 */
package com.obnevio.main.activity

import android.content.DialogInterface
import android.widget.ImageButton
import com.obnevio.voicenote.R

internal class DialogDismissListener(private val activity: SupportActivity) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface?, which: Int) {
        val view = activity.findViewById<ImageButton>(R.id.dismiss)
    }
}
