package com.obnevio.supernote.note

import android.app.Activity
import android.content.Intent
import android.content.ActivityNotFoundException
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import com.evernote.publicinterface.NoteLinkUtils
import com.evernote.ui.EvernoteNotePickerActivity
import app.note.wave.RichTextBridge
import com.evernote.account.ServiceLevel
import com.evernote.analytics2.AnalyticsKey
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.draft.SaveCallback
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.CeNoteFragment
import com.evernote.util.KeyboardUtils
import com.evernote.util.ShareIntentHelper
import com.evernote.util.SoftKeyboardVisibilityListener
import com.evernote.util.ToastUtils
import com.obnevio.supernote.note.menu.MenuOption
import com.obnevio.supernote.note.menu.OptionDialogFactory
import com.obnevio.supernote.paywall.model.FreeTrialStatus
import com.obnevio.supernote.views.RenameAttachmentDialog
import com.obnevio.voicenote.R
import android.view.View
import paywall.info.PaywallInfoStore
import java.util.Collections

/**
 * The editor of a super note (the block editor): the CE editor with its block menus, smart
 * tables, attachment and audio blocks, and the paywalls of its blocks. The CE's event handlers
 * call it when the note that the editor shows is a super note.
 */
open class SuperNoteFragment : CeNoteFragment() {

    /** Sends the block menus' and dialogs' commands to the editor; set once the editor is ready. */
    var editorController: RichTextBridge? = null

    /** Tells of the soft keyboard's state changes while the screen shows. */
    var blockManager: SoftKeyboardVisibilityListener? = null

    /** A one-shot wait for the keyboard's next change; removed at each change. */
    var pendingBlockCallback: SoftKeyboardVisibilityListener.SoftKeyboardStateListener? = null

    /** The background that covers the note while a block shows full screen. */
    var smartTableMask: View? = null

    /** The CE told that the note holds super note content (its special flag). */
    var draftFlag: Boolean = false
        private set

    /** The trial message was shown on this screen already. */
    private var freeTrialShown = false

    override fun onEditorReady() {
        super.onEditorReady()
        if (editorController == null) {
            editorController = RichTextBridge(appContext)
        }
        editorController?.setCeEditor(composer.editorBridge)
        if (blockManager == null && mActivity != null) {
            blockManager = SoftKeyboardVisibilityListener(mActivity).also {
                it.addListener(SuperNoteKeyboardListener(this))
            }
        }
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedState: Bundle?): ViewGroup {
        val contentView = super.onCreateContentView(inflater, container, savedState)
        smartTableMask = View(inflater.context).apply {
            setBackgroundColor(MASK_COLOR)
            isClickable = true
            visibility = View.GONE
        }
        contentView.addView(smartTableMask, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return contentView
    }

    override fun onDestroyView() {
        blockManager?.unregisterLayoutListener()
        blockManager = null
        editorController?.setCeEditor(null)
        super.onDestroyView()
    }

    fun setDraftFlag(special: Boolean) {
        draftFlag = special
    }

    /** Logs an action of the block editor for the note. */
    fun trackBlockEditor(action: String) {
        EventTracker2.trackEventWithParams("supernote", "block_editor", action,
                Collections.singletonMap(AnalyticsKey.NOTE_ID, analyticsId))
    }

    /** Opens the plans screen for the blocked feature (the paywall's offer code). */
    fun showPaywall(code: String) {
        val context = context ?: return
        trackBlockEditor("paywall_$code")
        startActivity(TierCarouselActivity.buildCarouselIntent(account, context, true, ServiceLevel.PRO, code))
    }

    /** A block that the user's plan lacks: the plans screen opens for the block's code. */
    fun showPaywall(code: Int) {
        showPaywall(code.toString())
    }

    /** Saves that bring no callback of their own end in the free-trial check. */
    override fun saveNote(done: Boolean, keepDraft: Boolean, callback: SaveCallback?) {
        super.saveNote(done, keepDraft, callback ?: SuperNoteDraftCallback(this))
    }

    /** Lists the block menu's options; a chosen one runs against the editor. */
    fun showBlockMenu(options: List<MenuOption>, event: CeEvent?) {
        if (!isAttachedToActivity || options.isEmpty()) {
            return
        }
        OptionDialogFactory().createDialog(this, options, editorController, event) { trackBlockEditor(it) }.show()
    }

    /** Opens the link (a note link, a bookmark's page, a video) in the app that handles it. */
    fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) {
            return
        }
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show(R.string.operation_failed)
        }
    }

    /**
     * Renames the attachment block with the hash: its resource is looked up in the editor (by hash
     * and type), then the rename dialog shows on the main thread.
     */
    fun insertBlockOnMainThread(hash: String?, mimeType: String?, filename: String?) {
        val bridge = editorController ?: return
        val noteGuid = guid2 ?: return
        if (hash.isNullOrEmpty()) {
            return
        }
        bridge.fetchResources(noteGuid, hash, mimeType, false) { attachments ->
            mHandler.post {
                val context = context
                if (context != null && isAttachedToActivity) {
                    LOG.debug("rename attachment $filename", null)
                    RenameAttachmentDialog(noteGuid, attachments.firstOrNull(), isLinked, context, bridge).show()
                }
            }
        }
    }

    /** Lets the user pick a file; it is attached to the note through the editor's attach flow (onActivityResult). */
    fun attachFile() {
        trackBlockEditor("insert_block_attachment")
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_CODE_ATTACH_FILE)
    }

    /** Records audio into the note: the editor's recorder starts with the keyboard down. */
    fun recordAudio() {
        trackBlockEditor("insert_block_audio")
        hideBottomSheet()
        startAudioRecording()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_ATTACH_FILE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                attachItems(ShareIntentHelper.getShareItems(data))
            }
            return
        }
        if (requestCode == REQUEST_CODE_NOTE_LINK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                insertNoteLink(data)
            }
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /** A copy in the editor: editing pauses until the editor reports the cut or the user edits again. */
    fun disableRteEditing() {
        composer?.setEditable(false)
    }

    fun enableRteEditing() {
        composer?.setEditable(isEditable)
    }

    /** Asks the editor to fetch the resource with the hash again (it shows its download). */
    fun downloadResource(hash: String?) {
        if (hash.isNullOrEmpty()) {
            return
        }
        editorController?.updateResourceByHash(hash)
    }

    /** Tells the editor the state of the resource with the hash (it has no metadata yet). */
    fun fetchResourceState(hash: String?) {
        downloadResource(hash)
    }

    /** Asks for a new title of the table's column, which the editor then sets. */
    fun onEditTableColumnTitle(event: EditTableColumnTitleEvent) {
        val context = context ?: return
        val input = EditText(context)
        input.setText(event.title)
        input.setSelection(input.text.length)
        ENAlertDialogBuilder(context)
                .setView(input)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    editorController?.setTableHeaderName(event.pos, event.index, input.text.toString())
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }

    /** The editor applied the converted or restored content: the note has changes to save. */
    fun onApplyRteDone(event: ApplyRteDoneEvent) {
        hideConversionProgress()
        onNoteEdited()
    }

    /** A smart table took the focus: the keyboard and toolbar give way to the table's actions. */
    fun enterSmartTableMode(pos: Int, statisticState: Boolean) {
        trackBlockEditor(if (statisticState) "smarttable_statistics" else "smarttable_active")
        hideBottomSheet()
        editorController?.smartTableMoreAction(pos)
    }

    /** Puts the keyboard (and the sheet above it) away. */
    fun hideBottomSheet() {
        val activity = mActivity ?: return
        KeyboardUtils.hideKeyboard(activity)
    }

    /** The keyboard went down: the formatting toolbar goes with it. */
    fun runCollapseBottomSheet() {
        showEditToolbar(false)
    }

    /** Shows the formatting toolbar and puts the focus (and keyboard) back in the editor. */
    fun showFormattingBarAndFocus() {
        showEditToolbar(true)
        composer?.focusEditor(true)
    }

    /** Lets the user pick a note (none preselected when noteGuid is null); a link to it goes into the note. */
    fun openNoteSearch(noteGuid: String?) {
        trackBlockEditor("insert_block_note_link")
        val intent = Intent(mActivity, EvernoteNotePickerActivity::class.java).putExtra("IS_PICKER_MODE", true)
        if (noteGuid != null) {
            intent.putExtra("note_guid", noteGuid)
        }
        startActivityForResult(intent, REQUEST_CODE_NOTE_LINK)
    }

    /** Inserts a link to the picked note, under its title. */
    private fun insertNoteLink(data: Intent) {
        val noteGuid = data.getStringExtra("note_guid") ?: return
        val linkedNotebookGuid = data.getStringExtra("LINKED_NOTEBOOK_GUID")
        val url = NoteLinkUtils.buildEvernoteViewUri(account, noteGuid, linkedNotebookGuid).toString()
        val title = account.helperStore.getTitle(noteGuid, linkedNotebookGuid != null)
        editorController?.createLink(url, title ?: url)
    }

    /** Tells the user, once on this screen, that the account uses the free trial of the blocks. */
    fun showFreeTrialMessage() {
        if (freeTrialShown) {
            return
        }
        val store = PaywallInfoStore.getInstance()
        store.refreshIfStale()
        if (store.loadInfo()?.freeTrialStatus == FreeTrialStatus.USING.code) {
            freeTrialShown = true
            mHandler.post { ToastUtils.show(R.string.banner_free_trial_transcribe_title) }
        }
    }

    companion object {
        const val REQUEST_CODE_ATTACH_FILE = 1010

        const val REQUEST_CODE_RECORD_AUDIO = 1011

        const val REQUEST_CODE_NOTE_LINK = 1012

        /** Dims the note behind a block that shows full screen. */
        private const val MASK_COLOR = 0x99000000.toInt()
    }
}
