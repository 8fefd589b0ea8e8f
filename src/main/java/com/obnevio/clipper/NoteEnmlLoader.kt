/*
 * Reads a note's ENML, inserts the given string right after the opening en-note tag, and saves the
 * result as a draft of the same note, emitting one Boolean for the outcome. The subscribe path
 * reads the account's ENML stream in 1024-char chunks. It then builds a DraftNote whose handler,
 * EnmlDraftCallback, supplies the edited ENML as a file, clears the content class and emits onNext
 * and onComplete from update. A read failure emits onError and skips the save.
 */
package com.obnevio.clipper

import android.net.Uri
import android.util.Log
import com.evernote.Evernote
import com.evernote.account.Note
import com.evernote.note.composer.draft.DefaultDraftHandler
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftNote
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.util.FileUtils2
import com.evernote.util.AppLocator as GlobalServices
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.error

internal class NoteEnmlLoader<T>(val noteGuid: String,val enNoteAttributes: String) : ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val b = SummaryTemplate
        val guid = noteGuid
        val isLinked = GlobalServices.defaultAccount().notes().isLinkedNote(guid)
        var input: BufferedReader? = null
        var el: String? = null
        try {
            // The stream is opened for the linked or personal copy of the note, depending on the
            // flag looked up just above.
            input = BufferedReader(InputStreamReader(GlobalServices.defaultAccount().linkedNoteProvider.openEnmlStream(guid, isLinked)))
            val result = StringBuilder();
            CharArray(1024).apply {
                val len = Ref.IntRef()
                // Each read returns the number of chars filled or -1 at end, and only that many
                // are appended, so a final partial chunk adds no stale chars.
                while (input.read(this).also({len.element = it}) != -1) {
                    result.append(this, 0, len.element)
                }
            }
            el = result.toString()
        } catch(ex: Exception) {
            // On a read failure el stays null and the error is passed to the emitter.
            b.error("getEnml failed", ex)
            emitter.onError(ex)
        } finally{
            input?.close()
        }

        with(SummaryTemplate){
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "noteGuid\n$noteGuid")
            }
            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "noteENML\n$el")
            }
        }

        // When the read failed, nothing else is emitted: the stream has already ended with the
        // error.
        if (el != null) {
            if (Log.isLoggable(SummaryTemplate.loggerTag, Log.INFO)) {
                Log.i(SummaryTemplate.loggerTag, "noteENML\n$el")
            }
            with(SummaryTemplate){
                // Matches the opening tag with or without attributes. For "<en-note
                // style=\"x\">body", the match ends at the '>' at index 18, so enNoteAttributes is
                // inserted at index 19, before "body". Without a match the ENML is saved
                // unchanged.
                val enNoteRegex = Regex("<en-note(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
                val enNoteMatch = enNoteRegex.find(el!!)
                if(enNoteMatch != null){
                    el = StringBuilder(el!!).insert(enNoteMatch.range.last + 1, enNoteAttributes).toString()
                }
            }
            with(SummaryTemplate){
                val isLinked = GlobalServices.defaultAccount().notes().isLinkedNote(noteGuid)
                val displayName = GlobalServices.defaultAccount().notes().getNotebookGuidForNote(noteGuid, isLinked)
                val parentNotebookGuid = GlobalServices.defaultAccount().notes().getUsn(noteGuid)
                // Despite the names, displayName holds the notebook guid and parentNotebookGuid
                // holds the note's usn (the draft's required usn), and they are passed in that order.
                val draftNote = DraftNote(Evernote.getAppContext(),
                        noteGuid,
                        displayName,
                        isLinked,
                        EnmlDraftCallback(isLinked,el!!,this@NoteEnmlLoader,emitter),
                        GlobalServices.defaultAccount(),
                        parentNotebookGuid
                )
                // The stream's Boolean and completion come only through EnmlDraftCallback.update.
                draftNote.requestSaveAndDone()
            }
        }
    }


    /**
     * Draft handler tying the save to the emitter. It holds the edited ENML and the note's linked
     * flag, and reads the note guid from the loader.
     */
    class EnmlDraftCallback(private val isLinked: Boolean,private val enml: String,private val outer: NoteEnmlLoader<*>,val emitter: ObservableEmitter<Boolean>) : DefaultDraftHandler() {
        @Throws(IOException::class)
        override fun getDraftUri(): Uri {
            // Each call rewrites content.enml in the note's directory with the full edited ENML
            // and returns that file's URI; a write failure throws IOException.
            val path = GlobalServices.defaultAccount().linkedNoteProvider.getNoteDirPath(outer.noteGuid, isLinked, true) + "/content.enml"
            val file = File(path)
            FileUtils2.writeStringToFile(file.absolutePath, enml)
            return Uri.fromFile(file)
        }

        override fun isSyncable(): Boolean {
            return true
        }

        /**
         * Every conflict gets NO_RESPONSE, whatever the remote note is.
         */
        override fun resolveConflict(remote: Note?): Draft.ConflictResponse? {
            return Draft.ConflictResponse.NO_RESPONSE
        }

        override fun attach(note: MetaInfo?) {
            // With the summary written in, the note no longer awaits an abstract (a clip saved for
            // one carries AUTO_ABSTRACT), so the class is cleared, as AbstractGenerationTask does.
            note?.setContentClass(ContentClass.EMPTY)
        }

        override fun update(guid: String?, localLid: String?, isLinked: Boolean) {
            // The save reports (error, note guid, flag): true when it reports no error.
            emitter.onNext(guid == null)
            // Exactly one item is emitted, followed by completion.
            emitter.onComplete()
        }
    }

}
