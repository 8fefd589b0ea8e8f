package com.evernote.ui.note

import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.AppGlobals
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.breadcrumbs.BreadcrumbLog
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.FindListener
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.sharing.qzone.QzonePresenter
import com.evernote.sharing.qzone.QzoneShare
import com.evernote.sharing.qzone.ShareCallback
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.bubblefield.StretchScrollView
import com.evernote.ui.helper.AttachmentAdapter
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.util.AppLocator
import com.evernote.util.KeyboardUtils
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.voicenote.R
import org.json.JSONObject
import java.io.IOException
import java.util.Arrays

/**
 * Note editor fragment for the rich-text composer; also receives Qzone share results through
 * ShareCallback and toolbar scroll events through StretchScrollView.ScrollListener.
 */
open class CeNoteFragment : NewNoteFragment<RichTextComposerCe>(), StretchScrollView.ScrollListener, ShareCallback {

    // region private
    protected var editorListener: FindInNoteControl? = null
    private var qzonePresenter: QzoneShare? = null
    private var connectivityReceiver2: ConnectivityReceiver? = null
    private var inEditMode = false
    private var inEditMode2 = false
    private var isNoteLocked = false
    // endregion

    // region protected
    protected var exportInProgress = false
    protected var isRichTextSet = false
    // endregion

    // region protected override
    override fun getNotebookGuid(): String? {
        return super.getNotebookGuid()
    }

    override fun onInitView() {
        // While find mode is active and the search item is bound, the base view setup is skipped
        // so the expanded search toolbar is left as it is.
        if (isEditorFocusRequested) {
            val listener = editorListener
            if (listener == null || listener.searchItem == null) {
                super.onInitView()
            }
        } else {
            super.onInitView()
        }
    }
    // endregion

    // region public
    fun convertToRte3() {
        finishEditing()
        if (isNotebookLocked) {
            loadRichTextContent("Already convert to rte.", true, false)
        } else {
            showConvertFailedDialog(R.string.convert_rte_failed_lock)
        }
    }

    override fun addUnsavedAttachments(
        unsavedAttachments: ArrayList<Attachment>,
        attachmentItems2: ArrayList<AttachmentAdapter.AttachmentItem>
    ) {
        super.addUnsavedAttachments(unsavedAttachments, attachmentItems2)
        // Inline resources inserted in the composer are merged in by content hash, so an
        // attachment the base list already holds is not added twice.
        val resources: List<DraftResource>? = composer!!.getInlineResources()
        if (resources != null) {
            for (appendedAttach in resources) {
                var found = false
                for (existing in unsavedAttachments) {
                    if (Arrays.equals(existing.hash, appendedAttach.hash)) {
                        found = true
                        break
                    }
                }
                if (!found) {
                    LOG.debug("adding unsaved attachment to list: ${appendedAttach.uri} of size ${appendedAttach.length}")
                    // Each inline resource is assumed to be an AttachmentCe; any other
                    // DraftResource type would throw ClassCastException here.
                    unsavedAttachments.add(appendedAttach as AttachmentCe)
                    val resourceItem = AttachmentAdapter.AttachmentItem(appendedAttach.uri.toString(),
                        appendedAttach.length.toInt(), false)
                    attachmentItems2.add(resourceItem)
                }
            }
        }
    }

    @Throws(IOException::class)
    override fun shareToQzone() {
        // The presenter is created lazily on first share and reused for later shares.
        if (qzonePresenter == null) {
            qzonePresenter = QzonePresenter(this)
        }
        (qzonePresenter as QzonePresenter).shareNow()
    }

    override fun canCreate(): Boolean {
        return inEditMode2
    }

    @Deprecated("This is deprecated.")
    override fun shouldToolbarCastShadow(): Boolean {
        return isEditorFocusRequested
    }
    // endregion

    // region protected override
    override fun addReceiverActions(filter: IntentFilter) {
        filter.addAction("com.obnevio.voicenote.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.voicenote.action.NOTE_UPDATED_INTERNAL")
        filter.addAction("com.obnevio.voicenote.action.THREAD_STATE_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.SYNC_ERROR")
        filter.addAction("com.obnevio.voicenote.action.CHUNK_DONE")
        filter.addAction("com.obnevio.voicenote.action.SAVE_NOTE_DONE")
        filter.addAction("com.obnevio.voicenote.action.CONTENT_DONE")
        filter.addAction("com.obnevio.voicenote.action.REMINDER_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.ACTION_RESOURCE_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.SYNC_DONE")
        filter.addAction("com.obnevio.voicenote.action.NOTE_UPLOADED")
    }

    override fun updateToolbarTitle() {
        if (composer == null || !isEditorFocusRequested) {
            super.updateToolbarTitle()
            if (isTrashNote()) {
                toolbar?.setTitle(R.string.trash)
            }
        }
    }

    override fun handleAlreadyLocked2() {
        // The dialog choice runs on a new thread because editorHasChanges is called off the UI
        // thread here, and betterShowDialog is expected to post the dialog itself.
        object : Thread() {
            override fun run() {
                if (editorHasChanges()) {
                    LOG.debug("handleAlreadyLocked(): showing already locked dialog")
                    betterShowDialog(3428)
                } else {
                    LOG.debug("handleAlreadyLocked(): showing new user editing dialog")
                    betterShowDialog(3378)
                }
            }
        }.start()
    }

    override fun scrollToTop() {
        val composer: RichTextComposerCe? = composer
        if (composer != null) {
            val web = composer.webView
            if (web != null) {
                web!!.scrollTo(0, 0)
            }
        }
    }

    fun recoverNoteFromVersion(version: NoteVersion, vid: Int?) {
        LOG.debug("###### recoveryNoteWithSnapShot")

        // The uploaded size is refreshed from the note store first; a failure is only logged and
        // does not stop the recovery request below.
        try {
            val session = EvernoteService.getSession2(context, account.info())
            val syncState = session.syncConnection.noteStore().getSyncState(session.authenticationToken)
            val uploaded = syncState.uploaded
            LOG.debug("###### changeUploadedSize uploaded\uff1a\$uploaded")
            account.info().setUploadedSize(uploaded)
        } catch (e: Exception) {
            LOG.error("###### changeUploadedSize error: ${e.message}")
        }

        val snapshot = version.snapshot
        LOG.debug("####### saveHistoryNoteWithSnapShot")
        val noteGuid = guid
        val callback = CeNoteRefHolder(this)

        // debug-level log through the shared logger, only when that level is enabled
        val logger = p.a.b.c
        if (logger.a(3, null)) {
            logger.d(3, null, null, "##### recoveryNoteToServer")
        }
        val info = AppLocator.accountManager().activeOrDefaultAccount.info()
        val shard = info.getShard()
        val userId = AppLocator.accountManager().activeOrDefaultAccount.info().getAccountId()
        val r = RecoveryNoteRequest()
        r.setSnapshot(snapshot)
        r.setDesc(version.desc)
        r.setGuid(noteGuid)
        r.setShard(shard)
        r.setUid(userId)
        r.setCollaboraters(version.uids)
        // The request object is serialized to JSON and posted with the account auth token to the
        // service URL plus "/third/rte/version/create"; the result is delivered through
        // NoteHistoryRestoreCallback.
        val json = e.f.d.k_2().m(r)
        val req = e.s.j.b.c().d()
        req.f(JSONObject(json))
        req.c("auth", AppLocator.accountManager().activeOrDefaultAccount.getAuthToken())
        req.i(AppLocator.accountManager().activeOrDefaultAccount.info().getServiceUrl() + "/third/rte/version/create")
        req.b(NoteHistoryRestoreCallback(callback))
    }

    override fun onPreSave() {
        if (!isNotebookLocked) {
            super.onPreSave()
        }
    }

    override fun isAttachmentAllowed(): Boolean {
        LOG.debug("handleCustomSave()")
        // Only with the navigation icon in its CHECK state does this commit, hide the keyboard,
        // save and leave edit mode, and it returns true; any other state marks the note locked and
        // returns false.
        return if (getNavigationIcon() == MaterialMenuDrawable.IconState.CHECK) {
            commitGuard.setCommitted(true)
            LOG.debug("handleCustomSave(): hideKeyboard")
            KeyboardUtils.hideKeyboard(mActivity)
            if (focusView.hasFocus()) {
                focusView.clearFocus()
            }

            saveNote()
            if (inEditMode) {
                LOG.debug("handleCustomSave(): Setting note back to view mode")

                // Editors flagged isUnoEditor are made read-only; other editors only lose focus.
                if (composer!!.isUnoEditor) {
                    composer!!.requestEditable2(false)
                } else {
                    composer!!.requestBlur2()
                }

                inEditMode2 = false
                setUserEditing(false, false, false)
            }
            true
        } else {
            isNoteLocked = true
            false
        }
    }

    @Throws(Exception::class)
    override fun onRecoverySuccess() {
        LOG.debug("###### recoveryNoteWithSnapShot success")
        reloadNote()
    }

    override fun handleResultIntent(intent: Intent): Boolean {
        if (!isNotebookLocked) {
            handleNotebookResult()
        }
        return false
    }

    override fun launchNotebookPicker() {
        // The note is saved and synced before the picker opens, so a move to another notebook
        // works on current content.
        saveAndSync(null, false)
        super.launchNotebookPicker()
    }

    override fun isExtraRequest(code: Int): Boolean {
        // Request codes 1 and 2 are the ones this fragment treats as extra requests.
        return code == 2 || code == 1
    }

    protected open fun canEdit(): Boolean {
        return true
    }

    override fun shouldShowStatusBar(): Boolean {
        return false
    }

    override fun getMenuResId(): Int {
        return R.menu.note_editor_ce
    }

    override fun getFragmentName(): String {
        return "CeNoteFragment"
    }

    protected open fun isCustomToolbar(): Boolean {
        return false
    }

    override fun onPreSync() {
    }

    override fun isNotEditorView(code: Int): Boolean {
        // Undo, redo and the note content view count as editor views; every other id does not.
        return code != R.id.undo_btn && code != R.id.redo_btn && code != R.id.note_content
    }

    interface SuccessCallback {
        fun onSuccess()
    }
    // endregion

    // region public inner private
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that arrive after the fragment is detached are ignored, since mActivity
            // is needed to look up the connectivity service.
            if (!isAdded) return

            val action = intent.action
            if (action == "android.net.conn.CONNECTIVITY_CHANGE") {
                val cm = mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val info = cm.activeNetworkInfo
                handleConnectivityChange(this@CeNoteFragment)
                if (info != null) {
                    info.isAvailable
                }
            }
        }
    }
    // endregion

    // region public inner
    protected inner class FindInNoteControl(savedInstanceState: Bundle?) :
            TextWatcher,
            View.OnClickListener,
            MenuItem.OnActionExpandListener {
        protected var menu: Menu? = null
        var searchItem: MenuItem? = null
        protected lateinit var searchTextBox: EditText
        protected lateinit var findCountView: TextView
        protected lateinit var actionView: View
        protected var findListener: FindListener.FindResultListener
        protected var needsSelectAll = false

        /* find menu data */
        protected var searchText: String = ""
        protected var currentIndex: Int = 0
            set(value) {
                field = value
            }
        protected var totalMatches: Int = 0

        /**
         * Restores the query, index and count from the saved bundle so the counter survives
         * recreation; the composer must already exist because the listener is set on it here.
         */
        init {
            if (savedInstanceState != null) {
                searchText = savedInstanceState.getString("SI_FIND_IN_NOTE_SEARCH", "")
                currentIndex = savedInstanceState.getInt("SI_CURRENT_WORD_INDEX", 0)
                totalMatches = savedInstanceState.getInt("SI_TOTAL_MATCHING_TERMS", 0)
            } else {
                searchText = ""
                currentIndex = 0
                totalMatches = 0
            }

            findListener = object : FindListener.FindResultListener {
                override fun onFindResultReceived(index: Int, count: Int, found: Boolean) {
                    updateResultCount(index, count)
                }
            }

            composer!!.setFindListener(findListener)
        }

        fun bindMenu(menu: Menu) {
            this.menu = menu
            val searchMenuItem = menu.findItem(R.id.search_in_note)
            if (searchMenuItem == null) {
                return
            }
            bindSearchItem(searchMenuItem)
            if (isEditorFocusRequested) {
                ToolbarUtils.hideMenuItems(menu)
                searchMenuItem.isVisible = true
            }
        }

        override fun afterTextChanged(s: Editable?) {
            val searchQuery = s.toString()
            // Returns early when the text equals the current query, which also covers the restore
            // in bindSearchItem and avoids a duplicate search.
            if (searchText == searchQuery) {
                return
            }

            performSearch(searchQuery)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // intentional no-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // intentional no-op
        }

        fun bindSearchItem(item: MenuItem) {
            // Binding is skipped for the item already bound, so repeated bindMenu or startFindMode
            // calls do not stack listeners on the same views.
            if (searchItem === item) {
                return
            }

            searchItem = item
            actionView = item.actionView
            findCountView = actionView.findViewById(R.id.find_count)
            if (totalMatches > 0) {
                updateResultCount(currentIndex, totalMatches)
            }

            searchTextBox = actionView.findViewById(R.id.note_search_text_box)
            // The watcher is detached while the saved query is written back, so restoring text
            // does not call afterTextChanged and start a second search; it is attached again right
            // after.
            searchTextBox.removeTextChangedListener(this)
            searchTextBox.setText(searchText)
            searchTextBox.addTextChangedListener(this)
            searchTextBox.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                    // Action id 5 is EditorInfo.IME_ACTION_NEXT; it steps forward through matches
                    // like the down button and consumes the event.
                    if (actionId == 5) {
                        composer!!.setFindOption(true)
                        return true
                    }
                    return false
                }
            })
            // The up button id comes from the appcompat library's resources, while down and x come
            // from the app's own R; both namespaces have to stay in sync with the action view
            // layout.
            for (findBtnId in intArrayOf(androidx.appcompat.R.id.up, R.id.down, R.id.x)) {
                actionView.findViewById<View>(findBtnId).setOnClickListener(this)
            }

            item.setOnActionExpandListener(this)
        }

        fun performSearch(searchQuery: String) {
            searchText = searchQuery
            // An empty query clears highlights in the composer and resets the counter instead of
            // searching for an empty string.
            if (searchText.isEmpty()) {
                composer!!.clearFind()
                updateResultCount(0, 0)
            } else {
                composer!!.findText(searchText)
            }
        }

        fun startFindMode(searchItem: MenuItem) {
            BreadcrumbLog.logEvent("Find in note mode started in CE")
            bindSearchItem(searchItem)
            if (searchItem.isActionViewExpanded) {
                return
            }

            searchItem.expandActionView()
            ToolbarUtils.hideMenuItems(menu)
            searchItem.isVisible = true
        }

        fun updateResultCount(index: Int, count: Int) {
            var index = index
            var count = count
            // With an empty query any late result from the composer is forced to 0 of 0, so a
            // stale count cannot reappear after clearing.
            if (searchText.isEmpty()) {
                index = 0
                count = 0
            }

            totalMatches = count
            currentIndex = index
            // A negative index or a zero count blanks the counter rather than showing a position;
            // otherwise the display is one-based, e.g. index 2 of 5 reads "3 / 5".
            if (currentIndex < 0 || totalMatches <= 0) {
                findCountView.text = ""
            } else {
                findCountView.text = "${currentIndex + 1} / $totalMatches"
            }
        }

        override fun onClick(v: View) {
            when (v.id) {
                R.id.down -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    composer!!.setFindOption(true)
                }
                androidx.appcompat.R.id.up -> {
                    KeyboardUtils.hideKeyboard(mActivity)
                    composer!!.setFindOption(false)
                }
                R.id.x -> {
                    searchTextBox.setText("")
                    updateResultCount(0, 0)
                }
                else -> {
                    // no-op
                }
            }
        }

        override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionCollapse")
            // Leaving find mode clears the focus flag before the menu, title and shadow are
            // refreshed, since those overrides read it.
            isEditorFocusRequested = false
            composer!!.clearFind()
            mHandler.post(UpdateNoteRunnable(this))
            refreshMenu()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)
            KeyboardUtils.hideKeyboard(mActivity)
            return true
        }

        override fun onMenuItemActionExpand(item: MenuItem): Boolean {
            LOG.debug("FindInNoteControl -- onMenuItemActionExpand")
            // The flag is set before refreshMenu so onInitView, updateToolbarTitle and
            // shouldToolbarCastShadow see find mode when the toolbar redraws.
            isEditorFocusRequested = true
            refreshMenu()
            ToolbarUtils.refreshToolbarShadow2(mActivity, this@CeNoteFragment)
            // Re-runs a query restored from saved state so the highlights come back when the
            // search view opens.
            if (!TextUtils.isEmpty(searchText)) {
                performSearch(searchText)
            }

            if (needsSelectAll) {
                // Selecting all has to wait until the search box is attached to a window; the
                // listener removes itself on detach so it runs once per attachment.
                searchTextBox.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        (composer as RichTextComposerCe).clearEditorFocus()
                        // The keyboard is shown and the text selected 200 ms after the editor
                        // drops focus, so the editor does not take the keyboard back first.
                        mHandler.postDelayed(object : Runnable {
                            override fun run() {
                                DeviceHelper.showKeyboard(searchTextBox)
                                Selection.selectAll(searchTextBox.text)
                            }
                        }, 200)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                })
                // The flag is cleared at once, so later expansions do not register the select-all
                // listener again.
                needsSelectAll = false
            }
            return true
        }

    }
    // endregion

    // region protected inner
    private inner class SaveAbortCallback :
        Draft.SaveCallbackBase(Evernote.getAppContext(), this@CeNoteFragment.guid) {
        private var dismissOnComplete: Boolean = false
        private var onDone: Runnable? = null
        private var progressDialog: ProgressDialog? = null
        private var cancelled: Boolean = false

        override fun onSaved() {
            LOG.debug("saveAndSync::onSaveFinished")
            editing = true
            // With dismissOnComplete set, a finished save leaves the dialog showing and does not
            // run onDone; finishing waits for a later sync callback.
            if (!dismissOnComplete) {
                finishSync()
            }
        }

        override fun onSyncResult(result: AppGlobals.SaveResult?) {
            LOG.debug("saveAndSync::onSaveAborted")
            dismissProgress()

            if (result == null) {
                ToastUtils.showToastRes(R.string.not_saved_note_editor_message)
            } else {
                ToastUtils.showToast(result.message, Toast.LENGTH_LONG)
            }
        }

        override fun onSyncCancelled() {
            LOG.debug("saveAndSync::onSaveSkipped")
            finishSync()
        }

        override fun onLockedSynced() {
            LOG.debug("saveAndSync::onSyncFinished")
            finishSync()
        }


        override fun onSyncEnded() {
            LOG.debug("saveAndSync::onBgSyncAborted " + 5)
            dismissProgress()
        }

        override fun onNoteUploaded(intent: Intent?) {
            val guid = intent!!.getStringExtra("guid")
            val oldGuid = intent.getStringExtra("old_guid")

            onBgSyncFinished2(oldGuid, guid)
                .q(i.a.h0.b.a.b())
                .w(i.a.k0.f_2<Boolean> {
                    // A dirty note is marked as no longer local-only once the upload reports its
                    // new guid, and the drawer menu is refreshed; finishSync always runs
                    // afterwards.
                    if (isDirty()) {
                        setLocalOnly(false)
                        CeNoteFragment.Companion.refreshRightDrawerMenu(this@CeNoteFragment)
                    }

                    finishSync()
                }, i.a.l0.b.a.e_4, i.a.l0.b.a.c)
        }

        fun markCancelled() {
            cancelled = true
        }

        protected fun dismissProgress() {
            // Dismissal errors are logged and swallowed, so a dialog whose window is already gone
            // cannot crash the sync callbacks.
            try {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            } catch (e2: Throwable) {
                LOG.error("Dismissing dialog", e2)
            }
        }

        protected fun finishSync() {
            dismissProgress()
            // A cancelled callback still dismisses the progress dialog but never runs onDone.
            if (!cancelled && onDone != null) {
                onDone!!.run()
            }
        }

        /**
         * Sets what runs and what is dismissed when the save ends; call it before the save reports
         * back, or the callbacks see null and do nothing.
         */
        fun setCompletion(
            onDone: Runnable?, dismissOnComplete: Boolean,
            progressDialog: ProgressDialog?
        ) {
            this.onDone = onDone
            this.dismissOnComplete = dismissOnComplete
            this.progressDialog = progressDialog
        }
    }
    // endregion

    // region protected static
    companion object {
        protected val LOG = TaggedLogger.forClass(CeNoteFragment::class.java)
    }
    // endregion
}
