/*
 * Asks for a new attachment name, prefilled with the current filename minus its extension, and
 * keeps the old extension on confirm. When the resulting name differs, a RenameAttachmentTask
 * writes it to storage on an IO thread. Then, on the main thread, an editor attachment is renamed
 * and resent before the dialog closes.
 */
package com.obnevio.supernote.views

import android.content.Context
import com.evernote.database.type.Resource
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.util.StringUtils
import com.obnevio.voicenote.R
import app.note.wave.RichTextBridge
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class RenameAttachmentDialog(
    private val noteGuid: String,
    private val attachment: Attachment?,
    private val replaceExisting: Boolean,
    context: Context, dispatcher: RichTextBridge?
) : BaseInputDialog(context, dispatcher) {

    override val inputText: String? get() {
        // For "report.pdf" the field shows "report"; a name with no dot is shown whole, and a
        // non-Resource attachment gives null.
        return (attachment as? Resource)?.filename?.substringBeforeLast(".")
    }

    override fun onConfirm(input: String) {
        if (input.isEmpty()) return
        // Example: old name "report.pdf" and input "q3" give "q3.pdf"; an old name without a dot,
        // or no Resource at all, takes the input as typed.
        val newName = (attachment as? Resource)?.filename?.takeIf { it.contains('.') }?.let { "$input." + it.substringAfterLast(".") } ?: input
        if (!StringUtils.contentEquals((attachment as? Resource)?.filename, newName)) {
            // store the new file name, then update the attachment in the editor
            (attachment?.let {
                Observable.create(RenameAttachmentTask(replaceExisting, newName, noteGuid, it))
            } ?: Observable.just(0))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturnItem(-1)
            .subscribe {
                if (attachment is AttachmentCe) {
                    attachment.filename = newName
                    callback?.sendAttachments(
                            listOf(attachment),
                            replaceExisting, true, true, newName
                    )
                }
                dismiss()
            }
        } else {
            dismiss()
        }
    }

    override val cancelTextRes: Int get() = R.string.create_task_cancel

    override val confirmTextRes: Int get() = R.string.done

    override val secondaryTitleRes: Int get() = -1

    override val titleRes: Int get() = R.string.rename_attach_title

    override val hintRes: Int get() = R.string.create_task_hint

    override val hasSecondaryTitle: Boolean get() = false
}
