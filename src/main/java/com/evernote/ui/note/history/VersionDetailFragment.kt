package com.evernote.ui.note.history

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.db.repo.VelviTraNoteRepository
import com.evernote.Evernote
import com.evernote.account.ServiceLevel
import com.evernote.client.EvernoteService
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.util.AppLocator
import com.google.gson.Gson
import com.obnevio.voicenote.R
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import logging.core.Logger

/**
 * One saved version of a note: when it was saved, what it was recovered from and how many people
 * edited it, and the version itself in a read-only editor. Its menu item opens the version's
 * actions (VersionDetailBottomDialog): restoring it hands the version back to the version list
 * (HistoryListActivity, request 2), which passes it on to the note screen as a RecoveryEvent;
 * saving it makes a new note of it in the note's notebook, unless that goes over the account's
 * upload allowance or note size.
 */
class VersionDetailFragment : EvernoteFragment(), VersionDetailBottomDialog.Callback {

    /** The guid of the note that the version belongs to. */
    lateinit var noteGuid: String

    /** Whether the note is in a linked (shared) notebook. */
    var isLinked = false

    private lateinit var version: NoteVersion
    private lateinit var titleView: TextView
    private lateinit var editor: RichTextComposerCe
    private var progressDialog: Dialog? = null
    private var renderDisposable: Disposable? = null

    /** The space that the note is in ("" when none), read once. */
    private val velviTraGuid: String by lazy { VelviTraNoteRepository().getSpaceIdByNote(noteGuid).blockingFirst("") }
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun getDialogId(): Int = 5628

    override fun getFragmentName(): String = "VersionDetailFragment"

    override fun getMenuResId(): Int = R.menu.version_detail_menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: throw IllegalArgumentException("Missing note version")
        noteGuid = args.getString(EXTRA_GUID) ?: throw IllegalArgumentException("Missing note GUID")
        version = args.getSerializable(EXTRA_NOTE_VERSION) as NoteVersion
        isLinked = args.getBoolean(EXTRA_IS_LINKED, false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.version_detail_fragment, container, false)
        titleView = view.findViewById<TextView>(R.id.title)!!
        titleView.text = account.notes().getTitle(noteGuid, isLinked)
        view.findViewById<TextView>(R.id.version_time)!!.text = dateFormat.format(version.ts)
        val desc = view.findViewById<TextView>(R.id.version_desc)!!
        val from = version.desc?.let {
            try {
                Gson().fromJson(it, NoteVersion.Desc::class.java)
            } catch (e: Exception) {
                null
            }
        }
        desc.visibility = if (from != null) View.VISIBLE else View.GONE
        desc.text = from?.let { getString(R.string.note_history_recover_from) + " " + dateFormat.format(it.ts) }
        editor = view.findViewById(R.id.note_content)!!
        editor.setReadOnlyRendering(true)
        // The editor applies the version as the service returned it (the bridge's blocking query).
        renderDisposable = editor.restoreVersion(JSONObject(Gson().toJson(version))) { }
            .subscribeOn(Schedulers.io())
            .subscribe({ }, { Logger.log(6, null, it, "VersionDetailFragment: the version is not shown") })
        return view
    }

    override fun onDestroyView() {
        renderDisposable?.dispose()
        renderDisposable = null
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.restore_version) {
            VersionDetailBottomDialog(this).show(childFragmentManager, "version_detail")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreToNote() = restore()

    override fun onSaveToNote() = saveNote()

    /**
     * Makes a new note of this version: the editor's ENML and inline resources are read and the
     * resources downloaded off the main thread (NoteSaveSubscriber), then NoteSaveConsumer checks
     * the limits and saves the note under a new guid.
     */
    private fun saveNote() {
        progressDialog = buildProgressDialog(getString(R.string.saving_note), false).also { it.show() }
        val enmlHolder = Ref.ObjectRef<String>()
        val resourcesHolder = Ref.ObjectRef<List<DraftResource>>()
        val tempGuid = Evernote.newUuid()
        Observable.create(NoteSaveSubscriber(this, enmlHolder, resourcesHolder, tempGuid))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NoteSaveConsumer(this, enmlHolder, resourcesHolder, tempGuid)) {
                Logger.log(6, null, it, "VersionDetailFragment: save as note failed")
                progressDialog?.dismiss()
            }
    }

    /** The size that a note of [enml] and [resources] takes against the account's limits. */
    private fun noteSize(enml: String?, resources: List<DraftResource>?): Long =
        (enml?.toByteArray()?.size?.toLong() ?: 0L) + (resources?.sumOf { it.length.coerceAtLeast(0L) } ?: 0L)

    /** Tells that the limit was reached; an account that can upgrade is offered the plans. */
    private fun showLimitDialog(title: Int, message: Int) {
        val builder = AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
        if (account.info().isUpgradable()) {
            builder.setPositiveButton(R.string.upgrade) { _, _ ->
                startActivity(TierCarouselActivity.buildCarouselIntent(account, mActivity, true, ServiceLevel.PRO, "note_history"))
            }.setNegativeButton(R.string.cancel, null)
        } else {
            builder.setPositiveButton(R.string.ok, null)
        }
        builder.show()
    }

    /** Ends the screen with this version as the one to restore. */
    private fun restore() {
        EventTracker2.trackEvent("RTE", "click_restore_version", "", "note_id=$noteGuid,user_id=${account.userId}")
        val data = Intent()
            .putExtra("NOTE_VERSION", version)
            .putExtra("RESOURCES_LIST", ArrayList<DraftResource>())
        mActivity.setResult(Activity.RESULT_OK, data)
        mActivity.finish()
    }

    companion object {
        private const val EXTRA_GUID = "GUID"
        private const val EXTRA_NOTE_VERSION = "NOTE_VERSION"
        private const val EXTRA_IS_LINKED = "IS_LINKED"

        /** Opens [version] of the note [noteGuid]. */
        @JvmStatic
        fun createIntent(context: Context, noteGuid: String, version: NoteVersion): Intent =
            Intent(context, VersionDetailActivity::class.java)
                .putExtra(EXTRA_GUID, noteGuid)
                .putExtra(EXTRA_NOTE_VERSION, version)
                .putExtra(EXTRA_IS_LINKED, AppLocator.accountManager().getAccountOrDefault().notes().isLinkedNote(noteGuid))

        @JvmStatic
        fun getNoteId(fragment: VersionDetailFragment): String = fragment.noteGuid

        @JvmStatic
        fun getTitleView(fragment: VersionDetailFragment): TextView = fragment.titleView

        @JvmStatic
        fun getNoteTitle(fragment: VersionDetailFragment): String = fragment.titleView.text.toString()

        @JvmStatic
        fun getEditor(fragment: VersionDetailFragment): RichTextComposerCe = fragment.editor

        @JvmStatic
        fun getVelviTraGuid(fragment: VersionDetailFragment): String = fragment.velviTraGuid

        @JvmStatic
        fun dismissProgressDialog(fragment: VersionDetailFragment) {
            fragment.progressDialog?.dismiss()
            fragment.progressDialog = null
        }

        /**
         * True (and the paywall shown) when the new note would take the account past its upload
         * allowance for the month (not known, and so not checked, before the service told it).
         */
        @JvmStatic
        fun checkPayWallLimit(fragment: VersionDetailFragment, enml: String?, resources: List<DraftResource>?): Boolean {
            val info = fragment.account.info()
            val limit = info.getUploadLimit()
            if (limit <= 0 || info.getUploaded() + fragment.noteSize(enml, resources) <= limit) {
                return false
            }
            fragment.showLimitDialog(R.string.quota_reached_title, R.string.quota_reached_detailed)
            return true
        }

        /** True (and the note size message shown) when the new note would be larger than a note may be. */
        @JvmStatic
        fun checkSingleNoteLimit(fragment: VersionDetailFragment, enml: String?, resources: List<DraftResource>?): Boolean {
            if (fragment.noteSize(enml, resources) <= fragment.account.info().getNoteSizeMax()) {
                return false
            }
            fragment.showLimitDialog(R.string.note_size_reached_title_upsell, R.string.note_size_exceeded_detailed)
            return true
        }

        /** Reads the account's upload count for the month from the service, off the main thread. */
        @JvmStatic
        fun updateUploadedSize(fragment: VersionDetailFragment) {
            val info = fragment.account.info()
            val context = fragment.requireContext().applicationContext
            Completable.fromAction {
                val session = EvernoteService.getSession2(context, info)
                info.setUploadedBytes(session.getSyncConnection().noteStore().getSyncState(session.authenticationToken).uploaded)
            }.subscribeOn(Schedulers.io())
                .subscribe({ }, { Logger.log(6, null, it, "VersionDetailFragment: updateUploadedSize failed") })
        }
    }
}
