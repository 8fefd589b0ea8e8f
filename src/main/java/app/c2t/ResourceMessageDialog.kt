/*
 * Builds a non-cancellable message dialog from string resources, with one OK button that only
 * closes it.
 */
package app.c2t

import android.content.DialogInterface
import com.obnevio.voicenote.R
import org.jetbrains.anko.AlertBuilder

/**
 * 消息对话框，标题可选
 */
internal class ResourceMessageDialog(
        private val titleRes: Int?,
        private val messageRes: Int
) : (AlertBuilder<out DialogInterface>) -> Unit {

    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.isCancelable = false
        // A null titleRes leaves the title unset, so only the message shows.
        titleRes?.let { builder.titleResource = it }
        builder.messageResource = messageRes
        builder.positiveButton(R.string.ok) { }
    }

}
