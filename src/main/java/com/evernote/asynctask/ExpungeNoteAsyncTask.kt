/*
 * Permanently expunges a set of deleted notes, first on the server and then locally, while sync is
 * stopped. doInBackground disables sync, runs processGuids, and in a finally block always restarts
 * sync with an import sync. processGuids first checks that every note is still deleted. It then
 * sends the expunge requests in chunks and removes locally only the notes whose chunk the server
 * accepted. The errorCode it leaves behind decides which error dialog showFinalDialog shows, built
 * through a nested fragment that carries the message in its arguments.
 */
package com.evernote.asynctask

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.plurals.PluralsProvider
import com.evernote.breadcrumbs.BreadcrumbStore
import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncConnection
import com.evernote.android.component.ComponentResolver as ComponentResolverStub
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.notelock.NoteSyncManager
import com.evernote.util.DialogHelper
import com.obnevio.voicenote.R

open class ExpungeNoteAsyncTask(
        fragment: Fragment?,
        account: AbstractAccount,
        list: List<String>?,
        private val isLinked: Boolean
) : MultiNoteAsyncTask(fragment, account) {


    /**
     * A null list becomes empty, so doInBackground logs a warning and returns an empty result.
     */
    private val noteGuids = list ?: ArrayList()

    // 1: cancelled, 2: a note is no longer deleted, 3: the server expunge failed
    private var errorCode: Int = 0

    override fun showCancelButton(): Boolean {
        return false
    }

    /**
     * Downloads the note from the server. It counts as deleted when the server reports a positive
     * deleted value, or when its update sequence number equals the locally stored one, looked up
     * with isLinked. Any exception, such as a failed download, counts as not deleted, and that
     * aborts the whole expunge with errorCode 2.
     */
    private fun isNoteDeleted(noteGuid:String):Boolean{
        try {
            // Download the note and check its deleted status
            val note = NoteSyncManager.getInstance().downloadNote(account, noteGuid)
            if (note.isSetDeleted && note.deleted > 0) {
                return true
            }

            if(note.updateSequenceNum == account.notes().getNoteUsn(noteGuid, isLinked)){
                return true
            }
        } catch (e: Exception) {
            LOG.e("Couldn't fetch note", e)
        }

        return false
    }

    private fun processGuids(result: MultiNoteTaskResult) {

        // Stop if any note is no longer deleted, e.g. because it was restored meanwhile
        for (note in noteGuids) {
            if(!isNoteDeleted(note)){
                errorCode = 2
                return
            }

            // Cancellation is checked only after a note passes the deleted check, so the note
            // being examined is still downloaded before the loop stops.
            if (isCancelled) {
                errorCode = 1
                return
            }
        }

        // Only the ones that the server successfully expunged
        val expungedNotes = ArrayList<String>(noteGuids.size)

        var connection:SyncConnection? = null
        try {
            val noteStoreClient = EvernoteService.getSessionForAccount(account)
            connection = noteStoreClient.getSyncConnection()

            // Example: 250 GUIDs go out as three calls covering indices 0–99, 100–199 and 200–249.
            val maxChunkSize = 100

            for (startIndex in 0 until noteGuids.size step maxChunkSize){

                val subList = noteGuids.subList(startIndex,Math.min(noteGuids.size,startIndex + maxChunkSize))

                noteStoreClient.expungeNotes(connection,subList)
                // A chunk is recorded only after its call returns. If the second of the three
                // calls throws, errorCode becomes 3 and only the first 100 notes are expunged
                // locally.
                expungedNotes.addAll(subList)

                // Cancelling after a chunk stops further requests but keeps the chunks already
                // sent for local removal. errorCode is not changed here.
                if(isCancelled){
                    break
                }
            }

        } catch (e: Exception) {
            LOG.e("Couldn't expunge notes", e)
            errorCode = 3
        }finally {
            // The connection is closed whether or not the server calls succeeded.
            connection?.close()
        }

        // This runs even after a server failure, covering only the chunks the server accepted
        // before the exception.
        for (noteGuid in expungedNotes) {
            account.notes().expungeNoteLocally(noteGuid)
            BreadcrumbStore.recordNote("expunged via multi-select", noteGuid)
            result.addSucceeded(noteGuid)
        }
    }

    override fun doInBackground(vararg unused: Void): MultiNoteTaskResult {
        val result = MultiNoteTaskResult(account, TaskType.EXPUNGE, 0)

        if (null == account) {
            LOG.e("AccountInfo is null", null)
            return result
        }

        if (noteGuids.isEmpty()) {
            LOG.w("No notes to expunge", null)
            return result
        }

        try {
            // Sync stays stopped for the whole expunge. The finally block restarts it with an
            // import sync even if processGuids throws.
            EvernoteService.disableAndStopSync()
            LOG.i("Sync disabled", null)

            processGuids(result)
        } finally {

            EvernoteService.runImportSync(ExpungeNoteAsyncTask::class.java.simpleName)
            LOG.i("Sync enabled", null)
        }

        return result
    }

    override fun showFinalDialog(fragmentManager: FragmentManager) {
        val formatter =  ComponentResolverStub.instance.find(fragment,PluralsProvider::class.java).formatter;

        // Codes 0 and 1 show no dialog. Code 2 reports the full list size. Code 3 reports the
        // notes not counted as succeeded; for example, 250 requested with 100 succeeded shows 150.
        when (errorCode) {

            2 -> {
                ErrorDialogFragment.newInstance(formatter.format(R.string.plural_notes_expunged_error_restored,
                        "N", noteGuids.size.toString()
                )).show(fragmentManager, "ErrorDialogFragment")
            }
            3 -> {
                ErrorDialogFragment.newInstance(formatter.format(R.string.plural_notes_expunged_error_server,
                        "N", (noteGuids.size - result.succeeded.size).toString()
                )).show(fragmentManager, "ErrorDialogFragment")
            }
        }
    }

    /**
     * Shows an error dialog with an OK button and the message stored under EXTRA_MESSAGE. The
     * non-null assertion on the arguments requires the fragment to be created through newInstance.
     */
    open class ErrorDialogFragment : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return DialogHelper.createPaddedDialogBuilder(context).setTitle(R.string.error).setMessage(
                    this.getArguments()!!.getString(ErrorDialogFragment.EXTRA_MESSAGE)
            ).setPositiveButton(R.string.ok, (null as DialogInterface.OnClickListener?)).create()
        }

        companion object {

            private const val EXTRA_MESSAGE = "EXTRA_MESSAGE"

            @JvmStatic
            fun newInstance(message: String): ExpungeNoteAsyncTask.ErrorDialogFragment {
                val bundle = Bundle()
                bundle.putString(ErrorDialogFragment.EXTRA_MESSAGE, message)

                val f = ExpungeNoteAsyncTask.ErrorDialogFragment()
                f.arguments = bundle


                return f
            }
        }

    }

    companion object {

        @JvmField
        protected val LOG = TaggedLogger.forClass(ExpungeNoteAsyncTask::class.java)
    }
}
