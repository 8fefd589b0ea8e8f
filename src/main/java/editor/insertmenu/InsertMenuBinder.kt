/*
 * Wires the insert-menu icons to editing actions. Each icon is looked up by id, and any icon
 * missing from the layout is skipped. A click usually sends a tracking string, then closes the
 * menu through dismissBlock(null), then inserts a block through the bridge. The attachment, photo
 * and handwriting icons work differently: they pass an attachment type to dismissBlock and leave
 * the action to the caller.
 */
package editor.insertmenu

import android.view.View
import android.widget.ImageView
import app.note.wave.RichTextBridge
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.util.TabletDetector
import com.obnevio.supernote.views.WebBookmarkDialog
import com.obnevio.voicenote.R

object InsertMenuBinder {

    @JvmStatic
    fun bindInsertMenu(
        view: View,
        bridge: RichTextBridge?,
        dismissBlock: (type: NoteAttachmentDialog.AttachmentType?) -> Unit,
        trackDataCallback: (action: String) -> Unit
    ) {
        // With no bridge, no listener is set at all, so every icon stays inert.
        bridge ?: return

        view.let {
            view.findViewById<ImageView>(R.id.smart_table)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_smarttable")
                    dismissBlock.invoke(null)
                    // The two arguments swap with the device: a tablet gets (2, 3) and any other
                    // device gets (3, 2).
                    val isTablet = TabletDetector.isTablet2()
                    bridge.insertSmartTable(
                        if (isTablet) 2 else 3, if (isTablet) 3 else 2
                    )
                }
            }
            view.findViewById<ImageView>(R.id.codeblock)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_code")
                    dismissBlock.invoke(null)
                    bridge.insertCodeBlock()
                }
            }
            view.findViewById<ImageView>(R.id.callOut)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_callout")
                    dismissBlock.invoke(null)
                    bridge.insertCallOut()
                }
            }
            view.findViewById<ImageView>(R.id.book_mark)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_bookmark")
                    dismissBlock.invoke(null)
                    // The dialog gets the view's context and the bridge, so the bookmark is
                    // inserted from inside the dialog, not here.
                    WebBookmarkDialog(view.context, bridge).show()
                }
            }
            view.findViewById<ImageView>(R.id.table)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_table")
                    dismissBlock.invoke(null)
                    // The argument pair is chosen the same way as for the smart table: (2, 3) on a
                    // tablet, otherwise (3, 2).
                    val isTablet = TabletDetector.isTablet2()
                    bridge.insertTable(
                        if (isTablet) 2 else 3, if (isTablet) 3 else 2
                    )
                }
            }
            view.findViewById<ImageView>(R.id.codeinline)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_inlinecode")
                    dismissBlock.invoke(null)
                    bridge.insertCode()
                }
            }
            view.findViewById<ImageView>(R.id.attachment)?.let {
                it.setOnClickListener {
                    // Only dismissBlock runs here, with ATTACH_FILE; no tracking string is sent
                    // for this icon.
                    dismissBlock.invoke(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
                }
            }
            view.findViewById<ImageView>(R.id.image)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_photo")
                    // A non-null type tells the caller which attachment flow to open after the
                    // menu closes.
                    dismissBlock.invoke(NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO)
                }
            }
            view.findViewById<ImageView>(R.id.write)?.let {
                it.setOnClickListener {
                    trackDataCallback("insert_block_handwritten")
                    dismissBlock.invoke(NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING)
                }
            }
        }
    }

}
