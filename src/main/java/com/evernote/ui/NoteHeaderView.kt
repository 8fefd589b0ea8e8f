/*
 * Builds and drives the header shown above a note: the title field, the notebook or workspace
 * label, the reminder and tag buttons, collaborator portraits and shared-member counts. The
 * constructor inflates a phone or tablet layout and groups related views into ViewBatch helpers.
 * It also hosts a NoteRtePortraitFragment in the portrait frame and registers with RxBus so that
 * fetchValidSharedPrivilegeList receives sharing results. loadSharingInfo starts a member-count
 * load, a space-id lookup that either requests space data or sends the title for a privilege
 * fetch, and a refresh whose result updates restrictions and button state. isDeleted, permissions
 * and noteRestrictions together decide which controls are clickable, and
 * setReminderMenuItemClickListener must run before updateReminderMenu or dismissReminderMenu.
 */
package com.evernote.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import app.text.builderOf
import app.text.createWithMarker
import app.text.logAppended
import app.text.logIntMessage
import app.shared.velvitra.data.NoteMemberRepository
import app.db.repo.VelviTraDao
import app.db.repo.VelviTraNoteRepository as VelviTraNoteHelper
import com.evernote.ui.cooperation.model.CoSpaceMember
import app.velvitra.update.VelviTraRepository
import app.sharing.SharingRpcClient
import com.evernote.AppPrefs
import com.evernote.android.ce.event.UserInfo
import com.evernote.client.AbstractAccount
import com.evernote.client.MessageSyncService
import com.evernote.help.ElapsedTimer
import com.evernote.note.Reminder
import com.evernote.message.AttachmentType
import com.evernote.message.MessageAttachment
import com.evernote.account.Notebook
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.helper.NoteListHelper
import com.evernote.ui.helper.Permissions
import com.evernote.ui.note.NoteHeaderController
import com.evernote.ui.note.NoteRtePortraitFragment
import com.evernote.ui.note.history.VersionDetailFragment
import com.evernote.ui.util.ViewBatch
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteTextView
import com.evernote.util.AppLocator
import com.evernote.util.LocaleUtil
import com.evernote.util.StringUtils
import com.evernote.util.TabletDetector
import com.evernote.util.ThreadHelper
import com.evernote.util.TimeUtils
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat

@SuppressLint("ViewConstructor")
class NoteHeaderView(
    activity: Activity,
    fragment: EvernoteFragment?,
    @NonNull account: AbstractAccount,
    @NonNull listener: View.OnClickListener
) :
    BaseTagsEditView(activity, fragment, account), NoteHeaderController {

    /**
     * Copies the list into a mutable list of nullable UserInfo, the type setPortraitData takes;
     * the analytics id is passed on as the operation id.
     */
    override fun showCollaborators(portraits: List<UserInfo>, analyticsId: String?) = setPortraitData(portraits.toMutableList<UserInfo?>(), analyticsId)

    /**
     * Delegates to load, inherited from BaseTagsEditView.
     */
    override fun bindNote(noteListHelper: NoteListHelper, intent: Intent?, intentRet: Intent?) = load(noteListHelper, intent, intentRet)

    /**
     * True for a deleted note; it makes every button group unclickable in updateButtonVisibility
     * and makes shouldSkipRefresh return true.
     */
    private var isDeleted: Boolean = false
    private var reminderPopupMenu: PopupMenu? = null
    /**
     * Stays true until a privilege list arrives whose first membership has a sharer user id other
     * than the current account's; an empty membership list sets it back to true.
     */
    private var ownShare = true

    /**
     * Optional listener that SharingInfoConsumer and fetchValidSharedPrivilegeList tell the member
     * count to on every result, even when the count is unchanged.
     */
    private var fetchValidSharedCallBack: FetchValidSharedCallBack? = null
    private val portraitFrame: FrameLayout
    private val titleEdit: EvernoteEditText
    /**
     * Last known member count; the fragment's sync UI is refreshed only when a new count differs
     * from it.
     */
    internal var sharedMemberCount = 0
    /**
     * Created only when the context is a FragmentActivity; otherwise it stays null and
     * setPortraitData only logs.
     */
    private var portraitFragment: NoteRtePortraitFragment? = null
    private val alignmentStub: View?
    private val noteLocationThumbnail: ImageView
    private val businessNameView: TextView
    private val notebookNameView: TextView
    private val businessViews: Array<View?>
    private val reminderButton: EvernoteTextView
    private val tagButton: EvernoteTextView
    private val tagCountView: TextView
    private val noteInfoButton: EvernoteTextView
    private val reminderDateView: TextView
    private var sharedNoteView: TextView? = null
    protected val notebookInfoView: View?
    protected val infoContainer: View
    private val notebookInfoHelper: ViewBatch
    private val reminderHelper: ViewBatch
    private val tagHelper: ViewBatch
    /**
     * Set from the refresh result; its isNoCanMoveNote flag makes the notebook controls
     * unclickable.
     */
    private var noteRestrictions: Notebook? = null

    /**
     * Built once in init; it subscribes on the IO scheduler and delivers on the main thread, so
     * its consumer may touch views.
     */
    protected val refreshObservable: Single<SharingState>

    /**
     * One 1000 ms window shared by the tag and info buttons, so an accepted click on either one
     * blocks clicks on both until isClickThrottled lets another through.
     */
    private var clickThrottle = ElapsedTimer(1000L)
    var needsSync: Boolean = false

    /**
     * Kept so that a later loadSharingInfo or stop can dispose the running refresh.
     */
    private var refreshDisposable: Disposable? = null

    /**
     * Result of a sharing refresh: whether the options menu must be rebuilt, and the notebook
     * restrictions to apply.
     */
    protected class SharingState {
        internal var shouldRefresh: Boolean = false
        internal var restrictions: Notebook? = null
    }

    /**
     * Receives the note's space id from loadSharingInfo. An empty id, which also covers a failed
     * lookup, clears needsSync and sends the title through sendNoteTitleSync; any other id
     * requests that space's data.
     */
    class TitleConsumer(theNoteHeaderView: NoteHeaderView) : Consumer<String> {
        internal var noteHeaderView: NoteHeaderView

        init {
            this.noteHeaderView = theNoteHeaderView
        }

        @Throws(Exception::class)
        override fun accept(title: String) {
            if (TextUtils.isEmpty(title)) {
                noteHeaderView.needsSync = false
                sendNoteTitleSync(noteHeaderView)
            } else {
                // Creates the repository singleton on first use; the lock covers only the
                // setInstance call.
                if (VelviTraRepository.getInstance() == null) {
                    synchronized(VelviTraRepository::class.java) {
                        VelviTraRepository.setInstance(VelviTraRepository())
                    }
                }
                val repository = VelviTraRepository.getInstance()
                repository!!.requestSpaceData(title, VelviTraNoteCallback(this))
            }
        }
    }

    /** Takes the count of the people who share the note (its co-space's members). */
    class SharingInfoConsumer(private val noteHeaderView: NoteHeaderView) : Consumer<List<CoSpaceMember>> {
        /**
         * Runs on each emission of loadMembers. For example, a count of 3 after 2 is stored and
         * refreshes the sync UI, and a second 3 only reaches the callback.
         */
        override fun accept(members: List<CoSpaceMember>) {
            val count = members.size
            noteHeaderView.fetchValidSharedCallBack?.onMemberCountChanged(count)
            if (count != noteHeaderView.sharedMemberCount) {
                noteHeaderView.sharedMemberCount = count
                noteHeaderView.fragment?.refreshSyncUi()
            }
        }
    }

    /**
     * Because && binds tighter than ||, notebook controls are disabled when the note is deleted,
     * when there is no notebook info view, when permissions forbid setting the notebook, or when
     * restrictions forbid moving the note. Tags need a live note and no noSetTags (null
     * permissions count as allowed), and reminders depend only on isDeleted.
     */
    private fun updateButtonVisibility() {
        val disabled =
            isDeleted || notebookInfoView == null || permissions != null
                    && permissions!!.noSetNotebook
                    || noteRestrictions != null && noteRestrictions!!.isNoCanMoveNote
        notebookInfoHelper.setClickableAll(!disabled)
        tagHelper.setClickableAll(!isDeleted && (permissions == null || !permissions!!.noSetTags))
        reminderHelper.setClickableAll(!isDeleted)
    }

    /**
     * Needs noteGuid to be set first. Member loading runs for any guid, the space-id lookup is
     * skipped when the guid is null or empty, and the refresh is skipped for deleted notes or a
     * null guid. Only the refresh subscription is kept, so stop cancels just that one.
     */
    fun loadSharingInfo() {
        NoteMemberRepository.instance.loadMembers(noteGuid).subscribe(SharingInfoConsumer(this))
        if (!TextUtils.isEmpty(noteGuid)) {
            val spaceIdObservable: Observable<String> = VelviTraNoteHelper().getSpaceIdByNote(noteGuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturnItem("")
            spaceIdObservable.subscribe(TitleConsumer(this))
        }
        if (!isDeleted && noteGuid != null) {
            // Disposing the earlier refresh means only the latest result updates the header.
            refreshDisposable?.dispose()
            // The BiConsumer gets either a state or an error, never both.
            refreshDisposable = refreshObservable.subscribe(BiConsumer { state, error ->
                if (error != null) {
                    LOG.error("mRefreshObservable.onErrorResumeNext() Failed to refresh sharing", error)
                } else {
                    logAppended(
                        builderOf("mRefreshObservable.apply(): shouldRefresh:"),
                        state.shouldRefresh, LOG, null
                    )
                    if (state.shouldRefresh) {
                        activity?.invalidateOptionsMenu()
                    }
                    // When editing is not allowed (see shouldSkipRefresh), the reminder and tag
                    // groups are hidden before the restrictions are applied.
                    if (shouldSkipRefresh(permissions)) {
                        hideReminderView()
                        hideTagView()
                    }
                    // The restrictions must be stored before updateButtonVisibility, which reads
                    // them.
                    noteRestrictions = state.restrictions
                    updateButtonVisibility()
                    updateNotebookLabel()
                    invalidate()
                    fragment?.refreshSyncUi()
                }
            })
        }
    }

    /**
     * Hides the reminder button and its date.
     */
    protected fun hideReminderView() {
        reminderHelper.setVisibilityAll(View.GONE)
    }

    /**
     * Hides the tag button and its count.
     */
    protected fun hideTagView() {
        tagHelper.setVisibilityAll(View.GONE)
    }

    /**
     * Mark-as-done and clear are visible only for a pending reminder. The date item reads
     * change_date only for a pending reminder with a time, and set_date otherwise; then the popup
     * is shown.
     */
    fun updateReminderMenu(reminder: Reminder) {
        val menu = reminderPopupMenu!!.menu
        menu.findItem(R.id.mark_as_done).isVisible = reminder.isPending
        menu.findItem(R.id.clear_reminder).isVisible = reminder.isPending
        menu.findItem(R.id.set_date)
            .setTitle(if (reminder.isPendingWithTime) R.string.change_date else R.string.set_date)
        reminderPopupMenu!!.show()
    }

    /**
     * A null notebookGuid keeps the previous guid, but every other argument overwrites its field,
     * including null names. stackIndex goes into tagCount, which updateNotebookLabel uses to pick
     * the notebook icon.
     */
    fun setNotebookInfo(
        account: AbstractAccount,
        notebookGuid: String?,
        notebookName: String?,
        workspaceName: String?,
        linkedNotebook: Boolean,
        stackIndex: Int
    ) {
        if (notebookGuid != null) {
            this.notebookGuid = notebookGuid
        }
        this.notebookName = notebookName
        this.workspaceName = workspaceName
        this.linkedNotebook = linkedNotebook
        this.account = account
        this.tagCount = stackIndex
        updateNotebookLabel()
    }

    @SuppressLint("SetTextI18n")
    override fun updateTagsView() {
        if (tags == null) {
            return
        }
        if (shouldSkipRefresh(permissions)) {
            hideTagView()
            return
        }
        hideTagView()
        // The tag view has already been hidden just above, and no branch of this method shows it
        // again. For a co-space note the space id is looked up once and cached in velviTraId. A
        // lookup error is treated as "not a co-space note" or "not owner" through the g(false)
        // default.
        if (VelviTraNoteHelper().hasNote(noteGuid).blockingFirst(false)) {
            velviTraId =
                if (TextUtils.isEmpty(velviTraId)) VelviTraNoteHelper().getSpaceIdByNote(
                    noteGuid
                ).blockingFirst() else velviTraId
            if (!VelviTraDao().isOwner(velviTraId).blockingFirst(false)) {
                hideTagView()
                return
            }
        }
    }

    @RxBusSubscribe
    @Keep
    fun fetchValidSharedPrivilegeList(bean: FetchValidSharedPrivilegeList) {
        if (bean.code == 200) {
            val data = bean.data
            if (data == null) {
                return
            }
            val newSize = data.memberships.size
            if (data.memberships.isEmpty()) {
                ownShare = true
            } else {
                // Compares the first membership's sharerUserId with the current account's userId,
                // converted to a string.
                ownShare =
                    TextUtils.equals(
                        data.memberships[0].sharerUserId,
                        AppLocator.accountManager().account.userId.toString()
                    )
            }
            if (fetchValidSharedCallBack != null) {
                logIntMessage(
                    "###### fetchValidSharedPrivilegeList newSize = ", newSize, LOG, null
                )
                fetchValidSharedCallBack!!.onMemberCountChanged(newSize)
            }
            if (newSize != sharedMemberCount) {
                // Example: an empty membership list while the count is 2 stores 0 and refreshes
                // the sync UI.
                sharedMemberCount = if (newSize > 0) newSize else 0
                fragment?.refreshSyncUi()
            }
        }
    }

    /**
     * Replacing the list and rerunning updateTagsView lets a non-null list get past that method's
     * null guard.
     */
    override fun applyTags(tags: ArrayList<String>) {
        this.tags = tags
        updateTagsView()
    }

    /**
     * The label is chosen in two steps. A workspace name on a linked notebook whose provider
     * returns workspace guids shows the spaces icon and the workspace name. Otherwise the notebook
     * name is shown, with the notebook icon when tagCount is non-zero or the spaces icon when it
     * is 0. blockingGet waits on the calling thread, and both views end up GONE on every path.
     */
    override fun updateNotebookLabel() {
        val hasNotebookName = !StringUtils.isNullOrEmpty(notebookName)
        val hasWorkspaceName = !StringUtils.isNullOrEmpty(workspaceName)

        if (hasNotebookName) {
            val notebookDrawableId = if (tagCount != 0)
                R.drawable.redesign_vd_notebook
            else
                R.drawable.vd_and_nav_spaces
            if (hasWorkspaceName && linkedNotebook && account.linkedProvider.observeWorkspaceGuids(
                    notebookGuid
                ).blockingGet() != null
            ) {
                noteLocationThumbnail.setImageResource(R.drawable.vd_and_nav_spaces)
                notebookNameView.text = workspaceName
            } else {
                noteLocationThumbnail.setImageResource(notebookDrawableId)
                notebookNameView.text = notebookName
            }
            noteLocationThumbnail.visibility = View.GONE
            notebookNameView.visibility = View.GONE
        } else {
            noteLocationThumbnail.visibility = View.GONE
            notebookNameView.visibility = View.GONE
        }
        // The shared-note marker is visible only when there is no notebook name.
        if (sharedNoteView != null) {
            sharedNoteView!!.visibility = if (hasNotebookName) View.GONE else View.VISIBLE
        }
        if (alignmentStub != null) {
            // The stub is visible for a local-only account with no workspace name, or while the
            // shared-note marker is showing.
            alignmentStub.visibility = if (account.isLocalOnly && !hasWorkspaceName
                || sharedNoteView!!.visibility != View.GONE
            )
                View.VISIBLE
            else
                View.GONE
        }

        // Either show the workspace owner name, or hide it.
        val visCode: Int
        // The business name and its divider appear only for a local-only account that shows a
        // notebook name without a workspace name.
        if (hasNotebookName && !hasWorkspaceName && account.isLocalOnly) {
            businessNameView.text = account.sessionInfo.getBusinessName()
            visCode = View.VISIBLE
        } else {
            visCode = View.GONE
        }
        for (view in businessViews) {
            view?.visibility = visCode
        }
    }

    /**
     * Passes the current noteGuid to the portrait fragment before the portraits, so they are
     * applied to this note; without a fragment it only logs.
     */
    fun setPortraitData(
        mutableList: MutableList<UserInfo?>?,
        operationId: String?
    ) {
        if (this.portraitFragment != null) {
            this.portraitFragment!!.noteGuid = noteGuid
            this.portraitFragment!!.updatePortraits(mutableList, operationId)
        } else {
            LOG.error(
                "!!!!NoteHeaderView changePortraitData fragment maybe is null or is not added",
                null
            )
        }
    }

    /** Stops a sharing refresh that is still running (the screen is no longer shown). */
    fun stop() {
        // Clearing the field after disposing it leaves nothing for a later loadSharingInfo to
        // dispose again.
        refreshDisposable?.dispose()
        refreshDisposable = null
    }

    fun dismissReminderMenu() {
        // Needs the popup built by setReminderMenuItemClickListener.
        reminderPopupMenu!!.dismiss()
    }

    fun getSharedMemberCount(): Int {
        return sharedMemberCount
    }

    fun getTitleEdit(): EvernoteEditText {
        return titleEdit
    }

    fun setFetchValidSharedCallBack(callBack: FetchValidSharedCallBack?) {
        // Passing null removes the callback.
        this.fetchValidSharedCallBack = callBack
    }

    interface FetchValidSharedCallBack {
        fun onMemberCountChanged(newSize: Int)
    }

    fun isPublicShared(): Boolean {
        return isPublicSharedNote
    }

    fun isOwnShare(): Boolean {
        return ownShare
    }

    companion object {
        /**
         * One logger shared by all instances.
         */
        protected val LOG: TaggedLogger =
            createWithMarker("NoteHeaderView", "tag", "NoteHeaderView", null)

        // Sends the note title as a message attachment, then refreshes the shared privilege list.
        internal fun sendNoteTitleSync(noteHeaderView: NoteHeaderView) {
            // Creates the sharing client singleton on first use. The attachment gets the note
            // guid, the current title and the NOTE type before fillAttachment, and the shardId it
            // then carries is sent with the guid to fetch the privilege list.
            if (SharingRpcClient.getInstance() == null) {
                synchronized(SharingRpcClient::class.java) {
                    SharingRpcClient.setInstance(SharingRpcClient())
                }
            }
            val sharingRpcClient = SharingRpcClient.getInstance()
            val guid = noteHeaderView.noteGuid
            val currentAccount = AppLocator.accountManager().account
            val guid2 = noteHeaderView.noteGuid
            val newNoteTitle = noteHeaderView.noteTitle
            val attachment: MessageAttachment = MessageSyncService.SyncAttachment()
            attachment.setGuid(guid2)
            attachment.setTitle(newNoteTitle)
            attachment.setType(AttachmentType.NOTE)
            currentAccount.messageUtil.fillAttachment(attachment, guid2)
            sharingRpcClient!!.fetchValidSharedPrivilegeList(guid, attachment.shardId)
        }
    }

    fun getNotebookNameView(): TextView {
        return this.notebookNameView
    }

    fun getPortraitFrame(): FrameLayout {
        return this.portraitFrame
    }


    /**
     * Recomputes clickability at once, on the calling thread.
     */
    fun setIsDeletedNote(isDeleted: Boolean) {
        this.isDeleted = isDeleted
        updateButtonVisibility()
    }

    fun setPermissions(permissions: Permissions?) {
        // The field is set on the caller's thread, and the view update is posted to the main
        // thread because it touches views.
        this.permissions = permissions

        ThreadHelper.runOnMainThread(Runnable {
            updateButtonVisibility()
        }
        )
    }

    /**
     * Hides the reminder group when editing is blocked, or when the note is in a space this
     * account does not own. Every path ends with the button and date hidden; the early returns
     * differ only in hiding them through reminderHelper.
     */
    fun updateReminderVisibility(permissions: Permissions?) {

        if (shouldSkipRefresh(permissions)) {
            hideReminderView()
            return
        }
        if (VelviTraNoteHelper().hasNote(noteGuid).blockingFirst(false)) {
            velviTraId =
                if (TextUtils.isEmpty(velviTraId)) VelviTraNoteHelper().getSpaceIdByNote(
                    noteGuid
                ).blockingFirst() else velviTraId
            if (!VelviTraDao().isOwner(velviTraId).blockingFirst(false)) {
                hideReminderView()
                return
            }
        }
        reminderButton.visibility = View.GONE
        reminderDateView.visibility = View.GONE
    }

    private fun shouldSkipRefresh(permissions: Permissions?): Boolean {
        // True when there is no cursor, the note is deleted, permissions are null, or permissions
        // forbid setting tags or note attributes.
        return cursor == null || isDeleted || permissions == null ||
                permissions.noSetTags || permissions.noSetNoteAttributes
    }


    fun getReminderButtonId(): Int{
        return reminderButton.id;
    }
    fun setTagButtonClickListeners() {
        // Clicks on the tag button and its count both pass through the shared throttle before
        // reaching tagEditClickListener.
        tagHelper.setClickListenerAll(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (isClickThrottled()) return
                tagEditClickListener.onClick(view)
            }
        })
    }
    fun setReminderButtonClickListener(listener: View.OnClickListener) {
        reminderHelper.setClickListenerAll(listener)
    }

    @Suppress("NAME_SHADOWING")
    fun setInfoButtonClickListeners(listener: View.OnClickListener) {
        noteInfoButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The local copy shadows the parameter, which is why the warning is suppressed.
                val listener = listener
                if (isClickThrottled()) return
                listener.onClick(view)
            }
        })
    }

    fun setReminderMenuItemClickListener(listener: PopupMenu.OnMenuItemClickListener) {
        // Each call builds a new popup anchored on the reminder button and loads the reminder menu
        // into it.
        reminderPopupMenu = PopupMenu(activity, reminderButton)
        reminderPopupMenu!!.inflate(R.menu.note_info_reminder_menu)
        reminderPopupMenu!!.setOnMenuItemClickListener(listener)
    }

    protected fun isClickThrottled(): Boolean {
        // While the timer has not expired, the click is dropped. Once it has, the timer restarts
        // and this click goes through, opening a new window.
        return if (!clickThrottle.isExpired()) {
            true
        } else {
            clickThrottle.start()
            false
        }
    }

    init {
        SimpleDateFormat("MMM dd\nyyyy", LocaleUtil.getLocale())
        SimpleDateFormat("MMM\ndd", LocaleUtil.getLocale())
        SimpleDateFormat("MMM dd yyyy", LocaleUtil.getLocale())
        SimpleDateFormat("MMM dd", LocaleUtil.getLocale())
        // The emitter only logs, and an exception from LOG.debug is passed to tryOnError.
        refreshObservable = Single.create(object : SingleOnSubscribe<SharingState> {
            @Throws(Exception::class)
            override fun subscribe(emitter: SingleEmitter<SharingState>) {
                try {
                    LOG.debug("mRefreshObservable.call()", null)
                } catch (ex: Exception) {
                    emitter.tryOnError(ex)
                }

            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        if (TimeUtils.is24HourFormat(activity)) {
            SimpleDateFormat("HH:mm", LocaleUtil.getLocale())
        } else if (TabletDetector.isTablet2()) {
            SimpleDateFormat("h:mm a", LocaleUtil.getLocale())
        } else {
            SimpleDateFormat("h:mm\na", LocaleUtil.getLocale())
        }
        val inflater = activity.layoutInflater
        val rootView: View
        // The layout is inflated with this view as its parent, so findViewById on this view and on
        // rootView reach the same views. The layout must contain every id read with !! below, or
        // construction throws.
        if (TabletDetector.isTablet2()) {
            rootView = inflater.inflate(R.layout.note_header_layout_tablet, this)
        } else {
            rootView = inflater.inflate(R.layout.note_header_layout, this)
        }

        titleEdit = rootView.findViewById<EvernoteEditText>(com.obnevio.voicenote.R.id.title)!!
        portraitFrame = rootView.findViewById<FrameLayout>(R.id.portraitFrame)!!
        // Tells the portrait fragment whether it sits on a version-history screen;
        // commitAllowingStateLoss lets the transaction run even after state has been saved.
        if (context is FragmentActivity) {
            val isFromHistoryNote = fragment is VersionDetailFragment
            val noteRtePortraitFragment = NoteRtePortraitFragment()
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_IS_HISTORY_NOTE", isFromHistoryNote)
            noteRtePortraitFragment.arguments = bundle
            portraitFragment = noteRtePortraitFragment
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                .replace(R.id.portraitFrame, portraitFragment!!).commitAllowingStateLoss()
        }
        // A positive test value n sets the title to n+10 sp, so 8 gives 18 sp; 0 or less keeps the
        // size from the layout.
        if (AppPrefs.TestPrefs.overrideNoteTitleSize.get() > 0) {
            titleEdit.setTextSize(
                TypedValue.COMPLEX_UNIT_SP, (AppPrefs.TestPrefs.overrideNoteTitleSize.get() + 10).toFloat()
            )
        }
        // The stub and the shared-note marker may be absent from the layout, so they stay
        // nullable.
        alignmentStub = findViewById(R.id.alignment_stub)
        notebookNameView = rootView.findViewById<TextView>(R.id.notebook_name)!!
        if (AppPrefs.TestPrefs.overrideNotebookNameSize.get() > 0) {
            notebookNameView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (AppPrefs.TestPrefs.overrideNotebookNameSize.get() + 10).toFloat()
            )
        }
        noteLocationThumbnail = rootView.findViewById<ImageView>(R.id.note_location_thumbnail)!!
        businessNameView = rootView.findViewById<TextView>(R.id.business_name)!!
        businessViews = arrayOf<View?>(businessNameView, rootView.findViewById<View>(R.id.business_name_divider))
        reminderButton = rootView.findViewById<EvernoteTextView>(R.id.reminder_button)!!
        tagButton = rootView.findViewById<EvernoteTextView>(R.id.tag_button)!!
        tagCountView = rootView.findViewById<TextView>(R.id.tag_count)!!
        noteInfoButton = rootView.findViewById<EvernoteTextView>(R.id.note_info_button)!!
        reminderDateView = rootView.findViewById<TextView>(R.id.reminder_date)!!
        // May be null; a null value keeps the notebook controls disabled in
        // updateButtonVisibility.
        notebookInfoView = rootView.findViewById(R.id.notebook_info)
        infoContainer = rootView.findViewById<View>(R.id.note_header_info_container)!!
        sharedNoteView = findViewById(R.id.shared_note)
        // Titles may not contain line breaks.
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Walks from the end toward the start so that deleting a '\n' never shifts the
            // characters still to be checked. Deleting from inside the Editable triggers this
            // watcher again, and that pass deletes the newlines still to be checked here, so the
            // text can be shorter than i when it returns.
            override fun afterTextChanged(editable: Editable) {
                var i = editable.length - 1
                while (i >= 0) {
                    if (i < editable.length && editable[i] == '\n') {
                        editable.delete(i, i + 1)
                    }
                    i--
                }
            }

        })
        // Wrapping instead of scrolling sideways, with a very high line cap, lets a long title
        // span many lines while the watcher keeps it free of newlines.
        titleEdit.setHorizontallyScrolling(false)
        titleEdit.maxLines = 10000
        // Each ViewBatch lets clickability, visibility and click listeners be set on a group of
        // views at once.
        val notebookInfoHelper = ViewBatch()
        notebookInfoHelper.addViewTree(notebookInfoView)
        notebookInfoHelper.setTouchSyncTarget(noteLocationThumbnail)
        this.notebookInfoHelper = notebookInfoHelper


        val reminderHelper = ViewBatch()
        reminderHelper.addViews(reminderButton, reminderDateView)
        reminderHelper.setTouchSyncTarget(reminderButton)
        this.reminderHelper = reminderHelper

        val tagHelper = ViewBatch()
        tagHelper.addViews(tagButton, tagCountView)
        tagHelper.setTouchSyncTarget(tagButton)
        this.tagHelper = tagHelper

        notebookInfoHelper.setClickListenerAll(listener)
        // The notebook controls start unclickable until updateButtonVisibility runs.
        notebookInfoHelper.setClickableAll(false)

        // Needed for FetchValidSharedPrivilegeList events to reach the annotated method.
        RxBus.getDefault().register(this)

        // The info button and its container start hidden.
        noteInfoButton.visibility = View.GONE
        infoContainer.visibility = View.GONE
    }
}
