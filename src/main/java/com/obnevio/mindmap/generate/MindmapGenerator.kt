/*
 * Builds a mind-map note that lists the notes of one notebook, or all active notes when no
 * notebook is given. noteBookDir first builds a permission bit mask from the account plan and
 * shows the paywall unless the notebook-directory bit is set. Otherwise, on an IO coroutine, it
 * queries the note provider and turns each row into a child Node under a fixed root. It then
 * serializes the tree to JSON inside a hidden element of an ENML body. That body is written to a
 * draft file and saved through an anonymous DefaultDraftHandler, whose update callback logs an
 * analytics event and opens the new note using getIntent.
 */
package com.obnevio.mindmap.generate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.evernote.Evernote
import com.evernote.account.Note
import com.evernote.android.account.AccountPlan
import com.evernote.client.analytics.EventTracker2
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNewNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.NoteLinkUtils as NoteLinkHelper
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.analytics2.AnalyticsKey
import com.evernote.ui.phone.ActivityRouter
import com.evernote.util.AppLocator as Global
import com.google.gson.Gson
import com.obnevio.mindmap.analytics.LogParamsBuilder
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.mindmap.permission.PermissionType
import com.obnevio.voicenote.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object MindmapGenerator {

    fun noteBookDir(activity: Activity, notebookId: String?, noteMap: HashMap<Int, String>?, from: String) {
        // lifecycleScope and supportFragmentManager both need an AppCompatActivity, so any other
        // Activity makes the call a silent no-op.
        if (activity !is AppCompatActivity) {
            return
        }

        val account = Global.defaultAccount()

        // Bit mask of granted features, built by OR-ing PermissionType values; it starts at 0 so a
        // plan not matched below grants nothing.
        var accountFeature = 0

        val accountType = Global.accountManager().account.accountPlan

        if (accountType == AccountPlan.PRO) {
            accountFeature = accountFeature or PermissionType.PERMISSION_OUTLINE.value
        }

        // Example: a PREMIUM plan gets EXPORT_IMG | NOTEBOOK_DIR but not OUTLINE, while PRO gets
        // all three.
        if (accountType == AccountPlan.PREMIUM
                || accountType == AccountPlan.PRO) {
            accountFeature = accountFeature or PermissionType.PERMISSION_EXPORT_IMG.value
            accountFeature = accountFeature or PermissionType.PERMISSION_NOTEBOOK_DIR.value
        }

        // Kotlin binds the infix and tighter than !=, so this tests (mask and NOTEBOOK_DIR) !=
        // NOTEBOOK_DIR; for any plan other than PREMIUM or PRO the mask is 0, the test is true,
        // and the paywall replaces note creation.
        if (accountFeature and PermissionType.PERMISSION_NOTEBOOK_DIR.value != PermissionType.PERMISSION_NOTEBOOK_DIR.value) {
            val fragmentManager = activity.supportFragmentManager
            MindMapPayWall.show(fragmentManager, MindMapPayWall.Type.NOTEBOOK_DIR, "")
            return
        }

        // No explicit note selection is passed on; the whole notebook is listed
        val selectNotes: List<String>? = null

        // Provider queries, file writes and the draft save all run on the IO dispatcher in a
        // coroutine tied to the activity's lifecycle.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // nb falls back to the account's default notebook and decides where the draft is
            // saved, while the query below still filters on the raw notebookId.
            val nb = notebookId ?: account.info().defaultNotebookGuid


            // Root of the tree; every note row becomes a direct child, so the map has two levels.
            val rootNode = Node("1", activity.resources.getString(R.string.mindmap_node_mindmap_table), children = mutableListOf())

            if (selectNotes == null || selectNotes.isEmpty()) {
                // A null notebookId selects active notes from every notebook; otherwise
                // notebook_guid limits rows to that one notebook.
                val tuple = if (null == notebookId) {
                    Pair("is_active=?", arrayOf("1"))
                } else {
                    Pair("is_active=? AND notebook_guid=?", arrayOf("1", notebookId))
                }

                // Rows come most recently updated first, so the children keep that order; use
                // closes the cursor even if reading throws.
                account.notebookProvider.query(
                        Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes"),
                        arrayOf("guid", "title"),
                        tuple.first,
                        tuple.second,
                        "updated DESC").use {
                    // A null cursor or one with no rows adds no children, leaving a map with only
                    // the root.
                    it?.takeIf { it.moveToFirst() }?.apply {
                        do {
                            val guid = it.getString(it.getColumnIndex("guid"))
                            val title = it.getString(it.getColumnIndex("title"))
                            // Each child carries a note link built from its guid, and the root's
                            // id "1" is passed as its third argument.
                            val noteItem = RelatedUrl("note", NoteLinkHelper.buildEvernoteViewUri(Global.accountManager().account, guid, "").toString(), title)
                            rootNode.children?.add(Node(guid, title, "1", noteItem))
                        } while (it.moveToNext())
                    }
                }
            } else {
                selectNotes.forEach { selectNote ->
                    account.notebookProvider.query(
                            Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes"),
                            arrayOf("guid", "title"),
                            "guid=?",
                            arrayOf(selectNote),
                            "updated DESC").use {
                        it?.takeIf { it.moveToFirst() }?.apply {
                            do {
                                val guid = it.getString(it.getColumnIndex("guid"))
                                val title = it.getString(it.getColumnIndex("title"))
                                val noteItem = RelatedUrl("note", NoteLinkHelper.buildEvernoteViewUri(Global.accountManager().account, guid, "").toString(), title)
                                rootNode.children?.add(Node(guid, title, "1", noteItem))
                            } while (it.moveToNext())
                        }
                    }
                }
            }

            // Gson serializes the whole Node tree, children included, into one JSON string.
            val content = Gson().toJson(rootNode)

            // The JSON sits in a hidden center element so the note body carries the map data
            // without showing it; trimIndent drops the blank first line and the shared
            // indentation.
            val enmlNote = """ 
             <?xml version="1.0" encoding="UTF-8" standalone="no"?>
             <!DOCTYPE en-note SYSTEM 'http://xml.evernote.com/pub/enml2.dtd'>
             <en-note>
                <center style='display:none;'>${content}</center>
             </en-note>
            """.trimIndent()

            //IO线程初始化draft
            val draftPath =  account.linkedNoteProvider.getDraftDirectory(nb, false, true)
            // mkdirs also creates missing parent folders, so the draft directory need not exist
            // beforehand.
            val file = File(draftPath)
            if (!file.exists()) {
                file.mkdirs()
            }
            // The name is the current time in milliseconds plus .enml, so two calls in the same
            // millisecond would target the same file.
            val draftName = draftPath + File.separator + System.currentTimeMillis() + ".enml"
            val draftFile = File(draftName)
            // createNewFile returns false rather than failing when the file already exists, and
            // writeText overwrites it in either case.
            draftFile.createNewFile()
            draftFile.writeText(enmlNote)
            // The handler points the save at the file just written and stamps a title and the
            // mind-mapping content class on it.
            val draftHandler = object : DefaultDraftHandler() {
                override fun getDraftUri() = Uri.fromFile(draftFile)
                // Conflicts get no response, and getTags returns null so no tags are attached.
                override fun resolveConflict(note: Note?) = Draft.ConflictResponse.NO_RESPONSE
                override fun attach(metaInfo: MetaInfo) {
                    metaInfo.setTitle(activity.resources.getString(R.string.mindmap_node_mindmap_table))
                    metaInfo.contentClass = ContentClass.MIND_MAPPING
                }

                override fun getTags(): MutableList<String> ?=null

                // A non-null conflictGuid ends the callback before any tracking or navigation, so
                // only a save without a conflict is logged and opened.
                override fun update(conflictGuid: String?, newNoteGuid: String?, retryLater: Boolean) {
                    if (conflictGuid != null) {
                        return
                    }
                    // Category, the caller's from value as label, the note id when present and the
                    // user id go into one click_create_mindmap_table event.
                    val paramsBuilder = LogParamsBuilder()
                    paramsBuilder.category = "mindmap_editor"
                    paramsBuilder.label = from
                    newNoteGuid?.apply {
                        paramsBuilder.add(Pair(AnalyticsKey.NOTE_ID, this))
                    }
                    paramsBuilder.add(Pair(AnalyticsKey.USER_ID, Global.accountManager().account.userId.toString()))
                    EventTracker2.track(paramsBuilder.category, "click_create_mindmap_table", paramsBuilder.label, paramsBuilder.params, null)

                    // The activity may be gone by the time the save reports back, and then
                    // navigation is skipped.
                    if (activity.isDestroyed) {
                        return
                    }
                    try {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            // Checks again on the main thread that the scope is still active; a
                            // null newNoteGuid opens nothing.
                            if (!isActive) return@launch
                            newNoteGuid?.apply {
                                activity.startActivity(getIntent(activity, this, true))
                            }
                        }
                    } catch (throwable: Throwable) {
                    }
                }

                // Always reports the draft as not complete.
                override fun isComplete(): Boolean {
                    return false
                }
            }

            // Saves the draft into notebook nb through draftHandler, using the default account.
            DraftNewNote(Evernote.getInstance(), null, nb, false, true, draftHandler, Global.defaultAccount()).requestSaveAndDone()
        }
    }

    /**
     * Prefers the account helperStore's intent for the guid and edit flag, and builds a VIEW_NOTE
     * intent to the router's note activity only when that returns null.
     */
    private fun getIntent(context: Context, newNoteGuid: String, edit: Boolean): Intent {
        var intent = Global.accountManager().account.helperStore.createNoteIntent(newNoteGuid, edit)
        if (intent == null) {
            intent = Intent("com.obnevio.voicenote.action.VIEW_NOTE")
            intent.setClass(context, ActivityRouter.getNoteActivity())
            intent.putExtra("note_guid", newNoteGuid)
            // CLEAR_TOP brings an already running note activity forward and closes the activities
            // above it in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        return intent
    }
}
