package com.evernote.ui.note

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Toast
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evernote.Evernote
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.DuplicateNoteAsyncTask
import com.evernote.audio.AudioController
import com.evernote.audio.AudioPlayerUI
import com.evernote.note.composer.draft.SaveCallback
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.publicinterface.source.NoteSources
import com.evernote.save.SaveResult
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.shared.space.quota.QuotaFlags
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.sharing.qzone.TemplateApplier
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.cooperation.CooperationRole
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.helper.ENPurchaseServiceClient
import com.evernote.ui.phone.NoteActivityResolver
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.AppLocator
import com.evernote.util.ToastUtils
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.note.helper.SuperNoteHelper
import com.obnevio.supernote.note.helper.SuperNoteHelperImpl
import com.obnevio.voicenote.R
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import app.db.repo.VelviTraNoteRepository
import app.service.registry.ComponentRegistry
import summary.SummaryManager

open class CeNoteFragment :
    NewNoteFragment<RichTextComposerCe>(),
    StretchScrollView.StretchListener,
    ShareCallback {

    private var audioPlayer: AudioController? = null
    private var connectivityReceiver2: CeNoteFragment.ConnectivityReceiver? = null

    protected var hasPendingUpdate = false

    protected var isRichTextSet = false

    private var inEditMode = false
    private var inEditMode2 = false

    private var autoEditPending = false
    private var galleryLaunched = false

    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, since mActivity
            // is needed below.
            if (!isAdded) return

            if (intent.action!! == ConnectivityManager.CONNECTIVITY_ACTION) {
                val connectivityManager = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo
                handleConnectivityChange(this@CeNoteFragment)
                info?.isAvailable
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every result refreshes the composer except an item-action result that carries the
        // full_screen_off item id; an item-action result with no data still refreshes.
        if (requestCode != REQUEST_CODE_ITEM_ACTION || (data != null && data.getIntExtra(EXTRA_ITEM_ID,
                0) != R.id.full_screen_off)) {
            composer?.refreshAfterResult()
        }
        when (requestCode) {
            REQUEST_CODE_CHOOSE_NOTEBOOK -> if (resultCode == Activity.RESULT_OK && data != null) {
                val notebookGuid = data.getStringExtra("EXTRA_NB_GUID")
                val isLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)
                var notebookName = data.getStringExtra("EXTRA_NB_TITLE")
                if (TextUtils.isEmpty(notebookName)) {
                    notebookName = data.getStringExtra("EXTRA_CO_SPACE_NAME")
                }
                val velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID")
                val velviTraNotebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID")
                val saveRunnable =
                    Runnable {
                        moveToNotebook(
                            notebookGuid,
                            isLinked,
                            notebookName,
                            velviTraId,
                            velviTraNotebookId
                        )
                    }

                when {
                    // With no draft there is nothing to save, so the move runs at once instead of
                    // waiting for a save.
                    draft == null -> saveRunnable.run()
                    else -> saveThenRun(
                        false,
                        saveRunnable,
                        object : SaveAbortCallback() {
                            override fun onSyncResult(result: SaveResult?) {
                                // A save that fails only because the note had not changed still
                                // allows the move, so the progress is dismissed and the move runs
                                // as if the save had succeeded.
                                if (result != null && result.error == SaveResult.SaveError.ERROR_NOTE_NOT_CHANGED) {
                                    dismissProgress()
                                    saveRunnable.run()
                                } else {
                                    super.onSyncResult(result)
                                }
                            }
                        },
                        R.string.saving_note
                    )
                }
            }

            REQUEST_CODE_ITEM_ACTION -> {
                if (data != null) {
                    val itemId = data.getIntExtra(EXTRA_ITEM_ID, 0)
                    handleItemClick(itemId)
                }
            }

            // galleryLaunched gates this result so the pending link is cleared and the content
            // reloaded only after the gallery was launched from here; the flag is then reset.
            REQUEST_CE_NOTE_LINK -> if (galleryLaunched) {
                LOG.debug("#####$$$$$$$ SET TO NULL: CE_NOTE_LINK", null)
                setPendingNoteLink(null)
                reloadContent()
                galleryLaunched = false
            }

            REQUEST_CODE_FORM_DIALOG -> {
                // A form-dialog result is assumed to always carry data; a null intent here throws.
                val res = data!!.getParcelableExtra<FormDialogResponse>("EXTRA_FORM_DIALOG_RESPONSE")
                composer.postCeEvent(res)
            }

            REQUEST_CODE_CE_REWARDS -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val event: ActivateAppCeEvent? = TemplateGalleryActivity.getActivateEvent(data)
                    composer.postCeEvent(event)
                }
            }

            REQUEST_CODE_NOTE_GALLERY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val applyResult = TemplateGalleryActivity.getApplyResult(data)
                    if (applyResult != null) {
                        // A note template opens the new note in a fresh, top-cleared task and a
                        // space template opens the space page; in both cases the host activity is
                        // finished so this note is not returned to.
                        if (applyResult is TemplateNoteApplyResult) {
                            val templateApplyResult = applyResult
                            var intent = Intent(context, NoteActivityResolver.noteActivityClass())
                            intent.putExtra("note_guid", templateApplyResult.noteGuid)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                            // Super notes are tagged with their source so the note activity opens
                            // them as such.
                            if (templateApplyResult.isSuperNote) {
                                intent.putExtra("SOURCE", NoteSources.SUPER_NOTE)
                            }
                            startActivity(intent)
                            if (hostActivity() != null) {
                                hostActivity()!!.finish()
                            }
                        } else if (applyResult is TemplateSpaceApplyResult) {
                            val templateApplyResult = applyResult
                            CooperationSpaceDetailActivity.start(
                                context,
                                templateApplyResult.spaceGuid,
                                templateApplyResult.spaceName,
                                false
                            )
                            if (hostActivity() != null) {
                                hostActivity()!!.finish()
                            }
                        }
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Evernote.getAppContext()

        RxBus.getDefault().register(this)

        val filter = IntentFilter()
        filter.addAction(ACTION_AUDIO_PDF)
        filter.addAction(ACTION_AUDIO_TXT)
        filter.addAction(ACTION_AUDIO_TO_VOICE)
        filter.addAction(ACTION_AUDIO_TO_VOICE_CHOOSED)
        filter.addAction(ACTION_AUDIO_VOICE_TRANS)
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(noteActionReceiver, filter)
        // This receiver is registered with the activity, not the local broadcast manager, and is
        // unregistered in onDestroy.
        connectivityReceiver2 = ConnectivityReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        mActivity.registerReceiver(connectivityReceiver2, intentFilter)
    }

    override fun onCreateDialog(id: Int): Dialog? {
        val d: Dialog? = super.onCreateDialog(id)
        // Dialogs from the parent win; these ids are built only when the parent returns null.
        if (d == null) {
            when (id) {
                STATS -> {
                    val stats = composer.getStatsHtml()
                    return ENAlertDialogBuilder(mActivity).setTitle(R.string.note_stats)
                        .setMessage(Html.fromHtml(stats)).setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                        .setOnCancelListener { it.dismiss() }.create()
                }

                RENDER_ERROR -> {
                    return ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.error)
                        .setMessage(R.string.render_error)
                        .setPositiveButton(R.string.ok) { dialog, _ ->
                            dialog.dismiss()
                            // Acknowledging a render error also closes the screen, because the
                            // note cannot be shown.
                            closeScreen()
                        }.create()
                }

                QZONE_DIALOG -> return (qzonePresenter as QzonePresenter).createDialog()

                NEW_NOTE_CONTENT_STILL_LOADING -> return ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.note_still_loading_dlg_title).setMessage(R.string.note_still_loading_dlg_message)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'YES' button clicked ", null)
                        dialog.dismiss()
                        (composer as RichTextComposerCe).resumeLoading(
                            RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG
                        )
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'NO' button clicked ", null)
                        dialog.dismiss()
                        closeScreen()
                    }.setCancelable(false).setOnKeyListener { dialog, keyCode, event ->
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                            LOG.debug("Dialog NEW_NOTE_CONTENT_STILL_LOADING: 'BACK' button clicked ", null)
                            dialog.dismiss()
                            (composer as RichTextComposerCe).resumeLoading(
                                RichTextComposerCe.LoadAction.CONTINUE_AFTER_INTEMEDIATE_DIALOG
                            )
                            true
                        } else {
                            false
                        }
                    }.create()
            }
        }
        return d
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (editorListener != null) {
            editorListener!!.attachToMenu(menu)

            // If we're still finding in note, re-launch it
            if (isFindingInNote) {
                val lastKnownFindInNoteItem = editorListener!!.searchItem
                if (lastKnownFindInNoteItem != null) {
                    editorListener!!.startFindInNote(lastKnownFindInNoteItem)
                } else {
                    LOG.warn("No last known find in note item, cannot start find in note", null)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Restored edit and find flags are applied before the parent builds the view, so the view
        // is created in the restored state.
        if (savedInstanceState != null) {
            setUserEditing(
                savedInstanceState.getBoolean(CE_USER_IS_EDITING, false),
                true,
                false
            )
            inEditMode2 = savedInstanceState.getBoolean(CE_IN_EDIT_MODE, false)
            isFindingInNote = savedInstanceState.getBoolean(SI_IS_FINDING_IN_NOTE, false)
        }

        val rv = super.onCreateView(inflater, container, savedInstanceState)!!

        // The find-in-note control is built from the same saved state that onSaveInstanceState
        // fills with the search text and match counters.
        editorListener = FindInNoteControl(savedInstanceState)

        val undoRedoListener = View.OnClickListener { v ->
            updateUndoRedoTouchState(true, true)
            handleItemClick(v.id)
        }

        // The listener always returns false, so the click listener still receives the tap after
        // the touch state has been updated.
        val touchListener = View.OnTouchListener { _, event ->
            val action = event.actionMasked
            var returnValue = false
            when (action) {
                MotionEvent.ACTION_HOVER_ENTER, MotionEvent.ACTION_DOWN -> updateUndoRedoTouchState(
                    true,
                    false
                )

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_HOVER_EXIT -> updateUndoRedoTouchState(
                    false,
                    true
                )

                else -> {}
            }
            returnValue
        }
        // autoEditPending is read from the host intent only when one exists; otherwise it keeps
        // its false default.
        if (hostActivity().intent != null) {
            autoEditPending =
                hostActivity().intent.getBooleanExtra("intent_param_pad_land_fragment_to_activity_click", false)
        }

        val audioView = rv.findViewById<AudioPlayerUI>(R.id.audio_player)
        this.audioPlayer = AudioController(audioView, true)

        // Undo/redo bar
        bannerView = rv.findViewById(R.id.undo_redo_container)
        undoButton = bannerView!!.findViewById(R.id.undo_btn)
        undoButton!!.setOnClickListener(undoRedoListener)
        undoButton!!.setOnTouchListener(touchListener)
        redoButton = bannerView!!.findViewById(R.id.redo_btn)
        redoButton!!.setOnClickListener(undoRedoListener)
        redoButton!!.setOnTouchListener(touchListener)

        progressStub = rv.findViewById(R.id.rte_toast)

        headerView.setOnClickListener { onHeaderClick() }

        setupViews()

        val account = AppLocator.defaultAccount()
        val info: ENPurchaseServiceClient = account.purchaseClient()
        // The quota toast is shown only for a co-space notebook whose user role matches
        // MANAGER_CONTENT and whose limit flags are not zero.
        if (info.isVelviTraNotebook(guid) &&
            VelviTraNoteRepository().queryUserRole(guid2).c() == CooperationRole.MANAGER_CONTENT.getRole()
        ) {
            val notifyFlag = info.getLimitFlags(guid, false)
            if (QuotaFlags.hasAnyLimit(notifyFlag) || 0 != notifyFlag) {
                val size = QuotaFlags.isNoteSizeLimited(notifyFlag) || QuotaFlags.isResourceSizeLimited(notifyFlag)
                val bizMenuNumDeny = QuotaFlags.isNoteCountLimited(notifyFlag)
                val adLimit = QuotaFlags.isQuotaLimited(notifyFlag)

                var paywall = ""

                // Each single limit has its own message; when two or more limits are set, none of
                // these matches, paywall stays empty and the combined message is used.
                if (adLimit && !bizMenuNumDeny && !size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_quota)
                }
                if (!adLimit && !bizMenuNumDeny && size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_size)
                }
                if (!adLimit && bizMenuNumDeny && !size) {
                    paywall = context!!.getString(R.string.space_paywall_note_ce_num)
                }
                // Several limits at once fall back to the combined message
                ToastUtils.showMessage(
                    if (TextUtils.isEmpty(paywall)) context!!.getString(R.string.space_paywall_note_ce_multi) else paywall,
                    Toast.LENGTH_LONG
                )
            }
        }
        return rv
    }

    override fun onDestroy() {
        val summaryManager = SummaryManager
        ComponentRegistry.getInstance().unregister(SummaryManager::class.java)
        // Unregistering happens only when the receiver was created, which onCreate always does.
        connectivityReceiver2?.let { mActivity.unregisterReceiver(it) }
        // A failure to unregister the local receiver is logged so the remaining teardown still
        // runs.
        try {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(noteActionReceiver)
        } catch (e: Exception) {
            LOG.error("unregisterListeners - exception thrown: ", e)
        }
        super.onDestroy()
        // RxBus is unregistered after the parent teardown; until then a web-socket event can still
        // arrive here.
        RxBus.getDefault().unregister(this)
        this.audioPlayer?.release()
    }

    override fun onPause() {
        // The pending editor check is cancelled so it cannot hide the toolbar while the fragment
        // is paused.
        mHandler.removeCallbacks(checkEditorRunnable)
        pauseEditor()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        composer?.refreshAfterResult()
    }

    override fun onResume() {
        super.onResume()
        if (isNotebookLocked()) {
            trackPageView("note_view")
        }
        updateLayout()
        updateUiState()
        // Locked and linked notebooks never schedule the editor check; any earlier post is removed
        // first, so only one check is ever pending.
        if (!isNotebookLocked() && !isLinkedNotebook) {
            mHandler.removeCallbacks(checkEditorRunnable)
            // After 2000 ms the toolbar is hidden if the editor is still inactive.
            mHandler.postDelayed(checkEditorRunnable, 2000)
        }
        // The same flag makes resume run the postponed refresh once, and it is cleared before the
        // refresh so the refresh is not repeated.
        if (galleryLaunched) {
            // Run the note refresh that was postponed while away
            LOG.debug("onResume(): mReloadOnResume = true", null)
            galleryLaunched = false
            refreshNote("onResume(): postponed note refresh", false)
        }
        (superNoteHelper as SuperNoteHelperImpl).checkNote(guid2) {
            hasPendingUpdate = it
            updateSuperNoteUi()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the new user editing state
        outState.putBoolean(CE_USER_IS_EDITING, inEditMode)
        outState.putBoolean(CE_IN_EDIT_MODE, inEditMode2)

        // Save if we're currently finding in the note
        outState.putBoolean(SI_IS_FINDING_IN_NOTE, isFindingInNote)

        // Save our editor listener state, if possible
        if (editorListener != null) {
            outState.putString(SI_FIND_IN_NOTE_SEARCH, editorListener!!.searchText)
            outState.putInt(SI_CURRENT_WORD_INDEX, editorListener!!.currentWordIndex)
            outState.putInt(SI_TOTAL_MATCHING_TERMS, editorListener!!.totalMatchingTerms)
        }
    }

    @RxBusSubscribe
    @Keep
    fun onWebSocketVelviTra(bean: WebSocketVelviTraBean) {
        // Only removal from the space, deletion of the space or the end of sharing act here, and
        // only for the space this note belongs to; an empty velviTraId never matches.
        if (!TextUtils.isEmpty(velviTraId) && bean.spaceId == velviTraId &&
            (
                bean.type == WebSocketVelviTraBean.REMOVE_MEMBER ||
                    bean.type == WebSocketVelviTraBean.DELETE_SPACE ||
                    bean.type == WebSocketVelviTraBean.STOP_SHARE_SPACE
                )
        ) {
            // A note with no unsaved changes and neither edit flag set is left at once; otherwise
            // it is saved, duplicated into the account's default notebook, and left only after the
            // copy returns a non-null result.
            if (!hasUnsavedChanges() && !inEditMode2 && !inEditMode) {
                leaveNote()
            } else {
                // Duplicate the note once it has been saved
                saveNote(false, true, object : SaveCallback {
                    override fun onSaved() {
                        DuplicateNoteAsyncTask(
                            this@CeNoteFragment, AccountUpdateGuids.getInstance().getUpdateGuid(account, guid2),
                            notebookGuid, isLinkedNotebook, account.accountInfo().defaultNotebookGuid(), false, "", "",
                            object : AsyncCallback() {
                                override fun onCancelled() {
                                    LOG.debug("cancelled - called", null)
                                }

                                override fun onResult(e: Exception?, o: Any?) {
                                    // The copy finishes on a pool thread, possibly after the
                                    // fragment has detached, so nothing is shown or left unless it
                                    // is still attached.
                                    if (isAttachedToActivity()) {
                                        if (e != null) {
                                            ToastUtils.showMessageRes(R.string.create_error, Toast.LENGTH_SHORT, 0)
                                        } else if (o != null) {
                                            leaveNote()
                                        }
                                    }
                                }
                            }
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                })
            }
        }
    }

    override fun performSave(
        flag: Boolean,
        exitAfterSave: Boolean,
        callback: SaveCallback?
    ) {
        // A save that exits the screen with no caller callback still gets an abort callback, so a
        // failed save is reported instead of passing silently.
        val cb = if (callback == null && exitAfterSave) SaveAbortCallback() else callback
        super.performSave(flag, exitAfterSave, cb)
    }

    companion object {
        private const val ACTION_AUDIO_PDF = "com.obnevio.voicenote.action.NOTE_TO_PDF"
        private const val ACTION_AUDIO_TXT = "com.obnevio.voicenote.action.NOTE_TO_TXT"
        private const val ACTION_AUDIO_TO_VOICE = "com.obnevio.voicenote.action.NOTE_TO_voice"
        private const val ACTION_AUDIO_TO_VOICE_CHOOSED = "com.obnevio.voicenote.action.NOTE_TO_voice_choosed"
        private const val ACTION_AUDIO_VOICE_TRANS = "com.obnevio.voicenote.action.START_TRANS_VOICE"

        protected val LOG = TaggedLogger.forClass(
            CeNoteFragment::class.java
        )

        /**
         * Dialog ids passed to onCreateDialog; they must not clash with ids the parent handles,
         * which take precedence.
         */
        const val STATS = 3438
        const val RENDER_ERROR = 3439
        const val QZONE_DIALOG = 3440
        const val NEW_NOTE_CONTENT_STILL_LOADING = 3441

        private const val CE_USER_IS_EDITING = "CE_USER_IS_EDITING"
        private const val CE_IN_EDIT_MODE = "CE_IN_EDIT_MODE"
        private const val SI_FIND_IN_NOTE_SEARCH = "SI_FIND_IN_NOTE_SEARCH"
        private const val SI_CURRENT_WORD_INDEX = "SI_CURRENT_WORD_INDEX"
        private const val SI_TOTAL_MATCHING_TERMS = "SI_TOTAL_MATCHING_TERMS"
        private const val SI_IS_FINDING_IN_NOTE = "SI_IS_FINDING_IN_NOTE"

        /**
         * Request codes dispatched in onActivityResult; unknown codes fall through to the parent.
         */
        const val REQUEST_CODE_CHOOSE_NOTEBOOK = 4
        const val REQUEST_CODE_ITEM_ACTION = 118
        const val EXTRA_ITEM_ID = "item_id"

        const val REQUEST_CE_NOTE_LINK = 120
        const val REQUEST_CODE_FORM_DIALOG = 928
        const val REQUEST_CODE_CE_REWARDS = 1002
        const val REQUEST_CODE_NOTE_GALLERY = 1003
    }

    internal var bannerView: View? = null
    internal var undoButton: View? = null
    internal var redoButton: View? = null
    internal var progressStub: ViewStub? = null
    protected var editorListener: FindInNoteControl? = null
    private var qzonePresenter: TemplateApplier? = null
    protected var superNoteHelper: SuperNoteHelper = SuperNoteHelperImpl()

    /**
     * The runnable removes its own pending posts before hiding the toolbar, and leaves the toolbar
     * alone while the editor is active.
     */
    protected val checkEditorRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!isEditorActive()) {
                mHandler.removeCallbacks(this)
                showEditToolbar(false)
            }
        }
    }
}
