/*
 * Gets a history version ready to save as a new note when the observable is subscribed to. It
 * writes the editor's ENML and inline resources into the shared Ref holders, where holders of the
 * same refs, such as NoteSaveConsumer, can read them later. It then fetches each resource through
 * the content provider and gives it that provider URI.
 */
package com.evernote.ui.note.history

import com.evernote.Evernote
import com.evernote.note.composer.draft.DraftResource
import com.evernote.publicinterface.NoteProviderUris
import com.evernote.enml.MediaUtil as EDAMUtil
import com.evernote.util.AppLocator as Global
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.internal.Ref
import logging.core.Logger

internal class NoteSaveSubscriber(
    private val fragment: VersionDetailFragment,
    private val enmlHolder: Ref.ObjectRef<String>,
    private val resourcesHolder: Ref.ObjectRef<List<DraftResource>>,
    private val tempGuid: String
) :
    ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        enmlHolder.element = VersionDetailFragment.getEditor(fragment).getEnml(false).enml
        resourcesHolder.element = VersionDetailFragment.getEditor(fragment).inlineResources
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### VersionDetailFragment saveNote start")
        }
        // Each URI has the form user path/notes/<noteGuid>/hash/<hex of the resource
        // hash>/resources/<tempGuid>. The hash is hex-encoded so that it fits in one path segment.
        for (resource in resourcesHolder.element) {
            val resourceUri =
                NoteProviderUris.userUriBuilder(Global.accountManager().activeOrDefaultAccount.userId)
                    .appendPath("notes")
                    .appendPath(fragment.noteGuid)
                    .appendPath("hash")
                    .appendPath(EDAMUtil.bytesToHex(resource.hash))
                    .appendPath("resources")
                    .appendPath(tempGuid)
                    .build()
            // Opening the stream makes the provider download the resource
            val inputStream = Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(resourceUri)
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "##### VersionDetailFragment downloadResource resourceUri: ${resourceUri.path}")
            }
            resource.setUri(resourceUri)
            // Only opening the stream matters, so it is closed without being read. A null stream
            // is skipped.
            inputStream?.close()
        }
        // One true is emitted after every resource has been visited. onComplete is not called
        // here.
        emitter.onNext(true)
    }

}
