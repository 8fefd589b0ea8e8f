/*
 * Gathers a note's attachments in the background, then shows a list dialog for picking which to
 * export. onPreExecute shows dialog 306 while the work runs. doInBackground fills the attachments
 * and selectedItems lists through the fragment. onPostExecute wraps those lists in an
 * AttachmentAdapter for the export dialog, then removes dialog 306.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.AttachmentAdapter
import com.obnevio.voicenote.R

class ExportAttachmentsTask(private val fragment: SingleNoteFragment) : AsyncTask<Void, Void, String>() {
    /**
     * Both lists start null and are filled only when doInBackground gets past its early return.
     */
    var attachments: ArrayList<Attachment>? = null
    var selectedItems: ArrayList<AttachmentAdapter.AttachmentItem>? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (fragment.mbIsExited) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no export
            // dialog is built.
            this.cancel(false)
            return
        }

        fragment.showDialog(306)
    }

    override fun doInBackground(vararg params: Void): String? {
        if (isCancelled || fragment.mbIsExited) {
            return null
        }

        attachments = ArrayList()
        selectedItems = ArrayList()
        fragment.collectAttachments(attachments!!, selectedItems!!)

        return null
    }

    override fun onPostExecute(result: String?) {
        if (!fragment.isAttachedToActivity || !fragment.isUiReady()) {
            return
        }

        val adapter = AttachmentAdapter(fragment.mActivity, attachments, selectedItems)
        val builder = AlertDialog.Builder(fragment.mActivity)
        builder.setTitle(R.string.export_res).setCancelable(true).setAdapter(adapter, SingleNoteDismissClickListener(fragment))
                .setNegativeButton(R.string.cancel, SingleNoteNoopClickListener(fragment))
                .setOnCancelListener(SingleNoteCancelListener(fragment))
                .setPositiveButton(R.string.ok, ExportAttachmentsClickListener(fragment, adapter))

        val alert = builder.create()
        // This is set on the created dialog's list view, so it replaces the item click handling
        // the builder installed for setAdapter and routes taps to CheckableItemClickListener.
        alert.listView.setOnItemClickListener(CheckableItemClickListener(fragment, adapter))
        alert.show()
        fragment.removeDialog(306)
    }
}
