/*
 * Shows three sort choices for message attachment groups. The choice matching the order in the
 * arguments is highlighted. When a row is tapped, a copy of that order with the new orderType goes
 * to the target fragment through onActivityResult, and the dialog then closes. onCreateDialog
 * inflates the layout into rootView, and onCreateView returns that same view, so onViewCreated can
 * wire the rows.
 */
package com.evernote.messaging.notesoverview.sort

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.messaging.notesoverview.MessageAttachmentGroup
import com.obnevio.voicenote.R
import org.jetbrains.anko.AnkoLogger

class SortOptionsDialogFragment : DialogFragment(), AnkoLogger, View.OnClickListener {

    /**
     * Assigned in onCreateDialog, which DialogFragment calls before onCreateView; reading it
     * earlier throws.
     */
    private lateinit var rootView: View

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs the fragment attached to a context, or the !! throws.
        rootView = (context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.redesign_sort_options_dialog, null)
        return AlertDialog.Builder(requireContext()).setView(rootView).create()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = rootView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three rows share this fragment as their click listener, and onClick tells them apart
        // by view id.
        requireView().findViewById<TextView>(R.id.options_sort_date_shared)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.options_title)!!.setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.options_shared_by)!!.setOnClickListener(this)

        // Mark the currently selected sort option
        when (arguments!!.messageAttachmentGroupOrder.orderType) {
            MessageAttachmentGroup.OrderType.DATE_SHARED -> R.id.options_sort_date_shared
            MessageAttachmentGroup.OrderType.TITLE -> R.id.options_title
            MessageAttachmentGroup.OrderType.USER -> R.id.options_shared_by
        }
            .takeIf { it != -1 }
            ?.let { rootView.findViewById<View>(it) as TextView }
            ?.let {
                val icon = resources.getDrawable(R.drawable.redesign_ic_mine_checked)
                it.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
                it.setTextColor(resources.getColor(R.color.task_green))
            }
    }

    override fun onClick(v: View?) {
        val args = arguments!!
        // Ids other than the three rows map to null, so a tap there does nothing.
        when (v?.id) {
            R.id.options_sort_date_shared -> MessageAttachmentGroup.OrderType.DATE_SHARED
            R.id.options_title -> MessageAttachmentGroup.OrderType.TITLE
            R.id.options_shared_by -> MessageAttachmentGroup.OrderType.USER
            else -> null
        }
            ?.let {
                // Only the tapped row is restyled. The row checked before keeps its look, but the
                // dialog is dismissed right after.
                with(v as TextView) {
                    setTextColor(this@SortOptionsDialogFragment.resources.getColor(R.color.task_green))
                    setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        this@SortOptionsDialogFragment.resources.getDrawable(R.drawable.redesign_ic_mine_checked),
                        null
                    )
                }

                val result = Intent().putExtras(
                    Bundle().apply {
                        // copy keeps every other field of the incoming order and replaces only
                        // orderType. For example, an order sorted by TITLE becomes the same order
                        // with USER when "shared by" is tapped.
                        messageAttachmentGroupOrder = args.messageAttachmentGroupOrder.copy(orderType = it)
                    }
                )
                // With no target fragment the result is dropped, yet the dialog still dismisses.
                targetFragment?.onActivityResult(
                    targetRequestCode,
                    Activity.RESULT_OK,
                    result
                )

                dismiss()
            }
    }

}
