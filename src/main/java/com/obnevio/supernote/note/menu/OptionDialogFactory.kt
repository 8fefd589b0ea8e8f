/*
 * Builds the option menu dialog. OptionAdapter draws the rows, and OptionClickListener runs the
 * chosen option with the fragment, editor, event and log callback passed to createDialog. Both are
 * given the same options list, so a row's position equals the listener's index into it.
 */
package com.obnevio.supernote.note.menu

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.note.wave.RichTextBridge
import com.evernote.android.ce.event.CeEvent
import com.evernote.util.DialogHelper as DialogUtil
import com.obnevio.supernote.note.SuperNoteFragment

class OptionDialogFactory {
    fun createDialog(fragment: SuperNoteFragment, options: List<MenuOption>, editor: RichTextBridge?, event: CeEvent?, log: ((String) -> Unit)?): AlertDialog {
        return DialogUtil.createENAlertDialogBuilder(fragment.context)
                .setAdapter(OptionAdapter(fragment.context, options), OptionClickListener(options, fragment, editor, event, log))
                .setOnCancelListener(OptionCancelListener)
                .create()
    }

    class OptionClickListener(
            private val options: List<MenuOption>,
            private val fragment: SuperNoteFragment,
            private val editor: RichTextBridge?,
            private val event: CeEvent?,
            private val log: ((String) -> Unit)?
    ) : DialogInterface.OnClickListener {

        /**
         * which indexes options directly; a disabled option neither runs nor closes the dialog.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (options[which].enabled) {
                options[which].action(fragment, editor, event, log)
                // cancel is used instead of dismiss, so the dialog's cancel listener also runs
                // after each chosen action.
                dialog.cancel()
            }
        }
    }

    /**
     * It holds no state, so one shared instance serves every dialog.
     */
    private object OptionCancelListener : DialogInterface.OnCancelListener {

        override fun onCancel(di: DialogInterface) {
            di.cancel()
        }
    }

}
