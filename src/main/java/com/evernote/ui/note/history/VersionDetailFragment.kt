package com.evernote.ui.note.history

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.voicenote.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * One saved version of a note: when it was saved, what it was recovered from and how many people
 * edited it. Restoring it hands the version back to the version list (HistoryListActivity, request
 * 2), which passes it on to the note screen as a RecoveryEvent.
 */
class VersionDetailFragment : EvernoteFragment() {

    /** The guid of the note that the version belongs to. */
    lateinit var noteGuid: String

    /** Whether the note is in a linked (shared) notebook. */
    var isLinked = false

    private lateinit var version: NoteVersion
    private lateinit var titleView: TextView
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
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.restore_version) {
            restore()
            return true
        }
        return super.onOptionsItemSelected(item)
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

        @JvmStatic
        fun getNoteId(fragment: VersionDetailFragment): String = fragment.noteGuid

        @JvmStatic
        fun getTitleView(fragment: VersionDetailFragment): TextView = fragment.titleView

        @JvmStatic
        fun getNoteTitle(fragment: VersionDetailFragment): String = fragment.titleView.text.toString()
    }
}
