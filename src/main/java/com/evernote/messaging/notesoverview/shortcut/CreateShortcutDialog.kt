/*
 * Shows a dialog that asks for a shortcut title and, when Save is tapped, adds a shortcut that
 * opens the message notes overview. The fragment's arguments bundle supplies three things:
 * screenTitle for the hint, forwardedExtras to copy into the shortcut intent, and the account.
 */
package com.evernote.messaging.notesoverview.shortcut

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.evernote.android.account.RecognizerSettings
import com.evernote.android.account.getAccount
import com.evernote.android.component.ComponentResolver
import com.evernote.client.AppAccount
import com.evernote.util.DialogHelper
import com.evernote.util.ShortcutHelper
import com.obnevio.voicenote.R

class CreateShortcutDialog : DialogFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments must be set before the dialog is created, or this throws.
        val args = arguments!!

        val view = LayoutInflater.from(requireContext()).inflate(R.layout.add_to_homescreen_dialog, null)
        val editText = view.findViewById<EditText>(R.id.shortcut_title)
        // The hint only shows screenTitle; a blank entry falls back to
        // shortcut_title_shared_notes, not to this hint.
        editText.hint = args.screenTitle

        // One listener serves both buttons, but only the positive button acts, so Cancel just
        // closes the dialog.
        val clickListener = DialogInterface.OnClickListener { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // For example, "  Work  " becomes "Work", while input of only spaces becomes empty
                // and takes the fallback title.
                var title: CharSequence = editText.text.trim()
                if (title.isBlank()) {
                    title = getString(R.string.shortcut_title_shared_notes)
                }

                // The account stored in the arguments is found through the account manager of the
                // RecognizerSettings component resolved for this context.
                val account = args.getAccount(
                    ComponentResolver.instance
                        .find(requireContext(), RecognizerSettings::class.java)
                        .accountManager
                ) as AppAccount

                val intent = Intent("com.obnevio.voicenote.action.VIEW_MESSAGE_NOTES_OVERVIEW")
                    .putExtras(args.forwardedExtras)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ShortcutHelper.createShortcut(account, title.toString(), intent)
            }
        }
        return DialogHelper.createENAlertDialogBuilder(requireContext())
            .setView(view)
            .setTitle(R.string.shortcut_title)
            .setPositiveButton(R.string.save, clickListener)
            .setNegativeButton(R.string.cancel, clickListener)
            .create()
    }
}
