package com.evernote.ui.note

import android.animation.Animator
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.appcompat.widget.Toolbar
import app.core.WebViewPrinter
import app.core.util.env.EnvUtils
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.audio.AudioController
import com.evernote.client.analytics.EventTracker2
import com.evernote.crypto.CipherRequestBuilder
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.help.DelayedFlag
import com.evernote.help.ElapsedTimer
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.shared.tracker.analytics.AnalyticsKey
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.animation.SimpleAnimationListener
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.skittles.SkittlesController
import com.evernote.ui.tablet.TabletMainActivity
import com.evernote.util.ViewUtils
import com.evernote.util.media.DragDropHelper.DroppedItem
import com.evernote.util.media.DropListener
import com.obnevio.main.activity.VoiceMainActivity
import com.obnevio.mine.util.ShareFileHelper
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.helper.DefaultSuperNoteHelper
import com.obnevio.supernote.note.helper.SuperNoteHelper
import com.obnevio.voicenote.R
import i.a.u
import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * Fragment that shows and edits a rich-text note.
 */
open class CeNoteFragment() : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.Callback, ShareCallback {

    @JvmField
    internal var footerView: View? = null
    @JvmField
    internal var bannerView: View? = null
    @JvmField
    internal var bottomBarView: View? = null
    @JvmField
    internal var progressStub: ViewStub? = null
    @JvmField
    protected var editorListener: FindInNoteControl? = null
    private var qzonePresenter: QzonePresenter? = null
    private var audioPlayer: AudioController? = null

    private var pendingRunnable3: Runnable? = null
    @JvmField
    protected var editSkittle: EditSkittle? = null
    private var skittlesController: SkittlesController? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    @JvmField
    protected var contentContainer3: ViewGroup? = null
    private var connectivityReceiver2: ConnectivityReceiver? = null
    @JvmField
    protected var hasPendingUpdate = false
    @JvmField
    protected var progressDialog2: ProgressDialog? = null
    @JvmField
    protected var exportInProgress = false
    private var lockDialog: AlertDialog? = null
    @JvmField
    protected var isRichTextSet = false
    @JvmField
    var cryptoHelper = CipherRequestBuilder()
    private var inEditMode2 = false
    private var isNoteLocked = false
    private var isReady = false
    /**
     * Flag that falls back to false 3000 ms after being set, so it marks only recent edit
     * activity.
     */
    private var autoSaveTimer: DelayedFlag<Boolean> = object : DelayedFlag<Boolean>(3000L, null) {
        @Synchronized override fun onTimeout() {
            setValue(false)
        }
    }
    private var isTextChanged = false
    private var autoEditPending = false
    private var galleryLaunched = false
    private var isKeyboardShown = false
    /**
     * Limits overflow clicks to one per 1000 ms.
     */
    private var overflowClickLimiter = ElapsedTimer(1000L)
    @JvmField
    protected var superNoteHelper: SuperNoteHelper = DefaultSuperNoteHelper()
    @JvmField
    protected var convertOnSave = false

    private var autoSaveRunnable: Runnable = object : Runnable {
        override fun run() {
            // Skips saving once the activity is gone or while recording, so an auto save never
            // interrupts an audio capture.
            if (mActivity == null || (mActivity as EvernoteFragmentActivity).isExited() || recording) {
                return
            }
            LOG.debug("AUTO SAVE RUNNABLE STARTING ", null)
            // The check icon means the note is in edit mode; the commit guard is raised before
            // deciding whether a save is allowed.
            if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
                commitGuard.setValue(true)
                if (canAutoSave()) {
                    BreadcrumbLog.logError("AUTO SAVE IN PROGRESS")
                    LOG.debug("AUTO SAVE IN PROGRESS", null)
                    saveAndContinue2(false)
                }
            }
            BreadcrumbLog.logError("AUTO SAVE DONE")
            LOG.debug("AUTO SAVE DONE", null)
        }
    }

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // Broadcasts can arrive after the fragment is detached, when the activity is not
            // usable.
            if (!isAdded()) {
                return
            }
            if (intent.action == "android.net.conn.CONNECTIVITY_CHANGE") {
                val connectivityManager: ConnectivityManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info: NetworkInfo? = connectivityManager.activeNetworkInfo
                handleConnectivityChange(this@CeNoteFragment)
                // The result of the availability check is not used.
                if (info != null) {
                    info.isAvailable()
                }
            }
        }
    }

    private fun asyncRefreshNote(reason: String?, force: Boolean) {
        LOG.debug("asyncRefreshNote(): request to refresh note because of: " + reason, null)
        Thread(object : Runnable {
            override fun run() {
                // Without force, the note is reloaded only when a newer version exists and nothing
                // local would be overwritten. The checks run off the main thread; message 101
                // hands the reload back to the handler.
                if (force || hasNewerVersion() && !hasLocalEdits()) {
                    if (!force) {
                        LOG.debug("Newer version downloaded, refreshing note", null)
                    }
                    mHandler.sendEmptyMessage(101)
                }
            }
        }).start()
    }

    // Hooks click and long-click on the toolbar's overflow button once it has been laid out.
    private fun captureOverflowButton2() {
        // Registers at most one pending layout listener; while one is installed, repeated calls do
        // nothing.
        if (globalLayoutListener == null) {
            val content = mActivity.getString(androidx.appcompat.R.string.abc_action_menu_overflow_description)
            val top: ViewGroup = mActivity.window.decorView as ViewGroup
            globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val buttons: ArrayList<View> = ArrayList<View>()
                    // Overflow buttons are found by their content description, not by id, so the
                    // lookup depends on the appcompat overflow description string.
                    top.findViewsWithText(buttons, content, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
                    if (!isAttachedToActivity()) {
                        return
                    }
                    // Action items can carry the same description text, so they are dropped and
                    // only real overflow views are left.
                    val iter = buttons.iterator()
                    while (iter.hasNext()) {
                        val view: View = iter.next()
                        if (view is ActionMenuItemView) {
                            iter.remove()
                        }
                    }
                    if (buttons.isEmpty()) {
                        LOG.warn("captureOverflowButton(): Unable to attach listener to overflow menu because views is empty", null)
                        return
                    }
                    // On tablet and voice main screens two overflow buttons may exist; the second
                    // one belongs to this note's toolbar. Any count other than one or two leaves
                    // the button unhooked.
                    var which = 0
                    if (mActivity is TabletMainActivity || mActivity is VoiceMainActivity) {
                        val size = buttons.size
                        if (size != 1) {
                            if (size != 2) {
                                return
                            }
                            which = 1
                        }
                    }
                    val button: View = buttons.get(which)
                    // With the env check passing on the voice screen, a single match is taken as
                    // some other screen's button and left alone.
                    if (EnvUtils.isAvailable(mActivity) && mActivity is VoiceMainActivity && buttons.size == 1) {
                        return
                    }
                    val parent = button.parent
                    // A button whose parent is a Toolbar is skipped.
                    if (parent != null && parent is Toolbar) {
                        return
                    }
                    val ctx: Context? = button.context
                    // Listeners are only attached when the button's context is a theme wrapper;
                    // otherwise the listener stays registered and retries on the next layout pass.
                    if (ctx is ContextThemeWrapper || ctx is android.view.ContextThemeWrapper) {
                        button.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showRightDrawerMenu()
                            }
                        })
                        button.setOnLongClickListener(object : View.OnLongClickListener {
                            override fun onLongClick(v: View?): Boolean {
                                showRightDrawerMenu()
                                return true
                            }
                        })
                        // Cleared before removal, so the removal call receives null rather than
                        // this listener; the listener then stays registered but the null check on
                        // entry makes later calls create no second listener.
                        globalLayoutListener = null
                        ViewUtils.removeLayoutListener(top.viewTreeObserver, globalLayoutListener)
                    }
                }
            }
            top.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
        }
    }

    private fun updateToolbarState() {
        val noteReminders = noteListHelper
        if (noteReminders != null) {
            noteReminder = noteReminders.getReminder(0)
            refreshReminderState()
        }
        mActivity.invalidateOptionsMenu()
    }

    /**
     * Stops both the queued save and the recent-edit flag, so a pending save cannot fire after
     * cancelling.
     */
    private fun cancelAutoSave() {
        mHandler.removeCallbacks(autoSaveRunnable)
        autoSaveTimer.setValue(false)
    }

    /**
     * Reports the first edit only once; later edits do nothing until the flag is reset.
     */
    private fun markEditMarked() {
        if (!isEditMarked) {
            isEditMarked = true
            super.onNoteEdited()
        }
    }

    @JvmField
    protected var isEditMarked = false

    private fun exportNoteToPdf() {
        val noteId: String? = getAnalyticsId()
        val map: MutableMap<AnalyticsKey, String> = HashMap<AnalyticsKey, String>()
        // An empty id is sent as a single space so the analytics map never holds an empty value.
        if (TextUtils.isEmpty(noteId)) {
            map.put(AnalyticsKey.NOTE_ID, " ")
        } else {
            map.put(AnalyticsKey.NOTE_ID, noteId!!)
        }
        val clickPdf: String = "click_pdf"
        val eventName: String = if (TextUtils.isEmpty(clickPdf)) " " else clickPdf
        EventTracker2.trackEventWithParams("audionote", "share", eventName, map)
        val progressDialog = ProgressDialog(mActivity)
        progressDialog.setMessage(resources.getString(R.string.note_to_pdf_conversion))
        progressDialog.setIndeterminate(true)
        progressDialog.setCancelable(true)
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.show()

        // A missing title falls back to the untitled string, so the file is "<title>.pdf" in
        // app-private storage. For example, a note titled "Trip" becomes filesDir/Trip.pdf and is
        // overwritten on the next export.
        val title: String = if (CurrentNoteState.getInstance().getTitle() == null)
            context!!.getString(R.string.untitled_note)
        else
            CurrentNoteState.getInstance().getTitle()
        val pdfFile: File = File(context!!.filesDir, title + ".pdf")
        WebViewPrinter().printToFile(context, (composer as RichTextComposerCe).webView, pdfFile,
            object : WebViewPrinter.PrintCallback {
                // Sharing failures are caught here so a failed share does not crash the print
                // callback; the dialog is already dismissed by then.
                override fun onSuccess() {
                    try {
                        LOG.debug("保存PDF成功", null)
                        progressDialog.dismiss()
                        val hostActivity: BetterFragmentActivity = mActivity
                        val targetFile: File = pdfFile
                        resolveTitle()
                        ShareFileHelper.shareFile(hostActivity, targetFile, resolveTitle().title, getGuid2())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                override fun onFailure() {
                    LOG.debug("保存PDF失败", null)
                    progressDialog.dismiss()
                }
            })
    }

    @JvmField
    protected val fadeOutListener: SimpleAnimationListener = object : SimpleAnimationListener() {
        override fun onBegin(animation: Animation) {}
        override fun onHalt(animation: Animation) {}
        // Footer is hidden first, then the content slides down by the footer height. Once the
        // slide ends, the offset is reset and the footer collapsed, so the layout reflows without
        // a jump.
        override fun onFinish(animation: Animation) {
            footerView!!.visibility = View.INVISIBLE
            val finalContentContainer = contentContainer3
            if (finalContentContainer != null) {
                finalContentContainer.animate().setDuration(200L).translationY(footerView!!.height.toFloat())
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {}
                        override fun onAnimationEnd(animation: Animator) {
                            contentContainer3!!.translationY = 0f
                            footerView!!.visibility = View.GONE
                        }
                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator?) {}
                    }).start()
            }
        }
        override fun onAnimationRepeat(animation: Animation) {}
    }

    private val hideBarRunnable: Runnable = object : Runnable {
        override fun run() {
            // Only a visible footer is faded, so repeated posts do not restart the animation.
            if (footerView!!.visibility != View.VISIBLE) {
                return
            }
            val animation = AnimationUtils.loadAnimation(appContext, R.anim.fade_out_slow)
            animation.setAnimationListener(fadeOutListener)
            footerView!!.startAnimation(animation)
        }
    }

    @JvmField
    protected val checkEditorRunnable: Runnable = object : Runnable {
        override fun run() {
            // If the editor still has not loaded, the check stops repeating and the loading state
            // is cleared.
            if (!isEditorLoaded()) {
                mHandler.removeCallbacks(checkEditorRunnable)
                setLoadingState(false)
            }
        }
    }

    private val dragListener: DropListener = object : DropListener {
        override fun test(droppedItems: MutableList<DroppedItem>): Boolean {
            LOG.debug("mDragListener.onDropEvent():: $droppedItems", null)
            var handled = false
            var item: DroppedItem
            var it: Iterator<DroppedItem> = droppedItems.iterator()
            // Each item with a URI is attached, but only the last attach result decides the return
            // value. Items without a URI are ignored.
            while (it.hasNext()) {
                item = it.next()
                if (item.uri != null) {
                    LOG.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null)
                    val fileName: CharSequence? = item.text
                    // An item with no name gets the current time in milliseconds as its file name,
                    // e.g. "1700000000000".
                    handled = attachResource(item.mimeType, fileName?.toString() ?: ("" + System.currentTimeMillis()), item.uri)
                } else {
                    LOG.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null)
                }
            }
            LOG.debug("mDragListener.onDropEvent():: returning " + handled, null)
            if (handled) {
                EventTracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            return handled
        }
    }

    private val editBoxDragListener: DropListener = object : DropListener {
        override fun test(droppedItems: MutableList<DroppedItem>): Boolean {
            LOG.debug("mEditBoxDragListener.onDropEvent():: $droppedItems", null)
            // Drops into the edit box are only handled for simple rich text; the caller then gets
            // false.
            if (!isSimpleRichText) {
                LOG.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null)
                return false
            }
            var supportedResourceTypeHandled = 0
            var resourceMimeTypes: MutableList<String> = ArrayList()
            var resourceUris: MutableList<Uri> = ArrayList()
            var textToPaste: String? = null
            var item: DroppedItem
            var it: Iterator<DroppedItem> = droppedItems.iterator()
            while (it.hasNext()) {
                item = it.next()
                val itemText = item.text
                // Blank or whitespace-only text counts as no text, so the URI is used instead.
                // When several items carry text, the last one wins.
                if (itemText == null || itemText.toString().trim { it <= ' ' }.isEmpty()) {
                    if (item.uri != null) {
                        LOG.debug("mEditBoxDragListener.onDropEvent():: found URI.", null)
                        resourceMimeTypes.add(item.mimeType)
                        resourceUris.add(item.uri)
                    }
                } else {
                    LOG.debug("mEditBoxDragListener.onDropEvent():: found text", null)
                    textToPaste = item.text.toString()
                }
            }
            // Text takes priority: if any text was dropped, the URIs are not attached.
            if (textToPaste != null) {
                supportedResourceTypeHandled = if ((composer as RichTextComposerCe).pasteDraggedText(textToPaste)) 1 else 0
                LOG.debug("mEditBoxDragListener.onDropEvent():: attaching text", null)
            } else if (!resourceUris.isEmpty()) {
                var index = 0
                // As with the other listener, the result reflects only the last attached resource.
                while (index < resourceUris.size) {
                    supportedResourceTypeHandled = if (attachResource(resourceMimeTypes.get(index), "attachment", resourceUris.get(index))) 1 else 0
                    LOG.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null)
                    index++
                }
            } else {
                LOG.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null)
            }
            if (supportedResourceTypeHandled != 0) {
                EventTracker2.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L)
            }
            LOG.debug("mEditBoxDragListener.onDropEvent():: returning " + (supportedResourceTypeHandled != 0), null)
            return supportedResourceTypeHandled != 0
        }
    }

    companion object {
        @JvmField
        protected val LOG: TaggedLogger = TaggedLogger.create(CeNoteFragment::class.java)

        // No-op.
        private fun handleConnectivityChange(fragment: CeNoteFragment) {
        }

        private fun exportNoteToTxt(fragment: CeNoteFragment) {
            val noteId: String? = fragment.getAnalyticsId()
            val map: MutableMap<AnalyticsKey, String> = HashMap<AnalyticsKey, String>()
            if (TextUtils.isEmpty(noteId)) {
                map.put(AnalyticsKey.NOTE_ID, " ")
            } else {
                map.put(AnalyticsKey.NOTE_ID, noteId!!)
            }
            val clickTxt: String = "click_txt"
            val eventName: String = if (TextUtils.isEmpty(clickTxt)) " " else clickTxt
            EventTracker2.trackEventWithParams("audionote", "share", eventName, map)
            val progressDialog = ProgressDialog(fragment.mActivity)
            progressDialog.setMessage(fragment.getResources().getString(R.string.note_to_pdf_conversion))
            progressDialog.setIndeterminate(true)
            progressDialog.setCancelable(true)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
            // The conversion runs on a background scheduler, and the result is delivered on the
            // main thread to the consumers that dismiss the dialog.
            u.t(NoteToTxtSubscriber(fragment)).y0(i.a.q0.a.c()).h0(i.a.h0.b.a.b()).w0(
                TxtFileConsumer(fragment, progressDialog),
                ConvertErrorConsumer(fragment, progressDialog),
                i.a.l0.b.a.c, i.a.l0.b.a.e())
        }

        private fun startTransVoice(fragment: CeNoteFragment) {
            // The flag is set before saving so the save completion can start transcription.
            fragment.audioTranscribePending = true
            fragment.saveNote2(true, true)
        }
    }

    private var voiceActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                LOG.error("unregisterListeners - intent==null", null)
                return
            }
            val mimeType = intent.action
            // The intent action selects the operation; unknown actions are ignored.
            when (mimeType) {
                "com.obnevio.voicenote.action.NOTE_TO_voice" -> showVoiceNotes()
                "com.obnevio.voicenote.action.NOTE_TO_voice_choosed" -> {
                    val hasChoosedAudioUri: String? = intent.getStringExtra("chooseHas")
                    openAudioUri(hasChoosedAudioUri)
                }
                "com.obnevio.voicenote.action.NOTE_TO_PDF" -> exportNoteToPdf()
                "com.obnevio.voicenote.action.NOTE_TO_TXT" -> exportNoteToTxt(this@CeNoteFragment)
                "com.obnevio.voicenote.action.START_TRANS_VOICE" -> startTransVoice(this@CeNoteFragment)
            }
        }
    }

    init {
        // The event handler is created at construction, before any view exists.
        noteEventHandler = NoteEventHandler(this)
    }

    private fun createNoteLockDialog(reason: Int): Dialog {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog", null)
        val builder = AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user).setCancelable(false)
        // With a known lock owner, or for a super note, the only choice is to close the note.
        if (!TextUtils.isEmpty(noteLockOwner) || this is SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    try {
                        closeNote()
                    } catch (throwable: Throwable) {
                        LOG.error(throwable, throwable)
                    }
                }
            })
        } else if (reason == 3428) {
            builder.setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    EventTracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    betterRemoveDialog(reason)
                    startEditing()
                    setReadOnly(false)
                }
            })
        } else {
            // Otherwise the user may edit anyway or cancel, which closes the note. Editing removes
            // the dialog before leaving read-only mode.
            builder.setNegativeButton(R.string.dlg_show_lock_action_now, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, which: Int) {
                    EventTracker2.trackEvent("note", "note_action", "edit_anyway", 0L)
                    betterRemoveDialog(reason)
                    startEditing()
                    setReadOnly(false)
                }
            })
                    .setPositiveButton(R.string.cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(di: DialogInterface, which: Int) {
                            try {
                                closeNote()
                            } catch (throwable: Throwable) {
                                LOG.error(throwable, throwable)
                            }
                        }
                    })
        }
        return builder.create()
    }

}
