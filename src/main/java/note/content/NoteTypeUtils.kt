/*
 * Works out which source a note came from, given its intent, and classifies source strings and
 * content classes. resolveSource does its lookup inside a Single and blocks the caller for at most
 * one second. Any error or timeout becomes an empty string, and so does a missing source.
 */
@file:JvmName("NoteTypeUtils")

package note.content

import android.content.Intent
import com.evernote.client.AbstractAccount
import com.evernote.note.NoteIntentParser
import com.evernote.publicinterface.broadcast.BroadcastKeys
import com.evernote.publicinterface.broadcast.ContentClass
import io.reactivex.Single
import java.util.concurrent.TimeUnit

/**
 * resolveSource
 * @param sourceIntent      note source
 * @param account           account
 */
fun resolveSource(sourceIntent: Intent?, account: AbstractAccount): String {
    // A null intent emits nothing, so the call waits out the full one-second timeout and then
    // returns the empty string.
    return Single.create<String> { emitter ->
        if (sourceIntent == null) return@create
        var noteSource = sourceIntent.getStringExtra("SOURCE")
        when (noteSource) {
            BroadcastKeys.SUPER_NOTE -> {
                emitter.onSuccess(noteSource!!)
                return@create
            }
        }
        try {
            if (!isSuperNote(noteSource)) {
                noteSource = account.helperStore.resolveNoteSource(NoteIntentParser.fromIntent(sourceIntent).guid, NoteIntentParser.fromIntent(sourceIntent).hasLinkedNotebook())
            }
        } catch (ignored: Throwable) {
        }
        emitter.onSuccess(noteSource ?: "")
    }
            .timeout(1, TimeUnit.SECONDS)
            .onErrorReturnItem("")
            .blockingGet()
}

/**
 * Matches either marker without regard to case; a null service gives false.
 */
fun isSuperNote(service: String?) = (service != null && service.contains(ContentClass.SUPER_NOTE.value, true)) || service?.contains("obnevio.peso", true) == true

fun ContentClass.isRteNote() = (this == ContentClass.PESO_RTE)
