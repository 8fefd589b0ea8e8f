/*
 * Shows the notebook list as a view pager of page fragments supplied by NotebookPagerAdapter, and
 * builds the dialogs for stacks, new notebooks, sync preferences and linking or unlinking shared
 * notebooks. Two selection modes, offline and reminder subscriptions, run inside a toolbar action
 * mode. Choices are staged in Bundles keyed by notebook guid and counted for the title, and
 * finishMultiSelect hands them to background tasks when the action mode ends. Linking a shared
 * notebook runs in order: LinkNotebookTask fetches its info from a URI, the join dialog confirms,
 * and linkSharedNotebook joins it. Most fields are written to the instance state and read back in
 * onCreate.
 */
package com.evernote.ui.notebook

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.InputFilter
import android.text.TextUtils
import android.view.ActionMode
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.room.notebook.NotebookPrivilege
import com.evernote.android.room.notebook.NotificationMode
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.EmailDigestTask
import com.evernote.asynctask.GenericAsyncTask
import com.evernote.client.AbstractAccount
import com.evernote.client.AppAccountInfo
import com.evernote.client.EvernoteService
import com.evernote.client.LinkedNotebookRecord
import com.evernote.client.SyncEvent
import com.evernote.client.SyncService
import com.evernote.client.analytics.EventTracker2
import com.evernote.help.RectSpotlightView
import com.evernote.help.SpotlightDialog
import com.evernote.help.Tutorial
import com.evernote.publicinterface.NoteProviderUris as ProviderContract
import com.evernote.provider.ProviderUtils
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.Features
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ToastUtils
import com.evernote.edam.error.AppFeedbackInfo
import com.evernote.edam.error.ContentDecodeException
import com.evernote.edam.error.EdamNotFoundException
import com.evernote.account.SharedNotebook
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.thrift.TException
import com.evernote.ui.ActionBarInterface
import com.evernote.ui.CustomViewPager
import com.evernote.ui.DefaultBusinessNotebookActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernotePageFragment
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.NotebookListener
import com.evernote.ui.PullToRefreshSupport
import com.evernote.ui.animation.MaskAnimator
import com.evernote.ui.notebook.NotebookQuery.QueryResult as NotebookQueryResult
import com.evernote.ui.notebook.NotebookQuery.NotebookViewState
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.skittles.SkittleConfig
import com.evernote.ui.skittles.SkittleController
import com.evernote.ui.skittles.SkittleView
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.AccountUpdateGuids
import com.evernote.util.ActivityTracker
import com.evernote.util.Features as AppFeatures
import com.evernote.util.ClipboardUtils
import com.evernote.util.ErrorReporter
import com.evernote.util.KeyboardUtils
import com.evernote.util.ShortcutUtil
import com.evernote.util.SvgImageLoader
import com.evernote.util.TabletDetector
import com.evernote.util.ThreadHelper
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.voicenote.R
import app.text.createLogger
import app.text.getTrimmedText
import app.text.logAppendedBoolean
import app.text.matchesPattern
import app.text.newBuilderTriple
import app.text.newBuilderWith
import app.text.startSyncService
import io.reactivex.android.schedulers.AndroidSchedulers
import android.database.Cursor
import android.widget.Button
import android.widget.CheckBox
import com.evernote.edam.error.EdamErrorCode
import java.util.regex.Pattern
import app.util.sendEvernoteBroadcast

/**
 * Acts as host for pull-to-refresh, list scrolling, the mask animator, the tutorial and the action
 * bar. Several of those callbacks are empty here.
 */
open class NotebookFragment : EvernoteFragment(), ShortcutUtil.ShortcutListener, Tutorial.TutorialHost, PullToRefreshSupport,
        AbsListView.OnScrollListener, MaskAnimator.Host, ActionBarInterface {

    override fun getActionBarMode(): Int = 0

    override fun getSubtitle(): String? = "NotebookFragment"

    override fun getDialogId(): Int = 75

    override fun getFragmentName() = "NotebookFragment"

    /**
     * Set in onCreate before super.onCreate runs. It opens the nb_pref preferences file, so a
     * sort-order read or write before onCreate would throw, as for any unset lateinit property.
     */
    private lateinit var appContext: Context
    /**
     * The host activity when it implements SkittleView. onCreateView and setRefreshEnabled ask it
     * for this fragment's SkittleController.
     */
    private var skittlesActivity: SkittleView? = null
    private var stackFilter: String? = null
    /**
     * Taken from the intent extra ex1. When set, init builds a single browsable page with this
     * title instead of the full list, and getTitle shows it outside action mode.
     */
    private var actionBarTitle: String? = null
    private var searchEditText: EditText? = null
    @JvmField
    protected var sortBy: Int = 0
    private var searchCancelButton: ImageView? = null
    /**
     * Sort order used by pages while in offline selection: either ORDER_SUBSCRIBED or a copy of
     * sortBy, set by the offline sort menu items. Every refreshPages call saves it, and
     * onCreateView reads it back with sortBy as default.
     */
    @JvmField
    protected var offlineSortBy: Int = 0
    /** Set while a DownloadOfflineNotebooksTask applies the offline choices; the task clears it. */
    @JvmField
    var offlineUpdateInProgress: Boolean = false
    /**
     * Guards loadKnownGuids so the stored guid list is merged into knownGuids at most once per
     * fragment instance.
     */
    private var knownGuidsLoaded: Boolean = false
    /**
     * Progress dialog shared by the business-notification loader and the notebook cursor task. It
     * is created on first need, reused afterwards and dismissed in onDestroy.
     */
    @JvmField
    protected var progressDialog: ProgressDialog? = null
    /**
     * Captured in onPrepareMenu. startSelectionMode disables it while offline selection is active,
     * so the offline picker cannot be started twice.
     */
    private var multiselectMenuItem: MenuItem? = null
    /**
     * True while the action mode was started for offline selection. getMenuResId uses it to choose
     * the offline or reminder action menu, and finishMultiSelect resets it.
     */
    private var offlineMode: Boolean = false
    /**
     * Set once the default business notebook activity has been launched, and kept in the saved
     * state. maybeStartDefaultBusinessSetup does nothing while it is set, and startNewNote clears
     * it to try the setup again.
     */
    private var businessSetupPending: Boolean = false
    var needsRefresh: Boolean = false

    /**
     * Runs EmailDigestTask and applies its result to the subscription choice in selectedNotebook.
     * As an inner class it reaches the fragment's fields, and it drops the result when the
     * fragment is no longer attached.
     */
    @SuppressLint("StaticFieldLeak")
    inner class EmailDigestAsyncTask(context: Context, accountInfo: AppAccountInfo) :
            EmailDigestTask(context, accountInfo) {
        /**
         * On success, a notebook already in EMAIL_AND_NOTIFICATION mode is deselected and any
         * other is set to that mode, so each run toggles it. Failure only shows a toast. In both
         * cases the selected notebook, the progress indicator and the task field are then cleared.
         */
        override fun onPostExecute(success: Boolean?) {
            val fragment = this@NotebookFragment
            if (!fragment.isAttachedToActivity()) return
            if (success != null && success) {
                val nb = fragment.selectedNotebook
                if (nb != null) {
                    if (nb.syncModeValues === NotificationMode.EMAIL_AND_NOTIFICATION) {
                        fragment.deselectNotebook(nb.guid)
                    } else {
                        fragment.setSubscriptionMode(nb.guid, NotificationMode.EMAIL_AND_NOTIFICATION)
                    }
                    fragment.refreshOfflineState()
                }
            } else {
                ToastUtils.showToast(R.string.enable_email_digest_failed, 0, 0)
            }
            fragment.selectedNotebook = null
            fragment.showProgress(false)
            fragment.emailDigestTask = null
        }
    }

    /**
     * Read again from the session in refreshFragments and whenever the reminder_email_digests
     * preference changes.
     */
    @JvmField
    protected var emailDigestEnabled: Boolean = false
    /**
     * Action-mode menu items looked up by prepareActionMenu and set to null by
     * actionMenuItemsClear. They exist only while the action mode is shown, so every use checks
     * for null.
     */
    @JvmField
    protected var selectAllMenuItem: MenuItem? = null
    /**
     * The running digest task. Its own onPostExecute sets this back to null.
     */
    @JvmField
    protected var emailDigestTask: EmailDigestAsyncTask? = null

    @JvmField
    protected var deselectAllMenuItem: MenuItem? = null
    @JvmField
    protected var offlineSortOnMenuItem: MenuItem? = null
    @JvmField
    protected var offlineSortOffMenuItem: MenuItem? = null

    /**
     * updateSkittlesView installs this only in business mode. A skittle tap starts a new note of
     * that skittle's kind, and cancel does nothing.
     */
    private val skittlesListener: SkittleController.Listener = object : SkittleController.SimpleListener() {
        override fun onSkittleClick(view: View, skittle: QuickNoteSkittle) {
            startNewNote(mActivity, view, true, skittle)
        }

        override fun onSkittleCancel() {}
    }

    /**
     * onStart registers this with the session preferences and onStop removes it, so it only sees
     * changes while the fragment is started, and only while attached to an activity. Note and
     * notebook count keys refresh the first page. The email-digest key reads the flag again and,
     * in subscribe mode, refreshes the counts.
     */
    @JvmField
    internal var notebookPreferenceListener: SharedPreferences.OnSharedPreferenceChangeListener = object : SharedPreferences.OnSharedPreferenceChangeListener {
        override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
            if (!isAttachedToActivity()) return
            preferences.getInt("SYNC_STATUSE", 2)
            when {
                "SYNC_STATUS_PROGRESS" == key || "SYNC_STATUS_MSG" == key || "SYNC_STATUSE" == key || "SYNC_STATUS_NOTEBOOK" == key -> {
                    preferences.getString("SYNC_STATUS_MSG", "")
                    TextUtils.isEmpty(preferences.getString("SYNC_STATUS_NOTEBOOK", null))
                }
                "NUMBER_OF_NOTES" == key || "NUMBER_OF_LINKED_NOTEBOOKS" == key || "NUMBER_OF_NOTEBOOKS" == key -> {
                    refreshFragments()
                }
                "reminder_email_digests" == key -> {
                    if (mActivity != null) {
                        emailDigestEnabled = getAccount().sessionInfo.isEmailDigestEnabled()
                        if (selectionMode == SELECT_STATE_SUBSCRIBE) {
                            refreshOfflineState()
                        }
                    }
                }
            }
        }
    }
    /**
     * Must be set before getTitle runs in action mode, otherwise reading it throws.
     */
    lateinit var pluralFormatter: PluralFormatter
    @JvmField
    protected var viewPager: CustomViewPager? = null
    @JvmField
    protected var pagerAdapter: NotebookPagerAdapter? = null
    @JvmField
    protected var skittlesView: SkittleController? = null
    /**
     * Created in onCreate with the current account. It builds the create dialogs, checks notebook
     * limits and shows stack-name validation errors.
     */
    private var stackDialogs: NotebookSubmitHelper? = null
    private var toolbar2: Toolbar? = null
    @JvmField
    protected var notebookSyncDone: Boolean = false
    @JvmField
    protected var newStackName: String? = null
    @JvmField
    protected var selectedNotebook: NotebookViewState? = null
    @JvmField
    protected var linkNotebookTask: AsyncTask<Uri?, Void?, LinkedNotebookRecord>? = null
    @JvmField
    protected var joinNotebookTask: AsyncTask<LinkedNotebookRecord, Void, SharedNotebook>? = null
    @JvmField
    protected var unlinkNotebookTask: AsyncTask<String, Void, Int>? = null
    @JvmField
    protected var joinerName: String? = null
    @JvmField
    protected var offlineCount: Int = 0
    @JvmField
    protected var actionMode: ActionMode? = null
    @JvmField
    protected var subscriptionCount: Int = 0
    @JvmField
    protected var actionMenu: Menu? = null
    @JvmField
    var handler = Handler()
    @JvmField
    protected var knownGuids: HashSet<String> = HashSet<String>()
    @JvmField
    protected var actionModeActive = false
    /**
     * Set from the refreshing flag in onRefreshStateChanged, and kept in the saved state. It gates
     * sharedPendingNotebook, selectNotebookByGuid, isSharingEnabled and the count refresh in
     * setPendingNotebook.
     */
    private var notebookSelectionEnabled = false
    @JvmField
    protected var listEnabled = true
    /**
     * Result of the last selectNotebookByGuid: true when no created page could select that guid.
     */
    private var notebookNotFound = false
    @JvmField
    var selectionMode: Int = 0
    @JvmField
    protected var pendingLinkedNotebook: LinkedNotebookRecord? = null
    @JvmField
    protected var dialogErrorMessage: String? = ""
    @JvmField
    protected var sharingEnabled: Boolean = false
    /**
     * The offline picker keeps, for business and for personal notebooks, a selected and an
     * unselected Bundle keyed by guid. Guids are moved between the two Bundles of a pair. The two
     * changes Bundles record every guid toggled during the session, and together with
     * deferredChanges they are handed to DownloadOfflineNotebooksTask.
     */
    @JvmField
    protected var selectedOfflineBusiness = Bundle()
    @JvmField
    protected var selectedOfflinePersonal = Bundle()
    @JvmField
    protected var personalOfflineChanges = Bundle()
    @JvmField
    protected var unselectedOfflineBusiness = Bundle()
    @JvmField
    protected var deferredChanges = Bundle()
    @JvmField
    protected var businessOfflineChanges = Bundle()
    @JvmField
    protected var unselectedOfflinePersonal = Bundle()
    /**
     * Per-notebook times read by getLastSyncTime under this Bundle's own lock, and cleared under
     * the same lock when a selection mode ends.
     */
    @JvmField
    protected var lastSyncTimes = Bundle()
    /**
     * Subscribe-mode choices: each selected guid maps to a NotificationMode value.
     * unselectedSubscriptions holds guids the user turned off.
     */
    @JvmField
    protected var selectedSubscriptions = Bundle()
    @JvmField
    protected var unselectedSubscriptions = Bundle()
    /**
     * Set when a data-changing broadcast arrives while the fragment is not started or not visible.
     * onResume then refreshes once and clears it.
     */
    @JvmField
    protected var refreshPending: Boolean = false
    /**
     * The intent that asked for a link. It is saved with the state so that onCreate can run
     * LinkNotebookTask again after recreation, and it is cleared once the join or error dialog is
     * handled.
     */
    @JvmField
    protected var linkIntent: Intent? = null
    /**
     * Gates the link-info progress dialog. LinkNotebookTask clears it when it finishes.
     */
    @JvmField
    protected var linkInProgress: Boolean = false
    /**
     * Request code passed to the offline upsell. It is saved so that a recreated offline selection
     * mode starts with the same code.
     */
    @JvmField
    protected var requestCode = REQUEST_OFFLINE_DEFAULT
    /**
     * Copy of the notebook to select. It is only set through setPendingNotebook, which skips some
     * notebooks.
     */
    @JvmField
    protected var pendingNotebook: NotebookViewState? = null
    /**
     * Tracks a notebook just named in the create dialog until its guid is known, so it can then be
     * selected.
     */
    @JvmField
    protected var linkState = NotebookTitleEditor()

    private var headerView: TextView? = null

    /**
     * Only tablets ask for soft keyboard events, which onSoftKeyboardStateChanged passes to the
     * skittle.
     */
    init {
        mInterestedInKeyboardEvents = TabletDetector.isTablet2()
    }

    /**
     * Builds the dialog for naming a new stack or renaming the selected notebook's stack. A rename
     * with no selected notebook returns null. Enter and OK both submit, and createStack or
     * renameStack check the name. On Enter, a rename only happens when the notebook is expanded.
     */
    private fun createStackDialog(isNewStack: Boolean): Dialog? {
        val builder = AlertDialog.Builder(mActivity)
        val inflater = mActivity.layoutInflater
        val layout = inflater.inflate(R.layout.new_stack_dialog, null)
        builder.setView(layout)
        val b = layout.findViewById<EditText>(R.id.edit_stack)!!
        if (isNewStack) {
            builder.setTitle(R.string.new_stack_title)
            b.setHint(R.string.new_stack)
        } else {
            if (selectedNotebook == null) return null
            builder.setTitle(R.string.rename_stack_title)
            b.setHint(R.string.rename_stack)
            b.setText(selectedNotebook!!.stackName)
        }
        builder.setOnCancelListener { dialogInterface -> dialogInterface.dismiss() }
        // Typed input is capped at 100 characters, the same limit createStack and renameStack
        // check. setMaxInputLength is then tried with 200, and any exception it throws is ignored.
        b.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        b.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only key-down Enter submits, and it removes the dialog itself and consumes the
                // key. Every other key goes on to the field as usual.
                if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (isNewStack) {
                        createStack(selectedNotebook, getTrimmedText(b))
                        removeDialog(DIALOG_CREATE_STACK_ID)
                    } else {
                        if (selectedNotebook!!.expanded)
                            renameStack(selectedNotebook, getTrimmedText(b))
                        removeDialog(DIALOG_RENAME_STACK_ID)
                    }
                    return true
                }
                return false
            }
        })

        builder.setNegativeButton(R.string.cancel) { dialog, which ->
            dialog.cancel()
            removeDialog(DIALOG_RENAME_STACK_ID)
        }
        builder.setPositiveButton(R.string.ok) { dialog, which ->
            if (isNewStack)
                createStack(selectedNotebook, getTrimmedText(b))
            else
                renameStack(selectedNotebook, getTrimmedText(b))
            dialog.dismiss()
        }
        try {
            DeviceHelper.setMaxInputLength(b, 200)
        } catch (e: Exception) {

        }

        return builder.create()
    }


    /**
     * set all the notebooks at once to selected or un-selected
     */
    private fun setAllSelected(selected: Boolean) {
        // Select-all moves every unselected guid to the selected side and adds one to the count
        // for each. Subscriptions get NOTIFICATION, and offline entries keep their stored Boolean,
        // which is also written to the changes Bundle. Deselect-all does the reverse.
        // Iterator.remove empties the source as it goes, so 3 unselected personal and 2 business
        // notebooks raise offlineCount by 5.
        if (selected) {
            if (selectionMode == SELECT_STATE_SUBSCRIBE) {
                val iterator = unselectedSubscriptions.keySet().iterator()
                while (iterator.hasNext()) {
                    val notebookGuid = iterator.next()
                    selectedSubscriptions.putInt(notebookGuid,
                            NotificationMode.NOTIFICATION.value)
                    subscriptionCount++
                    iterator.remove()
                }
            } else {
                EventTracker2.trackEventWithProperties("notebook", "set_offline", "switch_all_to_offline", null)
                val iterator = unselectedOfflinePersonal.keySet().iterator()
                while (iterator.hasNext()) {
                    val notebookGuid = iterator.next()

                    val iSyncMode = unselectedOfflinePersonal.getBoolean(notebookGuid)
                    selectedOfflinePersonal.putBoolean(notebookGuid, iSyncMode)
                    personalOfflineChanges.putBoolean(notebookGuid, iSyncMode)
                    offlineCount++
                    iterator.remove()
                }

                val iterator1 = unselectedOfflineBusiness.keySet().iterator()
                while (iterator1.hasNext()) {
                    val notebookGuid = iterator1.next()

                    val iSyncMode = unselectedOfflineBusiness.getBoolean(notebookGuid)
                    selectedOfflineBusiness.putBoolean(notebookGuid, iSyncMode)
                    businessOfflineChanges.putBoolean(notebookGuid, iSyncMode)
                    offlineCount++
                    iterator1.remove()
                }
            }
        } else {
            if (selectionMode == SELECT_STATE_SUBSCRIBE) {
                val iterator = selectedSubscriptions.keySet().iterator()
                while (iterator.hasNext()) {
                    val notebookGuid = iterator.next()

                    unselectedSubscriptions.putInt(notebookGuid,
                            NotificationMode.NONE.value)

                    iterator.remove()
                    subscriptionCount--
                }
            } else {
                val iterator = selectedOfflinePersonal.keySet().iterator()
                while (iterator.hasNext()) {
                    val notebookGuid = iterator.next()
                    val iSyncMode = selectedOfflinePersonal.getBoolean(notebookGuid)
                    unselectedOfflinePersonal.putBoolean(notebookGuid, iSyncMode)
                    personalOfflineChanges.putBoolean(notebookGuid, iSyncMode)
                    iterator.remove()
                    offlineCount--
                }
                val iterator1 = selectedOfflineBusiness.keySet().iterator()
                while (iterator1.hasNext()) {
                    val notebookGuid = iterator1.next()

                    val iSyncMode = selectedOfflineBusiness.getBoolean(notebookGuid)
                    unselectedOfflineBusiness.putBoolean(notebookGuid, iSyncMode)
                    businessOfflineChanges.putBoolean(notebookGuid, iSyncMode)
                    iterator1.remove()
                    offlineCount--
                }
            }
        }
        // After the move the title is reset, so the action bar shows the new count, and the counts
        // and pages are refreshed.
        mActivity.setActionModeTitle(title)
        refreshOfflineState()
        requestDefaultRefresh()
    }

    /**
     * Posts a refresh of every created page to the handler. Each page gets the refreshing flag,
     * the callback and a sort order: offlineSortBy only when in offline mode and offline is true,
     * otherwise sortBy. The callback may therefore run once per page. The offline sort order is
     * saved at once, before the posted refresh runs.
     */
    private fun refreshPages(offline: Boolean, refreshing: Boolean, callback: AsyncCallback<Boolean>?) {
        val refreshRunnable = Runnable {
            val pages = pagerAdapter!!.count
            for (pos in 0 until pages) {
                val f = pagerAdapter!!.getPageFragment(pos) ?: continue
                f.refreshRequested = refreshing
                f.applySortOrder(
                        if (selectionMode == SELECT_STATE_OFFLINE && offline)
                            offlineSortBy
                        else
                            sortBy)
                f.refreshWithCallback(callback)
            }

        }
        handler.post(refreshRunnable)
        val prefs = appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE)
        prefs.edit().putInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", offlineSortBy).apply()
    }


    override fun onRefreshStateChanged(refreshing: Boolean) {
        // The refreshing flag also decides whether a notebook can be selected for sharing.
        notebookSelectionEnabled = refreshing
        refreshData()
    }


    @Deprecated("")
    override fun getLegacyHeaderView(): View? {
        // Only in action mode: a plain TextView with id hdr_text, created on first need and
        // reused. Outside action mode there is no header.
        if (isActionModeActive) {
            if (headerView == null) {
                headerView = TextView(mActivity)
                headerView!!.id = R.id.hdr_text
                headerView!!.setBackgroundResource(0)
                val params = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT)
                headerView!!.layoutParams = params
            }
            return headerView
        }

        return null
    }

    override fun isSyncEnabled(): Boolean {
        // Off in action mode. Otherwise it is off only when the account is local-only, an activity
        // exists and the session is business-restricted, because the expression is true as soon as
        // any one of its three parts holds.
        return if (isActionModeActive) {
            false
        } else !shouldInterceptBack() || mActivity == null || !getAccount().sessionInfo.isBusinessRestricted()
    }

    override fun getMenuResId(): Int {
        // The menu depends on actionModeActive, not selectionMode, so the action menus only
        // replace the normal one once the action mode has been created.
        if (actionModeActive) {
            return if (offlineMode) {
                R.menu.notebook_activity_offline_action
            } else {
                R.menu.notebook_activity_reminder_action
            }
        } else {
            return R.menu.notebook_activity
        }
    }

    override fun getProgressOffset(): Int {
        // For a created page with no items, the offset is five thirds of one row's height, but at
        // least MIN_SWIPE_DISTANCE. For example, a 60-pixel row gives 100. A page with items, or
        // one not created yet, uses the minimum.
        val page: EvernotePageFragment? = pagerAdapter!!.getPageFragment(viewPager!!.currentItem)
        val offset: Int
        if (page != null && page.listItemCount <= 0) {
            offset = page.listItemHeight * 5 / 3
            val minDistance = CustomSwipeRefreshLayout.MIN_SWIPE_DISTANCE

            return if (offset < minDistance) minDistance else offset
        }
        return CustomSwipeRefreshLayout.MIN_SWIPE_DISTANCE
    }

    override fun getTitle(): String? {
        // In action mode the title is the plural string with N replaced by the count of the active
        // mode. Otherwise it is the extra title, or the notebooks string.
        if (isActionModeActive) {
            return if (selectionMode == SELECT_STATE_SUBSCRIBE) {
                pluralFormatter.format(R.string.plural_reminder_subscriptions, "N", Integer.toString(subscriptionCount))
            } else {
                pluralFormatter.format(R.string.plural_number_offline_notebooks, "N", Integer.toString(offlineCount))
            }
        }
        return actionBarTitle ?: mActivity.getString(R.string.notebooks)
    }

    override fun postIntentUpdate(intent: Intent?): Boolean {
        // Keeps the intent as pendingIntent even before the view exists, and returns true without
        // further work when viewPager is null, since onCreateView replays pendingIntent later.
        // With a view it rebuilds the pager, may open offline selection, and for a link action
        // with data starts LinkNotebookTask.
        super.postIntentUpdate(intent)
        if (mActivity == null)
            return false
        if (!GlobalServices.accountManager().isLoggedIn()) {
            return false
        }
        pendingIntent = intent
        if (intent == null) {
            return false
        }
        val action = intent.action

        val data = intent.data

        val extras = intent.extras
        if (extras != null) {
            actionBarTitle = extras.getString("ex1")
        }
        if (viewPager == null) {
            return true
        }
        init()

        // Offline selection starts on a later pass of the handler, after init has returned, and
        // only when the extra is present.
        if (intent.hasExtra("EXTRA_LAUNCH_OFFLINE_NOTEBOOK_REQ_TIME") && null != pagerAdapter) {
            handler.post { startSelectionMode(true, REQUEST_OFFLINE_MULTISELECT) }
        }

        if ("ACTION_LINK_NOTEBOOK" == action && data != null) {
            LOG.debug("ACTION_LINK_NOTEBOOK()::data=$data", null)
            linkIntent = intent
            linkInProgress = true
            linkNotebookTask = LinkNotebookTask(this)
            linkNotebookTask!!.execute(data)
        }
        return true
    }

    override fun openNewNote() {
        startNewNote(mActivity, null, false, QuickNoteSkittle.TEXT)
    }

    fun autoOpenNotebookWithName(notebookName: String?, attempt: Int, onDone: Runnable?) {
        // Tries to select a notebook by name on the first page, and retries after 500 ms on
        // failure. Attempts 0 to 3 run, so starting at 0 gives at most four tries. onDone runs
        // once, after either the first success or the last failure.
        var bSuccess = false
        if (pagerAdapter != null) {
            val folderFragment = pagerAdapter!!.getPageFragment(0)
            if (folderFragment != null) {
                val nb = NotebookViewState()
                nb.name = notebookName
                bSuccess = folderFragment.selectNotebook(nb, true)
                if (bSuccess) {
                    LOG.debug("autoOpenNotebookWithName - success auto-opening notebook", null)
                    if (onDone != null) {
                        onDone.run()
                    }
                }
            }
        }
        if (!bSuccess) {
            if (attempt < 3) {
                val nextAttempt = attempt + 1
                ThreadHelper.runAfterDelay(500, true) { autoOpenNotebookWithName(notebookName, nextAttempt, onDone) }
            } else {
                LOG.warn("autoOpenNotebookWithName - failed to open notebook after multiple attempts", null)
                if (onDone != null) {
                    onDone.run()
                }
            }
        }
    }

    /** Opens the screen's skittle (its new-note buttons); nothing happens while it has none. */
    fun openSkittle() {
        skittlesView?.open(true)
    }

    fun setupSkittleProvider() {
        // The provider reads skittlesView each time it is asked, so a controller set after this
        // call is still found.
        super.scheduleSkittleOpen(object : EvernoteFragment.SkittleProvider {
            override fun getSkittle(): SkittleController? {
                return skittlesView
            }
        })
    }

    protected fun setSortOrder(sortOrder: Int) {
        // Does nothing when the order is unchanged. Otherwise it tracks the change, saves the
        // order to nb_pref and applies it to the current page first, then to the other created
        // pages. An order outside the three known ones is tracked with an empty label.
        if (sortOrder != sortBy) {
            EventTracker2.trackEvent("notebook", "sort_notebook",
                    if (sortOrder == ORDER_TITLE) "sort_title" else if (sortOrder == ORDER_COUNT) "sort_count" else if (sortOrder == ORDER_BY_USERNAME) "sort_user" else "",
                    0)
            sortBy = sortOrder
            appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).edit().putInt("NB_SORT_BY", sortBy).apply()
            val pages = pagerAdapter!!.count
            val currentPage = viewPager!!.currentItem
            if (currentPage >= 0) {
                val f = pagerAdapter!!.getPageFragment(currentPage)
                f?.applySortOrder(sortBy)
            }
            for (page in 0 until pages) {
                if (page != currentPage) {
                    val f = pagerAdapter!!.getPageFragment(page) ?: continue
                    f.applySortOrder(sortBy)
                }
            }
        }
    }

    override fun handleExternalIntent(context: Context, intent: Intent): Boolean {
        // Ignored after exit, before init has built the pager, and in action mode. The return
        // value tells the caller whether the intent was handled.
        if (mbIsExited || pagerAdapter == null) return false
        if (isActionModeActive) return false
        val action = intent.action
        if ("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_UPDATED" == action
                && intent.getBooleanExtra("EXTRA_IS_NEW_NOTEBOOK", false)) {
            // Read under linkState's lock: a guid is only wanted while none is set and a name is
            // pending. updatePendingGuid then fills it in only when the broadcast names the same
            // notebook.
            val needUpdateGuid = synchronized(linkState) { !linkState.hasPendingGuid() && linkState.mPending.name != null }
            if (needUpdateGuid) {
                val name = intent.getStringExtra("name")
                val guid = intent.getStringExtra("guid")
                if (name != null && guid != null) {
                    linkState.updatePendingGuid(name, guid)
                }
            }
        }
        if ("com.obnevio.voicenote.action.CHUNK_DONE" == action
                || "com.obnevio.voicenote.action.NOTE_DELETED" == action
                || "com.obnevio.voicenote.action.NOTE_UPLOADED" == action
                || "com.obnevio.voicenote.action.NOTEBOOK_LOCAL_UPDATED" == action
                || "com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED" == action
                || "com.obnevio.voicenote.action.NOTEBOOK_UPDATED" == action
                || "com.obnevio.voicenote.action.NOTEBOOK_UPLOADED" == action) {
            // A data change refreshes after 250 ms when lifecycleState is at least 2 and the
            // fragment is visible. Otherwise the refresh is left for onResume.
            if (lifecycleState >= 2 && isVisible) {
                handler.postDelayed({
                    maybeStartDefaultBusinessSetup()
                    refreshFragments()
                }, 250)
            } else {
                refreshPending = true
            }
            return true
        } else if (isSyncResultIntent(intent)) {
            showSyncMessage(intent.getStringExtra("message"))
            return true
        }
        return false
    }

    protected fun clearLinkAction(action: String) {
        // Blanks the action of pendingIntent so the link is not handled again. pendingIntent must
        // not be null here.
        if (action == pendingIntent!!.action)
            pendingIntent!!.action = ""
    }

    // Called when the action mode is destroyed
    fun finishMultiSelect() {
        // previousMode and changesApplied are read before any reset. When the action mode was
        // active, the staged choices are applied: offline Bundles go to
        // DownloadOfflineNotebooksTask on a new thread, and subscriptions go to
        // FlushSubscriptionsTask.
        var bUpdateList = false
        val previousMode = selectionMode
        val changesApplied = actionModeActive

        if (actionModeActive) {
            // The intent can ask for the default account to be restored when multi-select ends.
            // init then rebuilds the pager for that account.
            if (pendingIntent != null && pendingIntent!!.getBooleanExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT", false)) {
                GlobalServices.accountManager().putAccount(pendingIntent, GlobalServices.accountManager().getDefaultAccount())
                pendingIntent!!.removeExtra("EXTRA_RESET_USER_CONTEXT_AFTER_EXIT_MULTI_SELECT")
                bUpdateList = true
            }

            requestDefaultRefresh()
            refreshPages(false, true, null)
            if (selectionMode != SELECT_STATE_SUBSCRIBE) {
                // The task gets the current Bundles, then the fields are replaced with new empty
                // ones before the thread starts. The clears further down therefore never touch
                // what the task is reading.
                val td = DownloadOfflineNotebooksTask(
                        this, selectedOfflinePersonal, personalOfflineChanges, unselectedOfflinePersonal,
                        selectedOfflineBusiness, businessOfflineChanges, unselectedOfflineBusiness,
                        deferredChanges, mActivity)
                val changeThread = Thread(td)
                offlineUpdateInProgress = true
                selectedOfflinePersonal = Bundle()
                unselectedOfflinePersonal = Bundle()
                selectedOfflineBusiness = Bundle()
                unselectedOfflineBusiness = Bundle()
                personalOfflineChanges = Bundle()
                businessOfflineChanges = Bundle()
                deferredChanges = Bundle()
                changeThread.start()
            } else {
                LOG.debug("flushing subscriptions...", null)
                if (selectedSubscriptions.size() != 0 || unselectedSubscriptions.size() != 0) {

                    val unselectedSubs = ArrayList<String>()
                    val selectedSubs = ArrayList<String>()
                    val emailDigestSubsList = ArrayList<String>()
                    // Guids whose mode has ordinal 1 go to selectedSubs, and those with ordinal 2
                    // go to the email-digest list. Any other mode, including an unknown value read
                    // as NONE, is dropped. Every unselected guid is sent for removal.
                    for (nbguid in selectedSubscriptions.keySet()) {
                        val nMode: NotificationMode = NotificationMode.fromValue(selectedSubscriptions.getInt(nbguid))
                                ?: NotificationMode.NONE
                        when (nMode.ordinal) {
                            1 -> selectedSubs.add(nbguid)
                            2 -> emailDigestSubsList.add(nbguid)
                        }
                    }
                    unselectedSubs.addAll(unselectedSubscriptions.keySet())
                    selectedSubscriptions.clear()
                    // Subscriptions for unselected guids are cleared in the session before the
                    // task starts.
                    if (unselectedSubs.size > 0) {
                        getAccount().sessionInfo.clearNotebookSubscriptions(unselectedSubs.toTypedArray())
                    }
                    val appContext = Evernote.getAppContext()
                    val st = FlushSubscriptionsTask(
                            this, unselectedSubs, selectedSubs, emailDigestSubsList, appContext)
                    val thread = Thread(st)
                    thread.start()
                } else {
                    refreshFragments()
                }
            }

            selectionMode = SELECT_STATE_NONE

            synchronized(lastSyncTimes) {
                lastSyncTimes.clear()
            }
            notebookSyncDone = false
            subscriptionCount = 0
            offlineCount = 0
            selectedOfflinePersonal.clear()
            unselectedOfflinePersonal.clear()
            selectedOfflineBusiness.clear()
            unselectedOfflineBusiness.clear()
            selectedSubscriptions.clear()
            unselectedSubscriptions.clear()
            if (bUpdateList) {
                init()
            }
        }
        actionModeActive = false
        offlineMode = false
        // The rest of this method runs only when a selection mode was set when this method was
        // called.
        if (previousMode == SELECT_STATE_NONE) {
            return
        }

        // Every later step, down to hiding the keyboard, runs for both the applied path and the
        // plain exit path.
        this.refreshPages(false, true, null)

        // Changes applied above report themselves (the offline task shows its own toast). Otherwise
        // only a subscribe session counts as having changes; any other mode shows the "no changes
        // made" toast if the activity is started.
        val noChangesMade = !changesApplied && previousMode != SELECT_STATE_SUBSCRIBE

        selectionMode = SELECT_STATE_NONE

        synchronized(lastSyncTimes) {
            lastSyncTimes.clear()
        }
        notebookSyncDone = false
        subscriptionCount = 0
        offlineCount = 0
        selectedOfflinePersonal.clear()
        unselectedOfflinePersonal.clear()
        selectedOfflineBusiness.clear()
        unselectedOfflineBusiness.clear()
        selectedSubscriptions.clear()
        unselectedSubscriptions.clear()

        // startSelectionMode paused sync. It is resumed here and a sync service start is
        // requested.
        SyncService.setPaused(false)

        startSyncService(NotebookFragment::class.java, newBuilderWith("dismissActionMode,"), mActivity.applicationContext, null)
        this.refreshOfflineState()
        requestDefaultRefresh()

        if (mActivity.isActivityStarted && noChangesMade) {
            ToastUtils.showToast(R.string.no_changes_made, 0, 0)
        } else {
            // When the no-changes toast is not shown, a NotebookUpdated event is posted for the
            // account.
            val account = getAccount()
            SyncService.postEvent(SyncEvent.NotebookUpdated(account), true)
        }
        // Menu fields and the activity's action mode are cleared last, so later select-all or
        // deselect-all code sees null items.
        actionMenuItemsClear()
        mActivity.setActionMode(null)
        requestDefaultRefresh()

        setRefreshEnabled(false)
        KeyboardUtils.hideKeyboard(mActivity)
    }

    /**
     * Also clears the two offline changes Bundles, which finishMultiSelect has already handed to
     * the task or replaced.
     */
    private fun actionMenuItemsClear() {
        offlineSortOffMenuItem = null
        offlineSortOnMenuItem = null
        deselectAllMenuItem = null
        selectAllMenuItem = null
        personalOfflineChanges.clear()
        businessOfflineChanges.clear()
        actionMenu = null
    }

    override fun isActionModeActive(): Boolean {
        // Reads selectionMode, which startSelectionMode sets before it starts the action mode. It
        // can therefore be true before onCreateActionMode has set actionModeActive.
        return selectionMode != SELECT_STATE_NONE
    }

    fun getSearchEditText(): EditText? {
        return searchEditText
    }

    override fun shouldInterceptBack(): Boolean {
        // Here this means the account is local-only. init, the skittle, new notes and the business
        // setup use it to choose business mode.
        return getAccount().isLocalOnly()
    }

    fun getSearchCancelView(): ImageView? {
        return searchCancelButton
    }

    val sharedPendingNotebook: NotebookViewState?
        get() {
            // Only returned while notebook selection is enabled; otherwise null.
            if (notebookSelectionEnabled) {
                return pendingNotebook
            }
            return null
        }

    override fun buildDialog(i1: Int): Dialog? {
        // Builds dialogs on request by id. The tutorial spotlight anchors to the new-notebook menu
        // item, and the link-name dialog comes from the current page.
        when (i1) {
            DIALOG_TUTORIAL_NEW_NOTEBOOKS -> {
                val dialogNewNotebooks = SpotlightDialog(mActivity, this, tutorialStates[Tutorial.TutorialStepId.CREATE_NOTEBOOKS])
                dialogNewNotebooks.setNormalPlacement(SpotlightDialog.Placement.createNearBottomRight())
                dialogNewNotebooks.setDialogPlacement(SpotlightDialog.Placement.createNearTopRight())
                dialogNewNotebooks.addAnchor(RectSpotlightView.RectHighlight(mActivity, R.id.new_notebook))
                dialogNewNotebooks.setListener(object : SpotlightDialog.DialogCallbacks() {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        EventTracker2.trackEvent("tour", "Milestone", "NewNotebookTapped", 0)
                        finishStep()
                    }

                    override fun onDismiss(dialog: DialogInterface) {
                        finishStep()
                    }

                    private fun finishStep() {
                        // Click and dismiss both complete the CREATE_NOTEBOOKS step, whose
                        // complete removes it from tutorialStates, and then remove the dialog.
                        val step = tutorialStates[Tutorial.TutorialStepId.CREATE_NOTEBOOKS] as Tutorial.TutorialStep?
                        if (step != null) {
                            step.complete()
                        }
                        betterRemoveDialog(DIALOG_TUTORIAL_NEW_NOTEBOOKS)
                    }
                })
                return dialogNewNotebooks
            }
            DIALOG_GATHER_NOTEBOOK_NAME_FOR_LINKING -> {
                val currentItem = viewPager!!.currentItem
                // A negative current item or a page not created yet gives no dialog.
                val pageFragment = if (currentItem >= 0)
                    pagerAdapter!!.getPageFragment(currentItem)
                else
                    null
                if (pageFragment == null) {
                    return null
                }
                return pageFragment.dialogFactory.createDialog()
            }
            OFFLINE_NOTEBOOK_UPSELL_DIALOG_ID, REQUEST_OFFLINE_DEFAULT, REQUEST_OFFLINE_MULTISELECT, 103, REQUEST_OFFLINE_SYNC_PREFERENCE -> {
                // These codes never build a dialog. Among them only REQUEST_OFFLINE_DEFAULT
                // reports an exception, since the others are excluded by the test.
                val item = selectedNotebook
                if (i1 != 103 && i1 != REQUEST_OFFLINE_SYNC_PREFERENCE && i1 != REQUEST_OFFLINE_MULTISELECT
                        && i1 != OFFLINE_NOTEBOOK_UPSELL_DIALOG_ID) {
                    ErrorReporter.reportException(Throwable("Unexpected code pathway entered, logging."))
                }

                return null
            }

            else -> return super.buildDialog(i1)
        }
    }

    /**
     * Returns the stored time for the given notebook, or -1 if there is none.
     */
    fun getLastSyncTime(guid: String?): Long {
        synchronized(lastSyncTimes) {
            return lastSyncTimes.getLong(guid, -1)
        }
    }

    override fun setRefreshEnabled(enable: Boolean) {
        super.setRefreshEnabled(enable)

        // The skittle is hidden while refresh is enabled and shown otherwise, but only when the
        // host's skittle for this fragment is this one. skittlesActivity must be set whenever
        // skittlesView is.
        if (skittlesView != null && skittlesActivity!!.skittleFor(this) === skittlesView) {
            skittlesView!!.setVisibility(if (enable) View.GONE else View.VISIBLE)
        }
    }

    fun getPendingSelection(notebook: String?, notebookisShareable: Boolean): Boolean? {
        // Answers with three states: TRUE when staged as selected, FALSE when staged as
        // unselected, null when not touched in this session. Shareable notebooks are looked up in
        // the business pair, others in the personal pair.
        if (notebookisShareable) {
            if (selectedOfflineBusiness.containsKey(notebook)) {
                return java.lang.Boolean.TRUE
            } else if (unselectedOfflineBusiness.containsKey(notebook)) {
                return java.lang.Boolean.FALSE
            }
        } else {
            if (selectedOfflinePersonal.containsKey(notebook)) {
                return java.lang.Boolean.TRUE
            } else if (unselectedOfflinePersonal.containsKey(notebook)) {
                return java.lang.Boolean.FALSE
            }
        }
        return null
    }


    /** A row tap in the offline picker: the notebook moves to the pending selected (or unselected) side, as select-all moves them. */
    fun setPendingSelection(notebook: String?, notebookisShareable: Boolean, selected: Boolean) {
        // Unlike setAllSelected, a tap stores true, not the value held before, both on the target
        // side and in the changes Bundle. offlineCount moves by one for each call.
        val (on, off) = if (notebookisShareable) selectedOfflineBusiness to unselectedOfflineBusiness else selectedOfflinePersonal to unselectedOfflinePersonal
        (if (selected) off else on).remove(notebook)
        (if (selected) on else off).putBoolean(notebook, true)
        (if (notebookisShareable) businessOfflineChanges else personalOfflineChanges).putBoolean(notebook, true)
        offlineCount += if (selected) 1 else -1
        mActivity.setActionModeTitle(title)
    }

    fun getSubscriptionMode(notebook: String?): NotificationMode? {
        // Staged mode for a notebook: the stored value for a selected guid, NONE for an unselected
        // one, and null when it was not touched.
        if (selectedSubscriptions.containsKey(notebook)) {
            return NotificationMode.fromValue(selectedSubscriptions.getInt(notebook))
        } else if (unselectedSubscriptions.containsKey(notebook)) {
            return NotificationMode.NONE
        }
        return null
    }

    override fun onShortcutsUpdated() {
        if (isAttachedToActivity) {
            showProgress(false)
        }
    }

    fun setSelectedNotebook(nb: NotebookViewState) {
        // Passes a clone, so later edits to nb do not reach pendingNotebook; setPendingNotebook
        // clones it again.
        setPendingNotebook(nb.clone())
    }

    override fun onKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        // The skittle gets the key first. After that, Back only leaves an active search on the
        // first page, and any other key returns false so the host handles it.
        if (skittlesView != null && skittlesView!!.onKeyDown(keyCode, event)) return true
        if (pagerAdapter != null) {
            val firstPage = pagerAdapter!!.getPageFragment(0)
            if (firstPage != null) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    val c = firstPage.searchController
                    if (c != null && c.exitSearchIfActive()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    fun startNewNote(activity: Activity?, view: View?, fromSkittle: Boolean, skittle: QuickNoteSkittle) {
        // With a business setup pending, the first new-note request tries the setup again instead.
        // The note intent is only built when that setup does not start. It carries this fragment's
        // account and opens with an animation from the tapped view.
        LOG.info("handleNewNoteClick() - $skittle", null)

        activity ?: return

        if (businessSetupPending) {
            EventTracker2.trackEvent("internal_android_click", "NotebookFragment", "addBusinessNoteDefaultNoteSetup", 0)
            businessSetupPending = false
            if (maybeStartDefaultBusinessSetup()) {
                return
            }
        }
        val i = Intent()
        val intent = SkittleConfig.createNoteIntent(mActivity, i, skittle, fromSkittle, shouldInterceptBack())
        GlobalServices.accountManager().putAccount(intent, getAccount())
        intent?.let {
            ActivityTracker.startActivityWithAnimation(activity, it, view)
        }
    }

    @SuppressLint("AlwaysShowAction")
    override fun onPrepareMenu(menu: Menu?) {
        if (menu == null) {
            return
        }
        // display the search button in the sw600dp Live layout
        if (TabletDetector.isTablet2()) {
            val search = menu.findItem(R.id.search)
            if (search != null) {
                search.isVisible = mActivity.focusedEvernoteFragment === this
            }
        }

        val inBrowsableMode = viewPager != null && pagerAdapter != null && pagerAdapter!!.count > 0 &&
                pagerAdapter!!.getPageFragment(0)?.pageMode == PAGE_MODE_BROWSABLE

        multiselectMenuItem = menu.findItem(R.id.nb_multiselect)
        if (multiselectMenuItem != null) {
            multiselectMenuItem!!.isVisible = !inBrowsableMode
            multiselectMenuItem!!.isEnabled = selectionMode != SELECT_STATE_OFFLINE
        }

        val remindersItem: MenuItem? = menu.findItem(R.id.nb_reminder_notifications)
        remindersItem?.isVisible = !inBrowsableMode

        if (inBrowsableMode) {
            return
        }

        var businessAndShared = 0
        if (pagerAdapter != null && viewPager != null) {
            val pages = pagerAdapter!!.count
            for (page in 0 until pages) {
                val f = pagerAdapter!!.getPageFragment(page)
                if (f != null) {
                    val r: NotebookQueryResult? = f.queryResult
                    if (r != null) {
                        businessAndShared += r.businessCount + r.sharedCount
                    }
                }
            }

        }
        val nbReminderNotificationHidden = businessAndShared <= 0


        if (remindersItem != null) {
            remindersItem.isVisible = !nbReminderNotificationHidden
        }

        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)

            when (item.itemId) {
                R.id.offline_sort_off -> item.isVisible = selectionMode == SELECT_STATE_OFFLINE && offlineSortBy == ORDER_SUBSCRIBED
                R.id.offline_sort_on -> item.isVisible = selectionMode == SELECT_STATE_OFFLINE && offlineSortBy != ORDER_SUBSCRIBED
                else -> {
                }
            }
        }
    }

    fun isSharingEnabled(): Boolean {
        return notebookSelectionEnabled
    }

    protected fun init() {
        // Replaces the pager adapter: a browsable page for an extra title, business pages for
        // local-only accounts, otherwise all notebooks, each using the current sortBy. Only the
        // non-browsable cases track the screen and update the skittle. viewPager must be set
        // before this runs.
        if (mActivity == null) {
            LOG.warn("init - mActivity or mAccountInfo is null; aborting", null)
            return
        }
        val isShouldInterceptBack = shouldInterceptBack()

        if (actionBarTitle != null) {
            pagerAdapter = NotebookPagerAdapter(childFragmentManager, this, PAGE_MODE_BROWSABLE, actionBarTitle, sortBy)
        } else {
            if (isShouldInterceptBack) {
                pagerAdapter = NotebookPagerAdapter(childFragmentManager, this, PAGE_MODE_BUSINESS, mActivity.getString(R.string.business_tab), sortBy)
            } else {
                pagerAdapter = NotebookPagerAdapter(childFragmentManager, this, PAGE_MODE_ALL, null, sortBy)
            }
            if (isShouldInterceptBack) {
                EventTracker2.trackScreen("/businessNotebooks")
            } else {
                EventTracker2.trackScreen("/notebooks")
            }
            updateSkittlesView()
        }
        viewPager!!.setAdapter(pagerAdapter)
    }

    /**
     * Kicks off an Async Task to link a new Shared Notebook to the current owner account
     */
    @SuppressLint("StaticFieldLeak")
    protected fun linkSharedNotebook(record: LinkedNotebookRecord?, privilege: NotebookPrivilege) {
        // A missing record shows the linking error at once. Otherwise a task links the notebook in
        // the background. A shared notebook in the account's own business is added as a business
        // notebook, any other as a linked notebook with the given privilege. The notebook is then
        // ordered at the current time and a sync is requested.
        if (record == null) {
            dialogErrorMessage = mActivity.getString(R.string.linking_notebook_error)
            showDialogIfAttached(DIALOG_SHARED_NOTEBOOK_ERROR)
            return
        }
        joinNotebookTask = object : AsyncTask<LinkedNotebookRecord, Void, SharedNotebook>() {
            override fun onPreExecute() {
                super.onPreExecute()
                if (!mbIsExited) {
                    showDialogIfAttached(DIALOG_JOIN_SHARED_NOTEBOOK_PROGRESS)
                }
            }

            override fun doInBackground(vararg params: LinkedNotebookRecord?): SharedNotebook? {
                // A null result means failure. The four listed service exceptions return null. Any
                // other exception is logged and requests a sync, then falls through, so the last
                // notebook held is returned and counted as success.
                var result: SharedNotebook? = null
                if (params != null && params.size >= 1) {
                    val record = params[0] ?: return null
                    var osn: SharedNotebook? = record.sharedNotebook ?: return null
                    try {
                        val session = EvernoteService.getSession2(mActivity, getAccount().sessionInfo)
                        osn = session.linkSharedNotebook(osn)
                        if (osn != null) {
                            if (osn.businessId == getAccount().sessionInfo.businessId) {
                                SyncService.addBusinessNotebook(getAccount(), record.linkedNotebook, session, true)
                            } else {
                                SyncService.addLinkedNotebook(getAccount(), osn, session, privilege)
                            }

                            getAccount().linkedProvider.setNotebookOrder(osn.guid, true, System.currentTimeMillis())
                            SyncService.requestSync(mActivity.applicationContext, null, "linkNotebook(1)," + javaClass.name)
                        }
                    } catch (e1: AppFeedbackInfo) {
                        LOG.error("Can't Link Notebook", e1)
                        return result
                    } catch (e1: EdamNotFoundException) {
                        LOG.error("Can't Link Notebook", e1)
                        return result
                    } catch (e1: TException) {
                        LOG.error("Can't Link Notebook", e1)
                        return result
                    } catch (e1: ContentDecodeException) {
                        LOG.error("Can't Link Notebook", e1)
                        return result
                    } catch (e: Exception) {
                        LOG.error("Couldn't add Linked Notebook to DB", e)
                        startSyncService(javaClass, newBuilderWith("linkNotebook(2),"), mActivity.applicationContext, null)
                    }
                    result = osn
                }
                return result
            }

            override fun onPostExecute(osn: SharedNotebook?) {
                // A null notebook shows the error dialog, with the no-network text when the
                // network cannot be reached.
                if (!isAttachedToActivity()) return

                removeDialog(DIALOG_JOIN_SHARED_NOTEBOOK_PROGRESS)
                if (osn != null) {
                    ToastUtils.showToast(R.string.linking_notebook_success, Toast.LENGTH_LONG, 0)
                } else {
                    if (DeviceHelper.isNetworkUnreachable(mActivity)) {
                        dialogErrorMessage = mActivity.getString(R.string.linking_notebook_error_no_network)
                    } else {
                        dialogErrorMessage = mActivity.getString(R.string.linking_notebook_error)
                    }
                    showDialogIfAttached(DIALOG_SHARED_NOTEBOOK_ERROR)
                }
            }
        }
        joinNotebookTask!!.execute(record)
    }


    override fun refreshCurrentPage() {
        // Refreshes only the page the pager is showing, and only once it is created.
        val currentItem = viewPager!!.currentItem
        val page = if (currentItem >= 0) pagerAdapter!!.getPageFragment(currentItem) else null
        page?.refreshData()
    }

    protected fun refreshFragments() {
        // Reads the email-digest flag again, then refreshes only the first page.
        LOG.debug("refreshFragments()", null)
        if (mActivity == null)//activity was destroyed
            return
        emailDigestEnabled = getAccount().sessionInfo.isEmailDigestEnabled()
        if (viewPager != null && pagerAdapter != null && pagerAdapter!!.count > 0) {
            val currentFragment = pagerAdapter!!.getPageFragment(0)
            currentFragment?.refreshData()
        }
    }

    override fun loadTutorialStep(stepId: Tutorial.TutorialStepId, bundle: Bundle?): Tutorial.TutorialStep? {
        // Steps are cached in tutorialStates. Only CREATE_NOTEBOOKS builds a step, and its
        // complete removes it from the cache. Any other id stores and returns null.
        val activityOwner: Activity = mActivity ?: run {
            LOG.warn("loadTutorialStep mActivity is null!", null)
            return null
        }
        var r: Tutorial.TutorialStep? = tutorialStates[stepId]
        if (r != null) {
            return r
        }
        when (stepId) {
            Tutorial.TutorialStepId.CREATE_NOTEBOOKS -> r = object : Tutorial.TutorialStep(stepId, activityOwner.getString(R.string.tutorial_create_notebooks_title),
                    activityOwner.getString(R.string.tutorial_create_notebooks_msg)) {
                override fun complete() {
                    super.complete()
                    tutorialStates.remove(stepId)
                }

                override fun onMaskChanged(show: Boolean) {

                }

                override fun onShow() {
                }
            }
            else -> {
            }
        }
        tutorialStates.put(stepId, r)
        return r
    }

    /**
     * Moves a notebook from the selected subscriptions to the unselected ones.
     */
    fun deselectNotebook(nbGuid: String?) {
        // The previous mode is kept as the unselected value, or NONE when there was none.
        // Select-all is enabled again, and deselect-all stays enabled only while some guids remain
        // selected.
        val subMode = selectedSubscriptions.getInt(nbGuid, NotificationMode.NONE.value)

        selectedSubscriptions.remove(nbGuid)
        unselectedSubscriptions.putInt(nbGuid, subMode)

        subscriptionCount--

        if (selectAllMenuItem != null) {
            selectAllMenuItem!!.isEnabled = true
        }
        if (deselectAllMenuItem != null) {
            deselectAllMenuItem!!.isEnabled = !selectedSubscriptions.isEmpty
        }
        mActivity.setActionModeTitle(title)
    }

    override fun setSkittleController(controller: SkittleController) {
        // Applies visibility, business mode and listener to the new controller at once.
        skittlesView = controller
        updateSkittlesView()
    }

    /**
     * Loads the saved set of known notebook guids once.
     */
    fun loadKnownGuids() {
        if (knownGuidsLoaded) {
            return
        }

        // Example: a stored a,;,b,;, splits into a, b and an empty last entry, which is dropped.
        // This is the form onDestroy writes.
        val mKnownGuids = getAccount().sessionInfo.getKnownNotebookGuids()
        if (!TextUtils.isEmpty(mKnownGuids)) {
            // the stored list ends with the separator; trailing empty entries are dropped
            val guids = mKnownGuids.split(",;,").dropLastWhile { it.isEmpty() }
            this.knownGuids.addAll(guids)
        }
        knownGuidsLoaded = true
    }

    protected fun refreshOfflineState() {
        // Refreshes the counts of the first page only.
        if (viewPager != null && pagerAdapter != null && pagerAdapter!!.count > 0) {
            val currentFragment = pagerAdapter!!.getPageFragment(0)
            currentFragment?.refreshCounts()
        }
    }

    override fun onActiveAccountChanged(newAccount: AbstractAccount) {
        // Rebuilds the pager for the new account. An exception is logged and not passed on.
        try {
            init()
        } catch (e: Exception) {
            LOG.error("onViewCreated/call - exception thrown calling init: ", e)
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts a restored selection mode again; offline selection uses the saved requestCode.
        if (selectionMode != SELECT_STATE_NONE) {
            if (selectionMode == SELECT_STATE_OFFLINE) {
                startSelectionMode(true, requestCode)
            } else {
                startSelectionMode(false, 0)
            }
        }
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes the configuration change to the skittle, then refreshes the first page's counts.
        if (skittlesView != null) {
            skittlesView!!.onConfigurationChanged(newConfig)
        }
        refreshOfflineState()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Notifies the NotebookListener and captures the app context before super.onCreate. With
        // saved state, fields are restored under the keys written by onSaveInstanceState. Bundles
        // that were not saved become empty ones, and counts and flags fall back to 0 or false.
        ComponentResolver.instance.find(this, NotebookListener::class.java).onNotebookFragment(this)
        appContext = Evernote.getAppContext()
        super.onCreate(savedInstanceState)

        if (mActivity is SkittleView) {
            skittlesActivity = mActivity as SkittleView
        }

        stackDialogs = NotebookSubmitHelper(this, getAccount())
        if (savedInstanceState != null) {
            val pending = savedInstanceState.getBundle("s23")
            if (pending != null) {
                pendingNotebook = NotebookViewState.fromBundle(pending)
            }

            refreshPending = savedInstanceState.getBoolean("s21", false)
            selectionMode = savedInstanceState.getInt("s9", SELECT_STATE_NONE)

            actionBarTitle = savedInstanceState.getString("s6")
            linkIntent = savedInstanceState.getParcelable("s5")
            // A link still in progress when the state was saved is started again with a new
            // LinkNotebookTask.
            if (linkIntent != null && linkIntent!!.data != null) {
                val uri = linkIntent!!.data
                linkNotebookTask = LinkNotebookTask(this)
                linkNotebookTask!!.execute(uri)
            }
            val selected = savedInstanceState.getBundle("s3")
            if (selected != null) {
                selectedNotebook = NotebookViewState.fromBundle(selected)
            }

            stackFilter = savedInstanceState.getString("s4")
            selectedOfflinePersonal = savedInstanceState.getBundle("s8") ?: Bundle()
            selectedOfflineBusiness = savedInstanceState.getBundle("s7") ?: Bundle()
            unselectedOfflinePersonal = savedInstanceState.getBundle("s12") ?: Bundle()
            unselectedOfflineBusiness = savedInstanceState.getBundle("s11") ?: Bundle()
            selectedSubscriptions = savedInstanceState.getBundle("s10") ?: Bundle()
            unselectedSubscriptions = savedInstanceState.getBundle("s13") ?: Bundle()
            personalOfflineChanges = savedInstanceState.getBundle("s18") ?: Bundle()
            businessOfflineChanges = savedInstanceState.getBundle("s19") ?: Bundle()
            deferredChanges = savedInstanceState.getBundle("s20") ?: Bundle()
            lastSyncTimes = savedInstanceState.getBundle("s17") ?: Bundle()
            offlineCount = savedInstanceState.getInt("s14")
            subscriptionCount = savedInstanceState.getInt("s15")
            notebookSyncDone = savedInstanceState.getBoolean("s16")

            notebookSelectionEnabled = savedInstanceState.getBoolean("s24", false)
            businessSetupPending = savedInstanceState.getBoolean("s25", false)

            listEnabled = savedInstanceState.getBoolean("s26")
            requestCode = savedInstanceState.getInt("s27")
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(id: Int): Dialog? {
        // Builds a dialog for each id. Unknown ids go to the superclass.
        var r: Dialog? = null
        when (id) {
            DIALOG_SORT_BY -> {
                // Maps the sort order to a row of the list: title 0, count 1, user 2. A chosen row
                // is mapped back the same way, and any other row passes -1 to setSortOrder.
                var sort = 0
                when (sortBy) {
                    ORDER_BY_USERNAME -> sort = 2
                    ORDER_COUNT -> sort = 1
                    ORDER_TITLE -> sort = 0
                }

                r = ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.sort_notebooks_by)
                        .setSingleChoiceItems(R.array.linked_notebooks_sort_by, sort, DialogInterface.OnClickListener { dialog, item ->
                            var sort = -1
                            when (item) {
                                0 -> sort = ORDER_TITLE
                                1 -> sort = ORDER_COUNT
                                2 -> sort = ORDER_BY_USERNAME
                            }
                            setSortOrder(sort)
                            removeDialog(DIALOG_SORT_BY)
                        })
                        .create()
            }
            DIALOG_CREATE_STACK -> return stackDialogs!!.showCreateDialog(false, selectedNotebook, null)
            DIALOG_RENAME_STACK_ID -> return createStackDialog(false)
            DIALOG_MERGE_STACK_ID -> {
                // On OK, a SAVE_STACK intent asks to move the old stack to newStackName, which
                // saveStackRename stored before opening this dialog.
                val loc = selectedNotebook
                return ENAlertDialogBuilder(mActivity)
                        .setMessage(R.string.merge_stack_msg)
                        .setTitle(R.string.merge_stack_title)
                        .setPositiveButton(R.string.ok) { dialog, which ->
                            dialog.dismiss()
                            val intent = Intent("com.obnevio.voicenote.action.SAVE_STACK")
                            GlobalServices.accountManager().putAccount(intent, getAccount())
                            intent.putExtra("old_stack", loc!!.stackName)
                            intent.putExtra("new_stack", newStackName)
                            EvernoteService.enqueueIntent(intent)
                            removeDialog(DIALOG_RENAME_STACK_ID)
                        }
                        .setNegativeButton(R.string.cancel) { dialog, which -> dialog?.dismiss() }.create()

            }
            // When a name is submitted, linkState records it as pending with mode 1 and with
            // hidden set from the business flag. If a guid is already held, the notebook is
            // applied at once. Otherwise handleExternalIntent supplies the guid later.
            DIALOG_CREATE_NOTEBOOK_ID -> return stackDialogs!!.showCreateDialog(true, selectedNotebook, object : NotebookSubmitHelper.NotebookNameListener {
                override fun onNameChanged(name: String, isBusiness: Boolean) {
                    synchronized(linkState) {
                        linkState.mPending.reset()
                        linkState.mPendingMode = 1
                        linkState.mPending.name = name
                        linkState.mPending.hidden = isBusiness
                        if (linkState.hasPendingGuid()) {
                            linkState.applyPendingNotebook()
                        }
                    }
                }
            })

            DIALOG_CREATE_STACK_ID -> return createStackDialog(true)
            DIALOG_SELECT_STACK -> {
                // Lists business or personal stacks depending on the notebook's hidden flag,
                // leaving out its own stack when it is expanded. No stacks means no dialog. An
                // exception while listing leaves a dialog without items.
                if (selectedNotebook != null) {
                    val b = ENAlertDialogBuilder(mActivity)

                    b.setTitle(R.string.select_stack)

                    try {
                        val stacks: MutableList<String>? = if (selectedNotebook!!.hidden)
                            NotebookStacks.getBusinessStacks()
                        else
                            NotebookStacks.getPersonalStacks()

                        if (stacks == null || stacks.isEmpty()) {
                            return r
                        }
                        if (selectedNotebook!!.expanded) {
                            stacks.remove(selectedNotebook!!.stackName)
                        }

                        val stackArray = stacks.toTypedArray()
                        b.setItems(stackArray, NotebookStackClickListener(this, stackArray))
                    } catch (e1: Exception) {
                    }
                    r = b.create()
                    r!!.setOnDismissListener(StackDismissListener(this))
                }
                return r
            }

            DIALOG_MAX_NOTEBOOKS -> return ENAlertDialogBuilder(mActivity).setTitle(R.string.max_notebooks_title).setMessage(R.string.max_notebooks_msg)
                    .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }.create()
            DIALOG_SYNC_PREFERENCES -> {
                // Preselects a radio button from the type ordinal: 0 and 4 check don't sync, 1
                // checks sync, 2 checks offline. On OK, a changed choice becomes NEVER, META or
                // ALL. Offline without the feature opens the upsell and leaves the stored mode as
                // it was.
                if (selectedNotebook == null) {
                    return null
                }
                val titleFormat = mActivity.getString(R.string.sync_preference_title)
                val builder = ENAlertDialogBuilder(mActivity)
                val view = mActivity.layoutInflater
                        .inflate(R.layout.sync_preferences_dialog, null)
                val offlineButton = view.findViewById<RadioButton>(R.id.offline)!!
                offlineButton.visibility = View.VISIBLE
                view.findViewById<View>(R.id.dont_sync)!!.visibility = View.GONE
                when (selectedNotebook!!.type.ordinal) {
                    0 -> view.findViewById<RadioButton>(R.id.dont_sync)!!.isChecked = true
                    1 -> view.findViewById<RadioButton>(R.id.sync)!!.isChecked = true
                    2 -> offlineButton.isChecked = true
                    4 -> view.findViewById<RadioButton>(R.id.dont_sync)!!.isChecked = true
                }
                val group = view.findViewById<RadioGroup>(R.id.selection_group)!!
                val initialChoice = group.checkedRadioButtonId
                builder.setTitle(String.format(titleFormat, selectedNotebook!!.name))
                builder.setView(view)
                builder.setPositiveButton(R.string.ok) { dialog, which ->
                    val checkedId = group.checkedRadioButtonId
                    if (initialChoice != checkedId) {
                        var mode = NotebookPrivilege.NONE
                        if (checkedId != R.id.dont_sync) {
                            if (checkedId != R.id.offline) {
                                if (checkedId == R.id.sync) {
                                    LOG.info("Sync Chosen", null)
                                    mode = NotebookPrivilege.META
                                }
                            } else {
                                LOG.info("Offline Chosen", null)
                                if (!GlobalServices.features().isAvailable(AppFeatures.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                                    removeDialog(DIALOG_SYNC_PREFERENCES)
                                    getAccount().linkedProvider.showOfflineNotebookUpsell(mActivity, this, REQUEST_OFFLINE_SYNC_PREFERENCE, LOG,
                                            selectedNotebook!!.guid)
                                    return@setPositiveButton
                                }
                                EventTracker2.trackEventWithProperties("notebook", "set_offline", "notebook_option_business", null)
                                mode = NotebookPrivilege.ALL
                            }
                        } else {
                            LOG.info("Don't Sync Chosen", null)
                            mode = NotebookPrivilege.NEVER
                        }
                        // The mode is changed in memory first, then written to the offline flag
                        // and the provider's sync_mode column. If writing fails, the old type is
                        // put back.
                        val nb = selectedNotebook!!
                        val previous = nb.type
                        nb.type = mode
                        EventTracker2.trackEvent("internal_android_context", "NotebookFragment", "setSyncMode", mode.value.toLong())
                        try {
                            val offline = mode == NotebookPrivilege.ALL
                            getAccount().linkedProvider.setNotebookOffline(selectedNotebook!!.guid, true, offline)
                            val values = ContentValues()
                            values.put("sync_mode", mode.value)
                            getAccount().providerClient.update(ProviderContract.LinkedNotebooks.CONTENT_URI, values, "guid=?",
                                    arrayOf(selectedNotebook!!.guid))
                            refreshFragments()
                        } catch (e2: Exception) {
                            selectedNotebook!!.type = previous
                            LOG.error("error when updating linked notebook: $e2", null)
                        }
                    }
                    removeDialog(DIALOG_SYNC_PREFERENCES)
                }
                builder.setNegativeButton(R.string.cancel) { dialog, which -> removeDialog(DIALOG_SYNC_PREFERENCES) }
                builder.setOnCancelListener { removeDialog(DIALOG_SYNC_PREFERENCES) }
                return builder.create()
            }
            DIALOG_ACCESS_REVOKED -> return ENAlertDialogBuilder(mActivity).setTitle(R.string.access_revoked_title)
                    .setMessage(R.string.access_revoked_message)
                    .setPositiveButton(R.string.ok) { dialog, which -> removeDialog(DIALOG_ACCESS_REVOKED) }.create()
            DIALOG_UNLINK_NOTEBOOK -> {
                // Only offered for linked (checkable) or business (hidden) notebooks. The
                // condition is checked again on OK, since selectedNotebook may have changed while
                // the dialog was open.
                val notebook = selectedNotebook
                return if (notebook == null || !notebook.checkable && !notebook.hidden) {
                    null
                } else ENAlertDialogBuilder(mActivity).setTitle(R.string.unlink_notebook_title)
                        .setMessage(String.format(mActivity.getString(R.string.unlink_notebook_confirmation), selectedNotebook!!.name))
                        .setPositiveButton(R.string.remove) { dialog, which ->
                            if (selectedNotebook != null && (selectedNotebook!!.checkable || selectedNotebook!!.hidden)) {
                                val linkedNb = selectedNotebook!!.guid
                                LOG.debug(newBuilderTriple("unlinkNotebook linkedNotebook=", linkedNb, " from NotebookFragment ").append(hashCode()).toString(), null)

                                if (TextUtils.isEmpty(linkedNb)) {
                                    dialogErrorMessage = mActivity.getString(R.string.unlinking_notebook_error)
                                    showDialogIfAttached(DIALOG_SHARED_NOTEBOOK_ERROR)
                                } else {
                                    unlinkNotebookTask = UnlinkNotebookTask(this@NotebookFragment)
                                    unlinkNotebookTask!!.execute(linkedNb)
                                }
                            }

                            removeDialog(DIALOG_UNLINK_NOTEBOOK)
                        }.setNegativeButton(R.string.cancel) { dialog, which -> removeDialog(DIALOG_UNLINK_NOTEBOOK) }.create()

            }
            DIALOG_GET_LINKED_NOTEBOOK_INFO -> {
                // The progress dialog is built only while a link is in progress.
                if (!linkInProgress) {
                    return null
                }
                r = ProgressDialog(mActivity)
                r.setMessage(mActivity.getString(R.string.linking_notebook_get_info_progress))
                r.isIndeterminate = true
            }
            DIALOG_JOIN_SHARED_NOTEBOOK -> {
                // Needs the record from LinkNotebookTask; the text and buttons are filled in by
                // onPrepareDialog.
                if (pendingLinkedNotebook == null) {
                    return null
                }
                val inflater = mActivity.layoutInflater
                val layout = inflater.inflate(R.layout.join_notebook_dialog, null)
                val imgView = layout.findViewById<ImageView>(R.id.join_nb_icon)
                SvgImageLoader.load(imgView, R.raw.nb_invitation, mActivity)
                r = Dialog(mActivity)

                r.requestWindowFeature(Window.FEATURE_NO_TITLE)
                r.setContentView(layout)
            }
            DIALOG_JOIN_SHARED_NOTEBOOK_PROGRESS -> {
                r = ProgressDialog(mActivity)
                r.setMessage(mActivity.getString(R.string.linking_notebook_progress))
                r.isIndeterminate = true
            }
            DIALOG_SHARED_NOTEBOOK_ERROR -> {
                // Building the error dialog also drops the link intent, so it is not replayed
                // after recreation.
                linkIntent = null
                if (!TextUtils.isEmpty(dialogErrorMessage)) {
                    r = ENAlertDialogBuilder(mActivity).setTitle(R.string.error).setMessage(dialogErrorMessage)
                            .setPositiveButton(R.string.ok) { dialog, which -> removeDialog(DIALOG_SHARED_NOTEBOOK_ERROR) }.create()
                }
            }
            DIALOG_SHORTCUTS_TOO_MANY -> r = ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.shortcuts_too_many_title)
                    .setMessage(R.string.shortcuts_too_many_description)
                    .setPositiveButton(R.string.ok
                    ) { dialog, which -> removeDialog(DIALOG_SHORTCUTS_TOO_MANY) }
                    .create()
            // Yes runs NotebookEmailLoader under the shared progress dialog; No only dismisses.
            DIALOG_ENABLE_BUSINESS_NOTIFICATIONS -> r = ENAlertDialogBuilder(mActivity).setTitle(R.string.business_reminders)
                    .setMessage(R.string.business_reminders_desc)
                    .setPositiveButton(R.string.yes) { dialog, which ->
                        val task = GenericAsyncTask(NotebookEmailLoader(this@NotebookFragment))
                        if (progressDialog == null) progressDialog = ProgressDialog(mActivity)
                        progressDialog!!.setMessage(mActivity.resources
                                .getString(R.string.please_wait))
                        progressDialog!!.show()
                        task.start(null)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.no
                    ) { dialog, which -> dialog.dismiss() }
                    .create()
            DIALOG_DISABLE_EMAIL_DIGEST -> {
                val loc = selectedNotebook
                // With a selected notebook, the linked provider builds the dialog; otherwise the
                // superclass handles the id.
                if (loc != null) {
                    r = getAccount().linkedProvider
                            .createDeleteNotebookDialog(loc.guid, loc.name, this, mActivity)
                } else {
                    r = super.onCreateDialog(id)
                }
            }
            else -> r = super.onCreateDialog(id)
        }
        return r
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        // Sets up the toolbar and swipe refresh, then stops if there is no activity. With an
        // activity, it loads both sort orders and takes the activity's skittle with its saved
        // state. It then either rebuilds the pager for restored state or replays a pending intent.
        super.onCreateView(inflater, group, bundle)
        val r = ClipboardUtils.themedInflater(mActivity).inflate(R.layout.notebook_list_layout_v6, group, false) as ViewGroup
        val notebookToolbar = r.findViewById<Toolbar>(R.id.toolbar_notebook)!!
        toolbar2 = notebookToolbar
        setToolbar2(notebookToolbar)
        notebookToolbar.setTitleTextColor(resources.getColor(R.color.yxcommon_day_ff333333_2))// 笔记本标题字体颜色
        getToolbar().overflowIcon = resources.getDrawable(R.drawable.ic_more_green)//右上角更多按钮图片
        setupSwipeRefresh(r.findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container), this)
        if (mActivity == null) {
            return r
        }

        viewPager = r.findViewById<CustomViewPager>(R.id.notebook_view_pager)
        sortBy = appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("NB_SORT_BY", ORDER_TITLE)

        offlineSortBy = appContext.getSharedPreferences("nb_pref", Context.MODE_PRIVATE).getInt("PREF_OFFLINE_NOTEBOOK_ACTION_MODE_SORT_BY", sortBy)
        if (skittlesActivity != null && skittlesActivity!!.skittleFor(this) != null) {
            skittlesView = skittlesActivity!!.skittleFor(this)
            skittlesView!!.restoreState(bundle)
        }
        if (bundle != null) {
            init()
        } else if (pendingIntent != null) {
            postIntentUpdate(pendingIntent)
        }


        maybeStartDefaultBusinessSetup()
        searchEditText = r.findViewById<EditText>(R.id.notebook_list_search)
        searchCancelButton = r.findViewById<ImageView>(R.id.notebook_list_search_cancel)
        // Focus goes to this field and not to the visible search box, so the search box does not
        // take focus when the view is created.
        r.findViewById<EditText>(R.id.notebook_list_search_fix)!!.requestFocus()

        return r
    }

    override fun onDestroy() {
        LOG.debug(newBuilderWith("onDestroy() - start : ").append(hashCode()).toString(), null)
        // Runs only while logged in: sync is resumed and knownGuids is written back. For example,
        // a and b become a,;,b,;, which loadKnownGuids splits again.
        if (GlobalServices.accountManager().isLoggedIn()) {
            SyncService.setPaused(false)
            val iter = knownGuids.iterator()
            val sb = StringBuilder()
            while (iter.hasNext()) {
                sb.append(iter.next())
                sb.append(",;,")
            }
            val listnow = sb.toString().trim { it <= ' ' }
            getAccount().sessionInfo.setKnownNotebookGuids(listnow)
        }
        progressDialog?.dismiss()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The flag is cleared before the activity's action mode is dismissed.
        actionModeActive = false
        mActivity.dismissActionMode()
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Process a click through a menu item
     * @return true if the item was handled
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.new_notebook -> {
                EventTracker2.trackEvent("internal_android_option", "NotebookFragment",
                        "newNotebook", 0)
                // The notebook-limit check only runs once the pager exists. When checkLimits
                // returns true the create dialog is not shown.
                if (pagerAdapter != null) {
                    if (!stackDialogs!!.checkLimits(true, true)) {
                        showDialog(DIALOG_CREATE_NOTEBOOK_ID)
                    }
                } else {
                    showDialog(DIALOG_CREATE_NOTEBOOK_ID)
                }
                return true
            }

            R.id.search -> {
                openSearch()
                return true
            }
            R.id.sort_options -> {
                EventTracker2.trackEvent("internal_android_option", "NotebookFragment", "sort", 0)
                showDialog(DIALOG_SORT_BY)
                return true
            }
            R.id.sync -> {
                triggerManualSync()
                EventTracker2.trackEvent("internal_android_click", "NotebookFragment", "sync", 0)
                return true
            }
            R.id.settings -> {
                startActivity(Intent(mActivity, EvernotePreferenceActivity::class.java))
                return true
            }
            R.id.select_all -> {
                // In subscribe mode on a local-only account, select-all first asks about business
                // notifications when the created pages list business notebooks but no shared ones.
                // Otherwise it selects everything and swaps which of the two menu items is
                // enabled.
                var prompt = false
                if (selectionMode == SELECT_STATE_SUBSCRIBE) {
                    if (pagerAdapter != null && viewPager != null && shouldInterceptBack()) {
                        var businessCount = 0
                        var sharedCount = 0

                        val pages = pagerAdapter!!.count
                        for (page in 0 until pages) {
                            val f = pagerAdapter!!.getPageFragment(page)
                            if (f != null) {
                                val r = f.queryResult
                                if (r != null) {
                                    businessCount += r.businessCount
                                    sharedCount += r.sharedCount
                                }
                            }
                        }
                        prompt = businessCount > 0 && sharedCount == 0
                    }
                }
                if (prompt) {
                    showDialog(DIALOG_ENABLE_BUSINESS_NOTIFICATIONS)
                } else {
                    item.isEnabled = false
                    setAllSelected(true)
                    selectAllMenuItem?.isEnabled = false
                    deselectAllMenuItem?.isEnabled = true
                }
                return true
            }
            R.id.deselect_all -> {
                selectAllMenuItem?.isEnabled = true
                deselectAllMenuItem?.isEnabled = false
                setAllSelected(false)
                return true
            }
            R.id.nb_multiselect -> {
                startSelectionMode(true, REQUEST_OFFLINE_MULTISELECT)
                return true
            }
            R.id.nb_reminder_notifications -> {
                EventTracker2.trackEvent("internal_android_option", "NotebookFragment", "reminderSubscriptions", 0)
                startSelectionMode(false, 0)
                return true
            }
            R.id.offline_sort_on, R.id.offline_sort_off -> {
                // The on item sorts the offline picker by ORDER_SUBSCRIBED, and the off item
                // returns to sortBy. Pages are re-sorted without setting the refreshing flag.
                val isOnBtnClicked = item.itemId == R.id.offline_sort_on
                offlineSortBy = if (isOnBtnClicked) ORDER_SUBSCRIBED else sortBy
                refreshPages(isOnBtnClicked, false, null)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareDialog(index: Int, dialog: Dialog?) {
        // Fills the join dialog with the sharer's name in HTML: joinerName first, then the
        // username, then a generic label. The share name is shown in bold. Join goes to
        // OfflineNotebookClickListener. Cancel drops the link; canceling the dialog also finishes
        // the activity.
        if (dialog == null) {
            return
        }
        when (index) {
            DIALOG_JOIN_SHARED_NOTEBOOK -> {
                EventTracker2.trackScreen("/joinSharedNotebook")
                val nb = pendingLinkedNotebook
                val snb = nb!!.sharedNotebook
                if (snb != null) {
                    val desc = dialog.findViewById<TextView>(R.id.desc)!!
                    val username = if (joinerName != null) joinerName else snb.username
                    val nameText = if (TextUtils.isEmpty(username))
                        mActivity.resources.getString(R.string.evernote_user)
                    else
                        username
                    desc.text = Html.fromHtml(newBuilderWith("<font color=#898e90>").append(String.format(mActivity.resources.getString(R.string.join_notebook_body),
                            nameText,
                            newBuilderWith("</font><font color=#656565><b>").append(snb.shareName)
                                    .append("</b></font><font color=#898e90>").toString())).append("</font>").toString())
                }
                val join = dialog.findViewById<View>(R.id.ok)!!
                join.setOnClickListener(OfflineNotebookClickListener(this, nb))

                val cancel = dialog.findViewById<View>(R.id.cancel)!!
                cancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        clearLinkAction("ACTION_LINK_NOTEBOOK")
                        EventTracker2.trackEvent("shared_notebook", "recipient", "cancel_adding", 0)

                        linkIntent = null
                        removeDialog(DIALOG_JOIN_SHARED_NOTEBOOK)
                    }
                })
                dialog.setOnCancelListener {
                    EventTracker2.trackEvent("shared_notebook", "recipient", "cancel_adding", 0)

                    linkIntent = null
                    finishActivity()
                }
            }
            DIALOG_SHARED_NOTEBOOK_ERROR -> {
                linkIntent = null
                val t = dialog.findViewById<View>(android.R.id.message) as TextView?
                t?.text = dialogErrorMessage
            }
            DIALOG_UNLINK_NOTEBOOK -> {
                val loc = selectedNotebook
                if (loc != null && (loc.checkable || loc.hidden)) {
                    // Sets the confirmation text again for the notebook selected now, since a
                    // dialog that was built earlier is reused.
                    val t = dialog.findViewById<View>(android.R.id.message) as TextView
                    t.text = String.format(mActivity.getString(R.string.unlink_notebook_confirmation), selectedNotebook!!.name)
                }
            }
            else -> super.onPrepareDialog(index, dialog)
        }
    }

    override fun onResume() {
        LOG.debug(newBuilderWith("onResume() ").append(hashCode()).toString(), null)
        // Runs any refresh handleExternalIntent put off. The offline upsell is shown once when its
        // preference is set; the preference is then cleared and the upsell marked as seen. Premium
        // accounts get the upgrade notice hidden in an open create dialog.
        super.onResume()
        sharingEnabled = getAccount().sessionInfo.isNotebookSharingEnabled()
        LOG.debug(newBuilderWith("onResume()mIsNBSharingEnabled=").append(sharingEnabled).toString(), null)
        requestDefaultRefresh()
        if (refreshPending) {
            refreshPending = false
            refreshFragments()
        }

        if (AppPrefs.offlineNotebooksUpsellActivatedFor3rdNb.value()) {
            LOG.debug("onResume(): launching offline notebooks upsell, since the user has created his 3rd or more notebook", null)
            betterShowDialog(OFFLINE_NOTEBOOK_UPSELL_DIALOG_ID)
            AppPrefs.offlineNotebooksUpsellActivatedFor3rdNb.update(java.lang.Boolean.FALSE)
            AppPrefs.offlineNotebooksUpsellSeen.update(java.lang.Boolean.TRUE)
        }

        if (mActivity.isDialogShowing(DIALOG_CREATE_NOTEBOOK_ID)) {
            try {
                val alert = getDialogById(DIALOG_CREATE_NOTEBOOK_ID)
                val sessionInfo = getAccount().sessionInfo
                if (sessionInfo.isPremium()) {
                    val upgradeView = alert.findViewById<View>(R.id.upgrade_required_view)!!
                    upgradeView.visibility = View.GONE
                }
            } catch (e: Exception) {
                LOG.error("onResume - exception thrown when updating notebook dialog views: ", e)
            }

        }

    }

    /**
     * Called to save state activity
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        // Empty Bundles, zero counts and false flags are not written. onCreate reads their absence
        // back as empty Bundles, 0 and false, so nothing is lost.
        if (pendingNotebook != null) {
            val nb = Bundle()
            pendingNotebook!!.saveToBundle(nb)
            bundle.putBundle("s23", nb)
        }
        if (actionBarTitle != null) {
            bundle.putString("s6", actionBarTitle)
        }
        if (linkIntent != null) {
            bundle.putParcelable("s5", linkIntent)
        }
        bundle.putBoolean("s21", refreshPending)
        if (selectedNotebook != null) {
            val nb = Bundle()
            selectedNotebook!!.saveToBundle(nb)
            bundle.putBundle("s3", nb)
        }
        if (selectedOfflinePersonal.size() > 0) {
            bundle.putBundle("s8", selectedOfflinePersonal)
        }
        if (selectedOfflineBusiness.size() > 0) {
            bundle.putBundle("s7", selectedOfflineBusiness)
        }
        if (unselectedOfflinePersonal.size() > 0) {
            bundle.putBundle("s12", unselectedOfflinePersonal)
        }
        if (unselectedOfflineBusiness.size() > 0) {
            bundle.putBundle("s11", unselectedOfflineBusiness)
        }
        if (personalOfflineChanges.size() > 0) {
            bundle.putBundle("s18", personalOfflineChanges)
        }
        if (businessOfflineChanges.size() > 0) {
            bundle.putBundle("s19", businessOfflineChanges)
        }
        if (deferredChanges.size() > 0) {
            bundle.putBundle("s20", deferredChanges)
        }
        if (selectionMode != SELECT_STATE_NONE) {
            bundle.putInt("s9", selectionMode)
        }
        if (selectedSubscriptions.size() > 0) {
            bundle.putBundle("s10", selectedSubscriptions)
        }
        if (unselectedSubscriptions.size() > 0) {
            bundle.putBundle("s13", unselectedSubscriptions)
        }
        if (offlineCount > 0) {
            bundle.putInt("s14", offlineCount)
        }
        if (subscriptionCount > 0) {
            bundle.putInt("s15", subscriptionCount)
        }
        if (notebookSyncDone) {
            bundle.putBoolean("s16", notebookSyncDone)
        }
        if (lastSyncTimes.size() > 0) {
            bundle.putBundle("s17", lastSyncTimes)
        }
        bundle.putBoolean("s24", notebookSelectionEnabled)
        bundle.putBoolean("s25", businessSetupPending)
        bundle.putBoolean("s26", listEnabled)
        bundle.putInt("s27", requestCode)
        super.onSaveInstanceState(bundle)
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // Keeps the refresh spinner target in step with the list as it scrolls.
        setRefreshProgressOffset()
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    override fun onSoftKeyboardStateChanged(show: Boolean) {
        super.onSoftKeyboardStateChanged(show)
        // Only tablets pass keyboard changes to the skittle.
        if (TabletDetector.isTablet2()) {
            if (skittlesView != null) {
                if (show) {
                    skittlesView!!.onKeyboardShown()
                } else {
                    skittlesView!!.onKeyboardHidden()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the listener runs only between the two.
        getAccount().sessionInfo.registerPreferenceListener(notebookPreferenceListener)
    }

    override fun onStop() {
        LOG.debug(newBuilderWith("onStop() : ").append(hashCode()).toString(), null)
        getAccount().sessionInfo.unregisterPreferenceListener(notebookPreferenceListener)
        super.onStop()
    }

    protected fun setPendingNotebook(nb: NotebookViewState) {
        // Ignores a notebook with no guid unless it is dirty. A clean linked or business notebook
        // whose type is REVOKED, NONE or NEVER is ignored too. Otherwise a clone is stored and,
        // when selection is enabled, every created page refreshes its counts.
        if (nb.guid == null && !nb.dirtyFlag) {
            return
        }
        if (!nb.dirtyFlag) {
            if (nb.hidden || nb.checkable) {
                val type = nb.type
                if (type === NotebookPrivilege.REVOKED || type === NotebookPrivilege.NONE || type === NotebookPrivilege.NEVER) {
                    return
                }
            }
        }
        pendingNotebook = nb.clone()

        if (notebookSelectionEnabled) {
            val pages = pagerAdapter!!.count
            for (page in 0 until pages) {
                val f = pagerAdapter!!.getPageFragment(page) ?: continue
                f.refreshCounts()
            }
        }
    }

    override fun refreshData() {
        // Only reads the sharing flag again; the pages are not refreshed here.
        LOG.debug("refresh()", null)
        if (mActivity == null)//activity was destroyed
            return
        sharingEnabled = getAccount().sessionInfo.isNotebookSharingEnabled()
        logAppendedBoolean(newBuilderWith("refresh()mIsNBSharingEnabled="), sharingEnabled, LOG, null)
    }

    fun selectNotebookByGuid(nbGuid: String?) {
        // Stages a notebook that holds only the guid, then moves to the first page whose fragment
        // selects it. notebookNotFound tells whether any page did. Nothing happens while selection
        // is disabled.
        if (notebookSelectionEnabled) {
            val nb = NotebookViewState()
            nb.guid = nbGuid
            nb.subscribed = false
            setPendingNotebook(nb)

            val pages = pagerAdapter!!.count
            for (page in 0 until pages) {
                val f = pagerAdapter!!.getPageFragment(page)
                if (f != null && f.selectGuid(nbGuid)) {
                    viewPager!!.currentItem = page
                    notebookNotFound = false
                    return
                }
            }
            notebookNotFound = true
        }
    }

    fun setSubscriptionMode(notebook: String?, mode: NotificationMode) {
        // Moves the guid to the selected side with the given mode and counts it only the first
        // time. Select-all stays enabled while unselected guids remain.
        val alreadySelected = selectedSubscriptions.containsKey(notebook)
        selectedSubscriptions.putInt(notebook, mode.value)
        unselectedSubscriptions.remove(notebook)

        if (!alreadySelected) {
            subscriptionCount++
        }
        if (selectAllMenuItem != null) {
            selectAllMenuItem!!.isEnabled = !unselectedSubscriptions.isEmpty
        }
        if (deselectAllMenuItem != null) {
            deselectAllMenuItem!!.isEnabled = true
        }
        mActivity.setActionModeTitle(title)
    }

    protected fun maybeStartDefaultBusinessSetup(): Boolean {
        // Launches the default business notebook activity at most once. The account must be
        // local-only and not business-restricted, must have no default business notebook and must
        // be allowed to create one, and the test preference must not suppress the dialog. Returns
        // true only when it launched the activity.
        if (businessSetupPending) {
            return false
        }
        if (!isAttachedToActivity()) {
            return false
        }
        if (!shouldInterceptBack()) {
            return false
        }
        if (getAccount().sessionInfo.isBusinessRestricted()) {
            return false
        }

        if (getAccount().sessionInfo.getDefaultBusinessNotebookGuid() == null &&
                !AppPrefs.TestPrefs.neverShowDefaultBusinessNotebookDialog.value() &&
                getAccount().sessionInfo.canCreateBusinessNotebook()) {
            val i = Intent(mActivity, DefaultBusinessNotebookActivity::class.java)
            launchIntentForResult(i, -1)
            businessSetupPending = true
            return true
        }
        return false
    }

    fun isNotebookNotFound(): Boolean {
        return notebookNotFound
    }

    override fun configureSyncFilter(filter: IntentFilter) {
        // These actions match the data-change list in handleExternalIntent, plus logout,
        // message-sync and thread-state actions; the shared sync actions are added last.
        filter.addAction("com.obnevio.voicenote.action.CHUNK_DONE")
        filter.addAction("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.NOTEBOOK_LOCAL_DELETED")
        filter.addAction("com.obnevio.voicenote.action.NOTEBOOK_UPDATED")
        filter.addAction("com.obnevio.voicenote.action.NOTEBOOK_UPLOADED")
        filter.addAction("com.obnevio.voicenote.action.LOGOUT_DONE.V2")
        filter.addAction("com.obnevio.voicenote.action.NOTE_DELETED")
        filter.addAction("com.obnevio.voicenote.action.NOTE_UPLOADED")
        filter.addAction("com.obnevio.voicenote.action.MESSAGE_SYNC_DONE")
        filter.addAction("com.obnevio.voicenote.action.THREAD_STATE_UPDATED")
        addSyncActions(filter)
        if (isAttachedToActivity) {
            mActivity.setSyncIntentFilter(filter)
        }

    }

    protected fun showDialogIfAttached(id: Int): Boolean {
        // Shows the dialog only when lifecycleState equals 2, and returns whether it did.
        if (lifecycleState == 2) {
            showDialog(id)
            return true
        }
        return false
    }

    override fun setRefreshProgressOffset() {
        // Does nothing before the swipe layout exists.
        val swipe = swipeRefresh
        if (swipe != null) {
            swipe.setProgressViewEndTarget(true, progressOffset)
        }
    }

    fun startSelectionMode(a: Boolean, i1: Int) {
        // When a is true this starts offline selection, otherwise subscribe mode; i1 is the
        // request code for the upsell. offlineMode is set first, even when the upsell then
        // returns. When a mode is already active it is kept, but a new action mode is still
        // started.
        offlineMode = a
        if (!isActionModeActive) {
            if (a && !GlobalServices.features().isAvailable(AppFeatures.Feature.OFFLINE_NOTEBOOK, getAccount())) {
                getAccount().linkedProvider.showOfflineNotebookUpsell(mActivity, this, i1, LOG, null)
                return
            } else {
                selectionMode = if (a) SELECT_STATE_OFFLINE else SELECT_STATE_SUBSCRIBE
                multiselectMenuItem?.isEnabled = !a
                if (selectionMode == SELECT_STATE_OFFLINE) {
                    EventTracker2.trackScreen("/offlineNotebooks")
                } else {
                    if (mActivity != null)
                        mActivity.sendEvernoteBroadcast(Intent("com.obnevio.voicenote.action.SUBSCRIPTIONS_UPDATED"))
                }
            }
        }
        requestDefaultRefresh()
        if (mActivity is NotebookActivity) {
            // On a NotebookActivity host the callback neither enables refresh nor sets the
            // action-mode title. Both callbacks route item clicks to onOptionsItemSelected and end
            // the selection through finishMultiSelect when the action mode is destroyed.
            getToolbar().startActionMode(object : ActionMode.Callback {
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return onOptionsItemSelected(item)
                }

                override fun onCreateActionMode(x: ActionMode, y: Menu): Boolean {
                    actionMode = x
                    actionMenu = y
                    actionModeActive = true
                    mActivity.setActionMode(actionMode)
                    val d = if (a) R.menu.notebook_activity_offline_action else R.menu.notebook_activity_reminder_action
                    x.menuInflater.inflate(d, y)
                    // Returning true lets the platform start this action mode.
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    finishMultiSelect()
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    prepareActionMenu(menu)
                    // Returns false after updating the items; the menu itself was already inflated
                    // in onCreateActionMode.
                    return false
                }
            })
        } else {
            getToolbar().startActionMode(object : ActionMode.Callback {
                override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                    return onOptionsItemSelected(item)
                }

                override fun onCreateActionMode(x: ActionMode, y: Menu): Boolean {
                    actionMode = x
                    actionMenu = y
                    actionModeActive = true
                    mActivity.setActionMode(actionMode)
                    setRefreshEnabled(true)
                    val d = if (a) R.menu.notebook_activity_offline_action else R.menu.notebook_activity_reminder_action
                    x.menuInflater.inflate(d, y)
                    x.title = title
                    return true
                }

                override fun onDestroyActionMode(mode: ActionMode) {
                    finishMultiSelect()
                }

                override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                    prepareActionMenu(menu)
                    return false
                }
            })
        }

        // On first entry the pages load with the offline sort. For each successful result while
        // notebookSyncDone is still false, a NotebookCursorTask starts under the progress dialog.
        if (notebookSyncDone) {
            requestDefaultRefresh()
        } else {
            refreshPages(true, false, object : AsyncCallback<Boolean> {
                override fun onResult(e: Exception?, result: Boolean?) {
                    if ((e == null) && (result == true) && !notebookSyncDone) {
                        val task = GenericAsyncTask(NotebookCursorTask(this@NotebookFragment))
                        if (progressDialog == null) progressDialog = ProgressDialog(mActivity)
                        progressDialog!!.setMessage(mActivity.resources
                                .getString(R.string.please_wait))
                        progressDialog!!.show()
                        task.start(null)
                    }
                }

                override fun onCancelled() {
                }
            })
        }
        // Sync stays paused until finishMultiSelect resumes it.
        SyncService.setPaused(true)
    }

    private fun prepareActionMenu(menu: Menu) {
        // Reads the items from actionMenu, not from the menu argument, so onCreateActionMode must
        // have set actionMenu. Select-all is enabled while anything is unselected and deselect-all
        // while anything is selected, in the current mode's Bundles.
        selectAllMenuItem = actionMenu!!.findItem(R.id.select_all)
        deselectAllMenuItem = actionMenu!!.findItem(R.id.deselect_all)
        offlineSortOnMenuItem = actionMenu!!.findItem(R.id.offline_sort_on)
        offlineSortOffMenuItem = actionMenu!!.findItem(R.id.offline_sort_off)
        if (selectAllMenuItem != null) {
            if (selectionMode == SELECT_STATE_OFFLINE) {
                selectAllMenuItem!!.isEnabled = !unselectedOfflineBusiness.isEmpty || !unselectedOfflinePersonal.isEmpty
            } else {
                selectAllMenuItem!!.isEnabled = !unselectedSubscriptions.isEmpty
            }
        }
        if (deselectAllMenuItem != null) {
            if (selectionMode == SELECT_STATE_OFFLINE) {
                deselectAllMenuItem!!.isEnabled = !selectedOfflineBusiness.isEmpty || !selectedOfflinePersonal.isEmpty
            } else {
                deselectAllMenuItem!!.isEnabled = !selectedSubscriptions.isEmpty
            }
        }
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)

            when (item.itemId) {
                R.id.offline_sort_off -> item.isVisible = selectionMode == SELECT_STATE_OFFLINE && offlineSortBy == ORDER_SUBSCRIBED
                R.id.offline_sort_on -> item.isVisible = selectionMode == SELECT_STATE_OFFLINE && offlineSortBy != ORDER_SUBSCRIBED
                else -> {
                }
            }
        }
    }

    protected fun renameStack(notebook: NotebookViewState?, stackName: String) {
        // Saves the rename on a background task while the progress indicator shows. A failure
        // returns an error text, which is shown as a toast if the fragment is still attached.
        val task = object : AsyncTask<Any?, Void, String>() {
            override fun onCancelled() {
                showProgress(false)
            }

            override fun onPreExecute() {
                super.onPreExecute()
                showProgress(true)
            }

            override fun doInBackground(vararg os: Any?): String? {
                try {
                    val nb = os[0] as NotebookViewState
                    val name = os[1] as String
                    saveStackRename(nb, name)
                    return null
                } catch (e1: Exception) {
                    LOG.error(e1.toString(), e1)
                    return mActivity.resources.getString(R.string.error) + ", " + e1.toString()
                }
            }

            override fun onPostExecute(result: String?) {
                if (!isAttachedToActivity()) {
                    return
                }
                showProgress(false)
                if (result != null) {
                    ToastUtils.showTextToast(result, 0)
                }
            }
        }
        if (TextUtils.isEmpty(stackName)) {
            stackDialogs!!.showValidationError(1, 0)
            return
        }
        if (stackName.length > 100) {
            stackDialogs!!.showValidationError(1, 1)
            return
        }
        // The pattern accepts 1 to 100 characters with no control characters and no line or
        // paragraph separators, and with no space separator as the first or last character. For
        // example, Work passes and a leading space fails.
        if (!matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stackName)) {
            stackDialogs!!.showValidationError(1, 2)
            return
        }
        task.execute(notebook, stackName)
    }

    protected fun createStack(notebook: NotebookViewState?, stackName: String) {
        // A null notebook is ignored. After the same checks as renameStack, a name equal to the
        // current stack only closes the dialog. Any other name enqueues a SAVE_NOTEBOOK intent
        // with the notebook's fields and the new stack.
        if (notebook == null) {
            return
        }
        val oldStack = notebook.stackName
        if (TextUtils.isEmpty(stackName)) {
            stackDialogs!!.showValidationError(1, 0)
            return
        }
        if (stackName.length > 100) {
            stackDialogs!!.showValidationError(1, 1)
            return
        }
        if (!matchesPattern("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", stackName)) {
            stackDialogs!!.showValidationError(1, 2)
            return
        }
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(stackName) || stackName == oldStack) {
            removeDialog(DIALOG_CREATE_STACK_ID)
            return
        }
        val intent = Intent("com.obnevio.voicenote.action.SAVE_NOTEBOOK")
        intent.putExtra("is_business", notebook.hidden)
        intent.putExtra("guid", notebook.guid)
        intent.putExtra("name", notebook.name)
        intent.putExtra("stack", if (TextUtils.isEmpty(stackName)) null else stackName)
        intent.putExtra("is_linked", notebook.checkable)
        intent.putExtra("workspace", notebook.workspace)
        GlobalServices.accountManager().putAccount(intent, getAccount())
        EvernoteService.enqueueIntent(intent)
        removeDialog(DIALOG_CREATE_STACK_ID)
    }

    protected fun saveStackRename(notebook: NotebookViewState, newName: String) {
        // Runs on renameStack's background thread, so dialog calls go through runOnUiThread. An
        // unchanged name closes the dialog, and a name already used by a stack opens the merge
        // dialog. Any other name enqueues a SAVE_STACK intent.
        val oldStack = notebook.stackName
        if (TextUtils.isEmpty(oldStack) && TextUtils.isEmpty(newName) || newName == oldStack) {
            mActivity.runOnUiThread { removeDialog(DIALOG_RENAME_STACK_ID) }
        } else if (getAccount().linkedProvider.hasNotebookInStack(newName, shouldInterceptBack())) {
            newStackName = newName
            mActivity.runOnUiThread { showDialog(DIALOG_MERGE_STACK_ID) }
        } else {
            val intent = Intent("com.obnevio.voicenote.action.SAVE_STACK")
            GlobalServices.accountManager().putAccount(intent, getAccount())
            intent.putExtra("old_stack", oldStack)
            intent.putExtra("new_stack", if (TextUtils.isEmpty(newName)) null else newName)
            EvernoteService.enqueueIntent(intent)
            mActivity.runOnUiThread { removeDialog(DIALOG_RENAME_STACK_ID) }
        }
    }

    protected fun updateSkittlesView() {
        // The skittle is hidden while sync is disabled. Otherwise it is shown, in business mode
        // for local-only accounts, where skittlesListener handles taps.
        if (skittlesView != null) {
            if (!isSyncEnabled) {
                skittlesView!!.setVisibility(View.GONE)
            } else {
                val bb = shouldInterceptBack()

                skittlesView!!.setVisibility(View.VISIBLE)
                skittlesView!!.setBusinessMode(bb)
                skittlesView!!.setListener(if (bb) skittlesListener else null)
            }
        }
    }

    override fun setMaskVisibility(b: Boolean) {
    }

    @Deprecated("")
    override fun shouldToolbarCastShadow(): Boolean {
        return true
    }

    override fun canHandleBack() = true

    /**
     * Holds a notebook the user just named, mPending, until its guid is known, then selects it.
     * mPendingMode 1 marks a pending create. Calls lock on this instance.
     */
    inner class NotebookTitleEditor {
        @JvmField
        var mPendingMode: Int = 0
        @JvmField
        var mPending = NotebookViewState()

        @Synchronized fun updatePendingGuid(name: String, guid: String): Boolean {
            // Fills in the guid only when the name matches the pending one, and returns whether it
            // did.
            if (mPending.name != null && mPending.name == name) {
                mPending.guid = guid
                return true
            }
            return false
        }

        @Synchronized fun applyPendingNotebook() {
            // Searching for the guid is only asked for on accounts that are not local-only.
            applyPending(!shouldInterceptBack())
        }

        @Synchronized fun hasPendingGuid(): Boolean {
            return mPending.guid != null
        }

        /**
         * Tries each created page in order. The first that selects the pending notebook becomes
         * the current page, the notebook is staged through setPendingNotebook and the pending
         * state is reset. If none can and fSearch is true, NotebookTitleUpdater receives guid
         * updates for this notebook on the main thread.
         */
        fun applyPending(fSearch: Boolean): Boolean {
            synchronized(this) {
                if (hasPendingGuid() && mPendingMode == 1) {
                    val pages = pagerAdapter!!.count
                    for (page in 0 until pages) {
                        val f = pagerAdapter!!.getPageFragment(page) ?: continue
                        if (f.selectNotebook(mPending, true)) {
                            viewPager!!.currentItem = page
                            setPendingNotebook(mPending.clone())
                            synchronized(this) {
                                mPending.reset()
                            }
                            return true
                        }
                    }

                    if (fSearch) {
                        val updatedName = mPending.name
                        val updatedGuid = mPending.guid

                        AccountUpdateGuids.getInstance().getUpdateGuidObservable(getAccount(), updatedGuid)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(NotebookTitleUpdater(this, updatedGuid, updatedName))

                    }
                }
                return false
            }
        }

    }

    companion object {
        @JvmField
        protected val LOG: TaggedLogger

        /**
         * Values of selectionMode, kept in the saved state.
         */
        private const val SELECT_STATE_NONE = 0
        private const val SELECT_STATE_OFFLINE = 1
        private const val SELECT_STATE_SUBSCRIBE = 2

        /**
         * Sort orders saved in nb_pref; ORDER_SUBSCRIBED is only used by the offline picker.
         */
        private const val ORDER_TITLE = 1
        private const val ORDER_COUNT = 2
        private const val ORDER_BY_USERNAME = 3
        private const val ORDER_SUBSCRIBED = 5

        /**
         * Page modes given to NotebookPagerAdapter by init.
         */
        private const val PAGE_MODE_BUSINESS = 1
        private const val PAGE_MODE_ALL = 2
        private const val PAGE_MODE_BROWSABLE = 3

        /**
         * Dialog ids must differ from each other and from the request codes below, since
         * buildDialog also receives some request codes as ids.
         */
        private const val DIALOG_SORT_BY = 77
        private const val DIALOG_CREATE_STACK = 78
        private const val DIALOG_RENAME_STACK_ID = 79
        private const val DIALOG_MERGE_STACK_ID = 80
        private const val DIALOG_CREATE_NOTEBOOK_ID = 81
        private const val DIALOG_CREATE_STACK_ID = 82
        private const val DIALOG_SELECT_STACK = 83
        private const val OFFLINE_NOTEBOOK_UPSELL_DIALOG_ID = 84
        private const val DIALOG_MAX_NOTEBOOKS = 85
        private const val DIALOG_SYNC_PREFERENCES = 87
        private const val DIALOG_ACCESS_REVOKED = 88
        private const val DIALOG_GET_LINKED_NOTEBOOK_INFO = 89
        private const val DIALOG_JOIN_SHARED_NOTEBOOK = 90
        private const val DIALOG_JOIN_SHARED_NOTEBOOK_PROGRESS = 91
        private const val DIALOG_SHARED_NOTEBOOK_ERROR = 92
        private const val DIALOG_UNLINK_NOTEBOOK = 93
        private const val DIALOG_SHORTCUTS_TOO_MANY = 95
        private const val DIALOG_ENABLE_BUSINESS_NOTIFICATIONS = 96
        private const val DIALOG_TUTORIAL_NEW_NOTEBOOKS = 98
        private const val DIALOG_DISABLE_EMAIL_DIGEST = 99
        private const val DIALOG_GATHER_NOTEBOOK_NAME_FOR_LINKING = 100
        private const val REQUEST_OFFLINE_DEFAULT = 101
        private const val REQUEST_OFFLINE_MULTISELECT = 102
        private const val REQUEST_OFFLINE_SYNC_PREFERENCE = 104

        init {
            val simpleName = NotebookFragment::class.java.simpleName
            LOG = createLogger(simpleName, "tag", simpleName, null)
        }

        @JvmStatic
        fun trackOfflineNotebooksDownloaded(fragment: NotebookFragment, list: List<String?>) {
            for (s1 in list) {
                if (s1 != null) {
                    GlobalServices.tracker().trackEvent("notebook-downloaded", "note-downloaded_type", "offline_notebook_set")
                }
            }
        }

        @JvmStatic
        fun isTopLevelIntent(intent: Intent): Boolean {
            val extras = intent.extras
            if (extras != null && extras.getString("ex1") != null) {
                return false
            }
            "ACTION_LINK_NOTEBOOK" == intent.action
            return true
        }
    }

    /**
     * Asynctasks
     */
    internal class LinkNotebookTask(private val fragment: NotebookFragment) : AsyncTask<Uri?, Void?, LinkedNotebookRecord>() {
        /**
         * Reason for a null result, read by onPostExecute: 1 already linked, 2 the user's own
         * notebook, 3 permission denied on the shared username, 4 invalid auth, 0 any other
         * failure.
         */
        private var linkResult = 0
        override fun onPreExecute() {
            super.onPreExecute()
            fragment.showDialog(89)
        }

        override fun doInBackground(vararg params: Uri?): LinkedNotebookRecord? {
            // The path is matched as four segments separated by slashes, taking the second as
            // share key and the fourth as the lookup value. For example, /a/KEY/c/VAL gives KEY
            // and VAL. A path that does not match returns null with reason 0.
            var result: LinkedNotebookRecord? = null
            var notebook: SharedNotebook? = null
            try {
                val noteStore = EvernoteService.getSession2(fragment.mActivity, fragment.account.sessionInfo)
                val notebookUri = params[0] ?: return null
                val path = notebookUri.path
                val pattern = Pattern.compile("([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)\\/([^\\/]+)")
                val m = pattern.matcher(path)
                val matchFound = m.find()
                if (matchFound) {
                    val shareKey = m.group(2)
                    val uri = m.group(4)
                    if (!TextUtils.isEmpty(shareKey) && !TextUtils.isEmpty(uri)) {
                        result = noteStore!!.getLinkedNotebookInfo(shareKey, uri)
                        notebook = result!!.sharedNotebook
                        val linkNotebookUser = result.notebook
                        if (linkNotebookUser != null && linkNotebookUser.contact != null) {
                            fragment.joinerName = SyncService.joinerNameFor(linkNotebookUser.contact, notebook!!.username)
                        }
                        // Cancellation is only checked after the info call has returned.
                        if (isCancelled) {
                            return null
                        }
                        if (notebook == null) {
                            return null
                        }
                        //validate already linked
                        if (noteStore!!.isNotebookLinked(notebook)) {
                            linkResult = 1
                            return null
                        }
                        var c: Cursor? = null
                        try {
                            /*
                             * Validate this isn't the user's own notebook
                             */
                            try {
                                val account = fragment.account
                                c = if (account == null) null else account.notebookProvider.query(
                                    NoteProviderUris.Notebooks.CONTENT_URI,
                                    null,
                                    "guid=?",
                                    arrayOf(notebook!!.guid), null
                                )
                                if (c != null && c.count > 0) {
                                    linkResult = 2
                                    return null
                                }
                            } catch (ex: Exception) {
                                LOG.error("Exception querying for linked notebook", ex)
                                return null
                            }
                        } finally {
                            c?.close()
                        }
                        //blank the guid for now
                        notebook!!.guid = null
                    }
                }
                return result
            } catch (ape: AppFeedbackInfo) {
                val errorCode = ape.errorCode
                if (EdamErrorCode.PERMISSION_DENIED == errorCode) {
                    val paramName = ape.parameter
                    if ("SharedNotebook.username" == paramName) {
                        linkResult = 3
                    }
                } else if (EdamErrorCode.INVALID_AUTH == errorCode) {
                    linkResult = 4
                }
                LOG.error("Can't Link Notebook", ape)
            } catch (e: ContentDecodeException) {
                LOG.error("Can't Link Notebook", e)
            } catch (e: TException) {
                LOG.error("Can't Link Notebook", e)
            } catch (e: Exception) {
                LOG.error("Can't Link Notebook", e)
            }
            // Any exception gives a null result.
            return null
        }

        override fun onPostExecute(result: LinkedNotebookRecord?) {
            // Removes the info progress dialog, id 89. A null record shows the error dialog, id
            // 92, with a message chosen from linkResult, or from the network state when the reason
            // is 0. A usable record is stored and the join dialog, id 90, is shown.
            if (!fragment.isAttachedToActivity) {
                return
            }
            fragment.removeDialog(89)
            fragment.linkInProgress = false
            if (result == null || result.sharedNotebook == null) {
                //show dialog with the reason the notebook can't be linked
                if (linkResult == 1) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_already_linked)
                } else if (linkResult == 2) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_owner_error)
                } else if (linkResult == 3) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_other_user_error)
                } else if (linkResult == 4) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_invalid_auth_error)
                } else {
                    if (DeviceHelper.isOffline(fragment.mActivity)) {
                        fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve_no_network)
                    } else {
                        fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.linking_notebook_failed_to_retrieve)
                    }
                }
                fragment.clearLinkAction("ACTION_LINK_NOTEBOOK")
                fragment.showDialog(92)
            } else {
                //show dialog asking to confirm the linked notebook
                fragment.pendingLinkedNotebook = result
                fragment.showDialog(90)
            }
        }

    }

    /**
     * Returns 0 after leaving the linked notebook and running a sync. It returns -1 on any
     * exception or when no guid is given, and onPostExecute then shows the offline or the general
     * error dialog.
     */
    internal class UnlinkNotebookTask(private val fragment: NotebookFragment) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: String): Int {
            if (params != null && params.size > 0) {
                val guid = params[0]
                try {
                    val noteStore = EvernoteService.getSession2(fragment.mActivity, fragment.account.sessionInfo)
                    ProviderUtils.leaveLinkedNotebook(fragment.account, noteStore, fragment.mActivity.applicationContext, guid)
                    LOG.info("unlinked shared notebook: 0", null)
                    SyncService.runSync(fragment.mActivity.applicationContext, null, "unlinkNotebook," + javaClass.name)
                } catch (e: Exception) {
                    LOG.error("Can't Link Notebook", e)
                    return -1
                }
                return 0
            }
            return -1
        }

        override fun onPostExecute(result: Int) {
            if (!fragment.isAttachedToActivity) {
                return
            }
            if (result < 0) {
                if (DeviceHelper.isOffline(fragment.mActivity)) {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error_no_network)
                } else {
                    fragment.dialogErrorMessage = fragment.mActivity.getString(R.string.unlinking_notebook_error)
                }
                fragment.showDialogIfAttached(92)
            } else {
                ToastUtils.showToast(R.string.unlinking_notebook_success, Toast.LENGTH_LONG, 0)
            }
        }

    }

    internal class OfflineNotebookClickListener(private val fragment: NotebookFragment, private val linkedNotebook: LinkedNotebookRecord) : View.OnClickListener {
        /**
         * Join button: when offline notebooks are enabled for the account, a dialog asks whether
         * to keep the notebook offline (ALL) or not (META). Without the feature it links with META
         * directly. In both cases the join dialog is removed and the link intent dropped.
         */
        override fun onClick(view: View) {
            EventTracker2.trackRecipientEvent("shared_notebook", "recipient", " add_to list", 0)
            fragment.clearLinkAction("ACTION_LINK_NOTEBOOK")
            if (GlobalServices.features().isEnabledForAccount(Features.Feature.OFFLINE_NOTEBOOK, fragment.account)) {
                EventTracker2.trackPageView("/setOfflineSharedNotebook")
                val view = fragment.mActivity.layoutInflater.inflate(R.layout.offline_notebook_dialog, null)
                val dialog = Dialog(fragment.mActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(view)
                val offlineCheckBox = view.findViewById<CheckBox>(androidx.appcompat.R.id.checkbox)!!
                val doneButton = view.findViewById<Button>(R.id.done)!!
                doneButton.setOnClickListener(OfflineDialogConfirmListener(this, offlineCheckBox, dialog))
                dialog.setOnCancelListener(OfflineDialogCancelListener(this))
                dialog.show()
            } else {
                fragment.linkSharedNotebook(linkedNotebook, NotebookPrivilege.META)
            }
            fragment.removeDialog(90)
            fragment.linkIntent = null
        }

        internal class OfflineDialogConfirmListener(private val clickListener: OfflineNotebookClickListener,
                                                    private val checkBox: CheckBox, private val dialog: Dialog) : View.OnClickListener {
            override fun onClick(view: View) {
                var privilege: NotebookPrivilege
                // The checkbox chooses the privilege: checked links with ALL, unchecked with META.
                if (checkBox.isChecked) {
                    EventTracker2.trackRecipientEvent("shared_notebook", "recipient", "set_offline", 0)
                    privilege = NotebookPrivilege.ALL
                } else {
                    privilege = NotebookPrivilege.META
                    EventTracker2.trackRecipientEvent("shared_notebook", "recipient", "ignore_offline", 0)
                }
                clickListener.fragment.linkSharedNotebook(clickListener.linkedNotebook, privilege)
                dialog.dismiss()
            }

        }

        internal class OfflineDialogCancelListener(private val clickListener: OfflineNotebookClickListener) : DialogInterface.OnCancelListener {
            /**
             * Canceling the offline question still links the notebook, with META.
             */
            override fun onCancel(dialog: DialogInterface) {
                clickListener.fragment.linkSharedNotebook(clickListener.linkedNotebook, NotebookPrivilege.META)
                dialog.dismiss()
            }
        }

    }
}

/** The notebook's sync privilege, under the name this screen uses. */
private var NotebookViewState.type: NotebookPrivilege
    get() = syncMode
    set(value) {
        // Writes straight to syncMode, so the sync-preference dialog's rollback puts back the
        // value held before.
        syncMode = value
    }
