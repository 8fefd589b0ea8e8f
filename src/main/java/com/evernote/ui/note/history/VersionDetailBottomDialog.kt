/*
 * Bottom sheet that offers to restore a note version, save it to the note, or cancel. The restore
 * and save buttons report to the listener and then close the sheet, while cancel only closes it.
 */
package com.evernote.ui.note.history

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.voicenote.R

class VersionDetailBottomDialog(private val callback: Callback? = null) : BottomSheetDialogFragment() {

    /** The given callback, or, once the system has re-created the sheet, the fragment that shows it. */
    val listener: Callback?
        get() = callback ?: parentFragment as? Callback

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The background is cleared in the show listener, after the sheet container is set up, so
        // only the inflated layout's own background is visible.
        dialog.setOnShowListener {

            val bottomSheet = dialog.findViewById(R.id.design_bottom_sheet) as View?
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottom_sheet_dialog_note_version, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.restoreToNote)!!.setOnClickListener {
            // If there is neither a callback nor a Callback parent, the click only closes the
            // sheet.
            listener?.onRestoreToNote()
            // Allowing state loss lets the sheet close even after its state has been saved, where
            // a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.saveToNote)!!.setOnClickListener {
            listener?.onSaveToNote()
            dismissAllowingStateLoss()
        }
        requireView().findViewById<CardView>(R.id.cancel)!!.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }


    /**
     * Implemented by the caller or the parent fragment to act on the user's choice.
     */
    interface Callback {
        fun onSaveToNote()
        fun onRestoreToNote()
    }

}
